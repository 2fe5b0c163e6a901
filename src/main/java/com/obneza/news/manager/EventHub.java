package com.obneza.news.manager;

import de.greenrobot.event.EventBus;

public class EventHub {

    private static final EventBus bus = EventBus.getDefault();

    public static void post(Object event) {
        bus.post(event);
    }

    public static void register(Object subcriber) {
        if (!bus.isRegistered(subcriber)) {
            bus.register(subcriber);
        }
    }

    public static void unregister(Object subcriber) {
        if (bus.isRegistered(subcriber)) {
            bus.unregister(subcriber);
        }
    }

}
