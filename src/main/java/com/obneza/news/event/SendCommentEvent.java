/*
 * Outcome event for sending a comment: code is SEND_SUCCESS or SEND_FAIL, and result stays null
 * unless assigned after construction.
 */
package com.obneza.news.event;

import com.obneza.news.network.volley.HttpResult;

public class SendCommentEvent {
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_FAIL = 1;
    public int code;
    public HttpResult result;

    public SendCommentEvent(int code) {
        this.code = code;
    }
}
