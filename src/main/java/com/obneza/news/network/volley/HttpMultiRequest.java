/*
 * POST request whose body is a multipart form built from MultipartRequestParams. Response parsing
 * and callbacks come from HttpGsonRequest. An IOException while building the body is rethrown as
 * AuthFailureError, the only checked type getBody may throw, so Volley treats it as a failed
 * request.
 */
package com.obneza.news.network.volley;

import com.android.volley.AuthFailureError;

import java.io.IOException;

/**
 * multipart/form-data 的 POST 请求（上传文件），返回的解析同 HttpGsonRequest
 */
public abstract class HttpMultiRequest<T> extends HttpGsonRequest<T> {

    private final MultipartRequestParams params;

    public HttpMultiRequest(String url, MultipartRequestParams params, String dataKey) {
        super(Method.POST, url, dataKey);
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return params.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return params.getBody();
        } catch (IOException e) {
            throw new AuthFailureError("Unable to build multipart body", e);
        }
    }
}
