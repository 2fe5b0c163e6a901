package com.obneza.news.data.modle.detail;

import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.news.BaseCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Special detail with a cover image and a list of cards.
 */
public class SpecialDetail extends BaseDetail {

    public String img;
    public ArrayList<BaseCard> news;
    /**
     * The detail's own comments; null when the payload has no comment_list.
     */
    public List<Comment> comment_list;

}
