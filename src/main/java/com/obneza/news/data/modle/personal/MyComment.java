/*
 * Plain data holder for one of the user's own comments, with the commenting user, the related
 * article and nested replies as public fields and no behaviour of its own.
 */
package com.obneza.news.data.modle.personal;

import java.util.List;

/**
 * 我的评论
 */
public class MyComment {

    public long id;
    public UserBean user;
    public int pid;
    public String content;
    public long create_uid;
    public String create_time;
    public String create_devid;
    public long cid;
    public int p_uid;
    public int loves;
    public int type;
    public RelatedBean related;
    public boolean read;
    /**
     * Nested replies use this same class, so a comment tree can go to any depth; the list may be
     * null or empty when a comment has no replies.
     */
    public List<MyComment> comment;

    public static class UserBean {

        public long id;
        public String nickname;
        public String name;
        public String image;
    }

    public static class RelatedBean {

        public long id;
        public int cate;
        public int type;
        public String title;
        public String share_url;
    }
}
