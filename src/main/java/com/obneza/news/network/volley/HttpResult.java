package com.obneza.news.network.volley;

/**
 * 接口返回：{"code": int, "message": String, "data": ...}
 */
public class HttpResult<T> {

    /**
     * Stays 0 when the response has no code field.
     */
    public int code;

    public String message;

    public T data;
}
