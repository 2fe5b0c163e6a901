/*
 * Holds one category's channels as three lists: all, shown and hidden. The lists start empty, so a
 * freshly built object returns empty lists, not null. Getters hand out the live lists, so a
 * caller's changes alter this object.
 */
package com.obneza.news.data.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一分类下的频道：全部、显示的和隐藏的
 */
public class CateChannels {

    private List<Channel> all = new ArrayList<>();
    private List<Channel> show = new ArrayList<>();
    private List<Channel> hide = new ArrayList<>();

    public List<Channel> getAll() {
        return all;
    }

    public List<Channel> getShow() {
        return show;
    }

    public List<Channel> getHide() {
        return hide;
    }

    @Override
    public String toString() {
        return "CateChannels{all=" + all + ", show=" + show + ", hide=" + hide + "}";
    }
}
