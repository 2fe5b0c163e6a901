/*
 * Models one item of the favorites list with a subset of BaseCard's fields. Unlike BaseCard, it is
 * not Serializable and has no setter. Its getters mostly follow the field names (getSource,
 * getImage_num, getBroad_status), where BaseCard uses getSrc, getImg_num and getStatus.
 */
package com.obneza.news.data.modle.news;

import java.util.List;

/**
 * 收藏列表中的卡片
 */
public class FavCard {

    private long id;
    /**
     * 内容类型，见 ChannelType
     */
    private int type;
    /**
     * Layout code, read through getCardType as in BaseCard.
     */
    private int card_type;
    private String title;
    private String desc;
    private String share_url;
    private String source;
    private String image;
    private List<String> images;
    private int image_num;
    private String views;
    private String duration;
    /**
     * 直播状态：1、2、3
     */
    private int broad_status;
    private List<Tag> tags;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCardType() {
        return card_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    public int getImage_num() {
        return image_num;
    }

    public String getViews() {
        return views;
    }

    public String getDuration() {
        return duration;
    }

    public int getBroad_status() {
        return broad_status;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
