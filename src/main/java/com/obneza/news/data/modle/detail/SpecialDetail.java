/*
 * Detail record that adds an image and a list of news cards to the shared fields.
 */
package com.obneza.news.data.modle.detail;

import com.obneza.news.data.modle.news.BaseCard;

import java.util.ArrayList;

public class SpecialDetail extends BaseDetail {

    public String img;
    public ArrayList<BaseCard> news;

}
