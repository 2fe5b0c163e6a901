/*
 * Models one focus image above a channel's list. type, url and cid are public and have no getters,
 * while fullshot and preload_image are private and read only through getters.
 */
package com.obneza.news.data.modle.news;

/**
 * 频道顶部的焦点图
 */
public class FocusImage {

    public String image;
    public String title;
    /**
     * 内容类型，见 ChannelType
     */
    public int type;
    public String url;
    /**
     * 内容 id
     */
    public long cid;
    /**
     * 0 表示放在轮播头部
     */
    private int fullshot;
    private String preload_image;

    public int getFullshot() {
        return fullshot;
    }

    public String getImage() {
        return image;
    }

    public String getPreload_image() {
        return preload_image;
    }

    public String getTitle() {
        return title;
    }
}
