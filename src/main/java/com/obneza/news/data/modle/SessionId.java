/*
 * Wraps one string field, sessionid, read from a server reply.
 */
package com.obneza.news.data.modle;

/**
 * 发送短信验证码后返回的会话标识，登录时带回
 */
public class SessionId {

    public String sessionid;
}
