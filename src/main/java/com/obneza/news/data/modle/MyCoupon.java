/*
 * Read-only model of one coupon. The fields have no setters and no constructor arguments, so their
 * values can only be filled in by reflection-based deserialization into these field names.
 */
package com.obneza.news.data.modle;

import java.io.Serializable;

/**
 * 我的优惠券
 */
public class MyCoupon implements Serializable {

    private String activity_merchant;
    private String coupon_code_name;
    private String activity_coupon_code;
    /**
     * 使用条件（HTML）
     */
    private String content;
    /**
     * Start and end times stay as the server's strings. Nothing in this class parses or compares
     * them.
     */
    private String activity_coupon_start_time;
    private String activity_coupon_end_time;
    /**
     * 状态：0 或 1
     */
    private int stat;

    public String getActivity_merchant() {
        return activity_merchant;
    }

    public String getCoupon_code_name() {
        return coupon_code_name;
    }

    public String getActivity_coupon_code() {
        return activity_coupon_code;
    }

    public String getContent() {
        return content;
    }

    public String getActivity_coupon_start_time() {
        return activity_coupon_start_time;
    }

    public String getActivity_coupon_end_time() {
        return activity_coupon_end_time;
    }

    public int getStat() {
        return stat;
    }
}
