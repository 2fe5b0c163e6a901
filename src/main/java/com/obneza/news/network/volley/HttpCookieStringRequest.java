/*
 * GET request that returns the raw body string, with an optional Cookie header. getHeaders copies
 * the parent's headers into a new map before adding Cookie, so the parent's map is left unchanged.
 * A Cookie entry already in the parent headers is replaced in the copy.
 */
package com.obneza.news.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 Cookie 的 GET 字符串请求，cookie 为 null 时不带
 */
public class HttpCookieStringRequest extends StringRequest {

    private final String cookie;

    public HttpCookieStringRequest(String url, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, String cookie) {
        super(Method.GET, url, listener, errorListener);
        this.cookie = cookie;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
