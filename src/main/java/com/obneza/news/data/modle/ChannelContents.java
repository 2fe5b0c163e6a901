/*
 * Holds a channel page's cards and focus images. toString prints only each list's size, or null
 * when a list is missing.
 */
package com.obneza.news.data.modle;

import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FocusImage;

import java.util.List;

/**
 * 频道内容列表：卡片和焦点图
 */
public class ChannelContents {

    public List<BaseCard> data;

    public List<FocusImage> focus;

    @Override
    public String toString() {
        return "ChannelContents{data=" + (data == null ? null : data.size())
                + ", focus=" + (focus == null ? null : focus.size()) + "}";
    }
}
