/*
 * Outcome event for adding a favourite: code is ADD_SUCCESS or ADD_FAIL, and result stays null
 * unless assigned after construction.
 */
package com.obneza.news.event;

import com.obneza.news.network.volley.HttpResult;

public class AddCollectEvent {
    public static final int ADD_SUCCESS = 0;
    public static final int ADD_FAIL = 1;
    public int code;
    public HttpResult result;

    public AddCollectEvent(int code) {
        this.code = code;
    }
}
