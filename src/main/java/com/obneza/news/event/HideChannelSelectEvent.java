package com.obneza.news.event;

/**
 * 收起频道列表的通知
 */
public class HideChannelSelectEvent {
    private int currentChannelId;
    public HideChannelSelectEvent(int mID) {
        this.currentChannelId = mID;
    }
    public int getCurrentChannelId() {
        return currentChannelId;
    }
}
