package com.obneza.news.network.volley;

/**
 * 接口返回：{"code": int, "message": String, "data": ...}
 */
public class HttpResult<T> {

    public int code;

    public String message;

    public T data;

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
