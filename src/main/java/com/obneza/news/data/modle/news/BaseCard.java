/*
 * Models one content card from a channel list. The type field picks what the card opens, card_type
 * picks its layout, and the other fields supply the card's text, images and counters. Values come
 * only from deserialization into the fields. is_liked is the one field with a setter, so it is the
 * only value that can change after parsing.
 */
package com.obneza.news.data.modle.news;

import java.io.Serializable;
import java.util.List;

/**
 * 列表中的内容卡片
 */
public class BaseCard implements Serializable {

    private long id;
    /**
     * 内容类型，见 ChannelType（13 H5，16/17 网页，18 应用下载）
     */
    private int type;
    /**
     * 卡片样式
     */
    private int card_type;
    private String title;
    private String desc;
    private String image;
    private List<String> images;
    private List<Tag> tags;
    private String url;
    private String custom_url;
    private String share_url;
    private String share_img;
    /**
     * 来源
     */
    private String source;
    private String pub_time;
    private String start_time;
    private String duration;
    /**
     * Counts are kept as strings, so nothing here does arithmetic on them or checks that they are
     * numeric.
     */
    private String views;
    private String comments;
    private String show_view;
    private String show_comment;
    private int splited;
    private int image_num;
    /**
     * 直播状态：1、2、3
     */
    private int broad_status;
    private int is_liked;
    private int cate;
    private String video_source;
    private long create_uid;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns card_type. Layout codes are not interpreted in this class.
     */
    public int getCardType() {
        return card_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public String getCustom_url() {
        return custom_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_img() {
        return share_img;
    }

    /**
     * From here down, some getter names differ from their field names: getSrc reads source,
     * getImg_num reads image_num and getStatus reads broad_status. Trace a server field by its
     * field name, not by its getter.
     */
    public String getSrc() {
        return source;
    }

    public String getPub_time() {
        return pub_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public String getComments() {
        return comments;
    }

    public String getShow_view() {
        return show_view;
    }

    public String getShow_comment() {
        return show_comment;
    }

    public int getSplited() {
        return splited;
    }

    public int getImg_num() {
        return image_num;
    }

    public int getStatus() {
        return broad_status;
    }

    public int getIs_liked() {
        return is_liked;
    }

    /**
     * Changes only this in-memory card. Nothing here sends the change to the server or stores it.
     */
    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getCate() {
        return cate;
    }

    public String getVideo_source() {
        return video_source;
    }

    public long getCreate_uid() {
        return create_uid;
    }
}
