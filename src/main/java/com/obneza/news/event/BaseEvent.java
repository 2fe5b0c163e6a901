/*
 * Gives each event instance a unique, increasing id from one shared atomic counter, so events
 * built on different threads still get distinct ids.
 */
package com.obneza.news.event;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseEvent {

    /**
     * The counter starts at 0 and incrementAndGet runs before the value is read, so the first
     * event gets id 1; after Integer.MAX_VALUE the ids wrap to negative values.
     */
    private static AtomicInteger sCurrentId = new AtomicInteger(0);

    private static int nextId() {
        return sCurrentId.incrementAndGet();
    }

    /**
     * A field initializer runs before a subclass constructor body, so the id is already set when a
     * subclass constructor runs.
     */
    private int id = nextId();

    /**
     * 获取ID
     */
    public int getId() {
        return id;
    }
}
