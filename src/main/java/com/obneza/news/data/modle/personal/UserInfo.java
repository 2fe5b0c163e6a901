/*
 * Plain data holder for the signed-in user's profile; gender and block are kept as strings, not
 * numbers or booleans.
 */
package com.obneza.news.data.modle.personal;

public class UserInfo {
    /**
     * 自己的ID
     */
    public long id;
    /**
     * 自己的昵称
     */
    public String nickname;
    /**
     * 绑定的手机号
     */
    public String phone;
    /**
     * 自己头像的url地址
     */
    public String image;
    /**
     * 性别
     */
    public String gender;

    /**
     * 是否禁言
     */
    public String block;
}
