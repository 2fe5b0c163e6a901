/*
 * Immutable event that expands the channel list and carries the current channel id; because it is
 * a BaseEvent, it also gets a unique event id when built.
 */
package com.obneza.news.event;

/**
 * 展开频道列表事件
 */
public class ShowChannelSelectEvent extends BaseEvent {
    private int currentChannelId;
    public ShowChannelSelectEvent(int currentChannelId) {
        this.currentChannelId = currentChannelId;
    }
    public int getCurrentChannelId() {
        return currentChannelId;
    }
}
