/*
 * Event that carries a new font size, set once in the constructor.
 */
package com.obneza.news.event;

public class PageSettingEvent {
    /**
     * 字体大小
     */
    public int font;

    public PageSettingEvent(int font) {
        this.font = font;
    }
}
