/*
 * Detail record for a video item, extending the shared fields with playback data in Extend,
 * related cards, a comment list and bound items. Unlike the public fields, comment_list and bind
 * are private and reached only through getters and setters, which store and return the list
 * references as given. BindBean is a flat holder whose JSON keys are bound either by field name
 * or, for fields with an X suffix, by @SerializedName. Gson reads and writes those fields
 * directly, so the accessors serve only Java callers.
 */
package com.obneza.news.data.modle.detail;

import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.news.BaseCard;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VideoDetail extends BaseDetail {

    public String likes;
    public Extend extend;
    /**
     * Related videos are held in the shared card type, not in BindBean.
     */
    public ArrayList<BaseCard> video;

    public static class Extend {

        public String did;
        public String url;
        public String source;
        public String duration;
    }

    /**
     * This stays null when the payload has no comment_list, so callers of getComment_list must
     * handle null.
     */
    private List<Comment> comment_list;

    /**
     * Bound items are parsed into BindBean, and the same null rule as comment_list applies.
     */
    private List<BindBean> bind;

    public List<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public List<BindBean> getBind() {
        return bind;
    }

    public void setBind(List<BindBean> bind) {
        this.bind = bind;
    }

    /**
     * Flat record of one bound item. It does not extend BaseDetail, so its id, type, title and
     * counts are separate fields with their own types, such as an int id where BaseDetail holds a
     * long.
     */
    public static class BindBean {
        /**
         * The annotation value, not the field name, is the JSON key. The field and its accessors
         * can be renamed freely, but the string must match the payload.
         */
        @SerializedName("is_faved")
        private int is_favedX;
        /**
         * Fields without an annotation match JSON keys by their exact names, so renaming any of
         * them breaks parsing of that value.
         */
        private String pub_time;
        private String image;
        private String author;
        /**
         * The id is an int here, so a payload id beyond the int range is rejected when parsed.
         */
        @SerializedName("id")
        private int idX;
        private int broad_status;
        private String custom_url;
        @SerializedName("is_liked")
        private int is_likedX;
        @SerializedName("title")
        private String titleX;
        private int image_num;
        private int is_adv;
        private int show_comment;
        private int show_view;
        private int cate;
        private String video_source;
        private String share_img;
        private String url;
        private String source;
        private int splited;
        @SerializedName("type")
        private int typeX;
        private String start_time;
        private int views;
        private int card_type;
        private String duration;
        @SerializedName("comments")
        private int commentsX;
        /**
         * Declared as List<?>, so the element type is unknown. Gson fills such lists with generic
         * values like maps, strings or numbers, and callers must check types before casting.
         */
        private List<?> images;
        private List<?> tags;

        /**
         * Each getter and setter here only reads or writes its matching field with no checks, and
         * Gson does not call them.
         */
        public int getIs_adv() {
            return is_adv;
        }

        public void setIs_adv(int is_adv) {
            this.is_adv = is_adv;
        }

        public int getIdX() {
            return idX;
        }

        public void setIdX(int idX) {
            this.idX = idX;
        }

        public int getCate() {
            return cate;
        }

        public void setCate(int cate) {
            this.cate = cate;
        }

        public int getTypeX() {
            return typeX;
        }

        public void setTypeX(int typeX) {
            this.typeX = typeX;
        }

        public String getTitleX() {
            return titleX;
        }

        public void setTitleX(String titleX) {
            this.titleX = titleX;
        }

        public String getDescX() {
            return descX;
        }

        public void setDescX(String descX) {
            this.descX = descX;
        }

        /**
         * This field is declared after its accessors; field order in the class has no effect on
         * Gson binding.
         */
        @SerializedName("desc")
        private String descX;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getViews() {
            return views;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public String getShare_urlX() {
            return share_urlX;
        }

        public void setShare_urlX(String share_urlX) {
            this.share_urlX = share_urlX;
        }

        /**
         * Maps the share_url key in the same way as descX.
         */
        @SerializedName("share_url")
        private String share_urlX;

        public String getShare_img() {
            return share_img;
        }

        public void setShare_img(String share_img) {
            this.share_img = share_img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getCard_type() {
            return card_type;
        }

        public void setCard_type(int card_type) {
            this.card_type = card_type;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getImage_num() {
            return image_num;
        }

        public void setImage_num(int image_num) {
            this.image_num = image_num;
        }

        public int getBroad_status() {
            return broad_status;
        }

        public void setBroad_status(int broad_status) {
            this.broad_status = broad_status;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getCommentsX() {
            return commentsX;
        }

        public void setCommentsX(int commentsX) {
            this.commentsX = commentsX;
        }

        public String getPub_time() {
            return pub_time;
        }

        public void setPub_time(String pub_time) {
            this.pub_time = pub_time;
        }

        public String getCustom_url() {
            return custom_url;
        }

        public void setCustom_url(String custom_url) {
            this.custom_url = custom_url;
        }

        public int getIs_favedX() {
            return is_favedX;
        }

        public void setIs_favedX(int is_favedX) {
            this.is_favedX = is_favedX;
        }

        public String getVideo_source() {
            return video_source;
        }

        public void setVideo_source(String video_source) {
            this.video_source = video_source;
        }

        public int getShow_comment() {
            return show_comment;
        }

        public void setShow_comment(int show_comment) {
            this.show_comment = show_comment;
        }

        public int getShow_view() {
            return show_view;
        }

        public void setShow_view(int show_view) {
            this.show_view = show_view;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public int getIs_likedX() {
            return is_likedX;
        }

        public void setIs_likedX(int is_likedX) {
            this.is_likedX = is_likedX;
        }

        public int getSplited() {
            return splited;
        }

        public void setSplited(int splited) {
            this.splited = splited;
        }

        /**
         * Returns the stored list itself, so any change a caller makes shows up in this object.
         */
        public List<?> getImages() {
            return images;
        }

        public void setImages(List<?> images) {
            this.images = images;
        }

        public List<?> getTags() {
            return tags;
        }

        public void setTags(List<?> tags) {
            this.tags = tags;
        }
    }
}
