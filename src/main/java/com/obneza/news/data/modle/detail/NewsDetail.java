/*
 * Detail record that adds video, source and content strings through its nested Extend.
 */
package com.obneza.news.data.modle.detail;

public class NewsDetail extends BaseDetail {

    public Extend extend;

    public static class Extend {

        public String video;
        public String src;
        public String content;
        public String video_img;
    }
}
