/*
 * Detail record for a VR video, with playback data in Extend, related cards, and private comment
 * and bound lists exposed through plain getters and setters. Here bound items are BaseCard objects
 * rather than the BindBean type used by VideoDetail.
 */
package com.obneza.news.data.modle.detail;

import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.news.BaseCard;

import java.util.List;

public class VrVideoDetail extends BaseDetail {

    public Extend extend;
    public List<BaseCard> video;

    public List<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public List<BaseCard> getBind() {
        return bind;
    }

    public void setBind(List<BaseCard> bind) {
        this.bind = bind;
    }

    public static class Extend {

        public String did;
        public String duration;
        public String url;
    }

    /**
     * This stays null until it is set or parsed from the payload.
     */
    private List<Comment> comment_list;

    private List<BaseCard> bind;

}
