/*
 * Static front for the default greenrobot EventBus; register and unregister check isRegistered
 * first, so repeated calls do nothing.
 */
package com.obneza.news.manager;

import de.greenrobot.event.EventBus;

public class EventHub {

    private static final EventBus bus = EventBus.getDefault();

    public static void post(Object event) {
        bus.post(event);
    }

    public static void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

}
