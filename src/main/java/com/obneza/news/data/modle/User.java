/*
 * Describes the logged-in account and is stored inside LoginInfo. toString prints every field
 * except sessionid, so logging a user does not print the session value.
 */
package com.obneza.news.data.modle;

import java.io.Serializable;

/**
 * 登录的用户
 */
public class User implements Serializable {

    public String id;
    /**
     * 登录会话，请求签名时带上
     */
    public String sessionid;
    public String phone;
    public String nickname;
    /**
     * 是否第三方登录，由客户端填写
     */
    public boolean isThird;
    /**
     * 是否领取了优惠券
     */
    public int is_get_coupon;

    @Override
    public String toString() {
        return "User{id='" + id + "', phone='" + phone + "', nickname='" + nickname + "', isThird=" + isThird
                + ", is_get_coupon=" + is_get_coupon + "}";
    }
}
