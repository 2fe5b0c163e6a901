/*
 * Narrows HttpGsonRequest to String results: the constructor passes method, URL and dataKey
 * straight up, and parseData turns the selected JSON element into text.
 */
package com.obneza.news.network.volley;

import com.google.gson.JsonElement;

/**
 * data 以字符串返回的接口请求：data 是 JSON 字符串时取其内容，否则取其 JSON 文本；dataKey 为 "" 时是整个返回体。
 */
public abstract class SimpleHttpRequest extends HttpGsonRequest<String> {

    public SimpleHttpRequest(int method, String url, String dataKey) {
        super(method, url, dataKey);
    }

    @Override
    protected String parseData(JsonElement data) {
        // A JSON string yields its text without quotes, so "abc" gives abc; an object or array
        // such as {"a":1} comes back as its JSON text.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
