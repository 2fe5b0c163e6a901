/*
 * Immutable event that collapses the channel list and carries the current channel id; unlike the
 * show event, it has no BaseEvent id.
 */
package com.obneza.news.event;

/**
 * 收起频道列表的通知
 */
public class HideChannelSelectEvent {
    private int currentChannelId;
    public HideChannelSelectEvent(int currentChannelId) {
        this.currentChannelId = currentChannelId;
    }
    public int getCurrentChannelId() {
        return currentChannelId;
    }
}
