/*
 * Holds the fields shared by every detail payload. Equality uses only id and type, so title,
 * counters and flags are ignored by equals and hashCode.
 */
package com.obneza.news.data.modle.detail;

import java.io.Serializable;

public class BaseDetail implements Serializable {

    public String title;
    public int is_follow;
    public int is_faved;
    public int is_liked;
    public String share_url;
    public String share_image;
    public int type;
    public long id;
    public int posts_ops;
    public User user;
    public long comments;
    public String desc;
    public String create_time;
    public boolean comment_tourist;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means a NewsDetail and a VideoDetail with the same id and type are
        // not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseDetail that = (BaseDetail) o;
        if (id != that.id) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in type,
        // so it uses the same fields that equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        // When user is null, its id is printed as null.
        return "BaseDetail{" + "id=" + id + ", type='" + type + "', comments=" + comments + ", isFaved=" + is_faved +
                ", shareUrl='" + share_url + "', user.id=" + (user == null ? null : user.id) + "'}";
    }

    /**
     * The user id is a String here, while the detail id is a long.
     */
    public static class User implements Serializable {

        public String image;
        public String id;
        public String nickname;

    }
}
