/*
 * Pairs the user with the third-party auth result. UserManager saves this pair as JSON.
 */
package com.obneza.news.data.modle;

import java.io.Serializable;

import cn.markmjw.platform.login.AuthResult;

/**
 * 登录信息：用户及第三方平台的授权结果
 */
public class LoginInfo implements Serializable {

    public User user;

    public AuthResult auth;

    @Override
    public String toString() {
        return "LoginInfo{user=" + user + ", auth=" + auth + "}";
    }
}
