/*
 * Immutable event carrying the session id of a login that just finished.
 */
package com.obneza.news.event;

/**
 * 登录成功，带上新的会话标识
 */
public class LoginSuccessdEvent {

    private String sessionId;

    public LoginSuccessdEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
