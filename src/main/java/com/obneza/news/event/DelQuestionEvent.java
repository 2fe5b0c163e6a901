/*
 * Outcome event for deleting a question: code is DEL_SUCCESS or DEL_FAIL, and questionId stays 0
 * unless set.
 */
package com.obneza.news.event;

import com.obneza.news.network.volley.HttpResult;

public class DelQuestionEvent {
    public static final int DEL_SUCCESS = 0;
    public static final int DEL_FAIL = 1;
    public int code;
    public HttpResult result;
    public long questionId;

    public DelQuestionEvent(int code) {
        this.code = code;
    }
}
