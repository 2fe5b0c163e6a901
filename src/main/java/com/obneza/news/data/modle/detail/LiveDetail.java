/*
 * Detail record for a live item, adding stream data in Extend and a list of bound cards to the
 * shared fields.
 */
package com.obneza.news.data.modle.detail;

import com.obneza.news.data.modle.news.BaseCard;

import java.util.ArrayList;

public class LiveDetail extends BaseDetail {

    public Extend extend;
    public ArrayList<BaseCard> bind;

    public static class Extend {

        public String live;
        public String video_img;
        public String review;
        public int status;
    }
}
