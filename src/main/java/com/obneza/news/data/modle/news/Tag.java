/*
 * Describes a card tag: a public name plus border and font colours kept as strings that nothing
 * here parses.
 */
package com.obneza.news.data.modle.news;

import java.io.Serializable;

/**
 * 卡片上的标签，颜色为 #RRGGBB 形式
 */
public class Tag implements Serializable {

    public String name;
    private String border_color;
    private String font_color;

    public String getBorder_color() {
        return border_color;
    }

    public String getFont_color() {
        return font_color;
    }
}
