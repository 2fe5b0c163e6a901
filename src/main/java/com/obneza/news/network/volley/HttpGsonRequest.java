/*
 * Base for JSON API calls on Volley. execute adds the request to the shared queue, and
 * parseNetworkResponse turns the body into an HttpResult on Volley's network thread. Any exception
 * while parsing becomes a ParseError. deliverResponse and deliverError pass the outcome to the
 * subclass's onResponse or onErrorResponse.
 */
package com.obneza.news.network.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneza.news.manager.VolleyManager;
import com.obneza.news.util.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 返回 JSON 的接口请求。
 * <p>
 * 返回体是 {"code": int, "message": String, ...}；dataKey 指定 data 所在的键，为 "" 时整个返回体就是 data。
 * data 的类型 T 取自匿名子类声明的泛型参数，例如 new HttpGsonRequest&lt;List&lt;Comment&gt;&gt;(...) {...}。
 * 回调都在主线程执行。
 */
public abstract class HttpGsonRequest<T> extends Request<HttpResult<T>> {

    private final String dataKey;

    public HttpGsonRequest(int method, String url, String dataKey) {
        // The error listener is null because deliverError is overridden to call onErrorResponse
        // directly.
        super(method, url, null);
        this.dataKey = dataKey;
        // 缓存键只有 method 和 url，不含请求参数，所以接口请求不走缓存
        setShouldCache(false);
    }

    /**
     * 加入请求队列
     */
    public void execute() {
        VolleyManager.getRequestQueue().add(this);
    }

    protected abstract void onResponse(HttpResult<T> result);

    protected abstract void onErrorResponse(Exception e);

    @Override
    protected Response<HttpResult<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A body that is not a JSON object, such as an array or plain text, throws here and is
            // returned as a ParseError.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            HttpResult<T> result = new HttpResult<T>();
            JsonElement code = root.get("code");
            // A missing or null code leaves result.code at 0. ResultCode.handleResultCode maps 0
            // to UNKNOWN.
            if (code != null && !code.isJsonNull()) {
                result.code = code.getAsInt();
            }
            JsonElement message = root.get("message");
            if (message != null && !message.isJsonNull()) {
                result.message = message.getAsString();
            }
            // For example, with dataKey "list" and the body {"code":200,"list":[1,2]}, only [1,2]
            // is parsed. With an empty dataKey, the whole object, including code and message, is
            // parsed into T.
            JsonElement data = TextUtils.isEmpty(dataKey) ? root : root.get(dataKey);
            if (data != null && !data.isJsonNull()) {
                result.data = parseData(data);
            }
            return Response.success(result, null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * 把 data 解析为 T
     */
    protected T parseData(JsonElement data) {
        return JsonUtils.fromJson(data.toString(), getDataType());
    }

    /**
     * T 的实际类型，取自子类声明的泛型父类
     */
    private Type getDataType() {
        Class<?> cls = getClass();
        Type type = cls.getGenericSuperclass();
        // Climbs until a superclass is declared with type arguments, then takes its first
        // argument. For new HttpGsonRequest<Foo>(...){}, that is Foo at once. For a named class A
        // extends HttpGsonRequest<String> instantiated as new A(){}, the anonymous class's
        // superclass A is not parameterized, so the loop moves to A and returns String.
        while (!(type instanceof ParameterizedType)) {
            cls = cls.getSuperclass();
            type = cls.getGenericSuperclass();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    @Override
    protected void deliverResponse(HttpResult<T> response) {
        onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        onErrorResponse(error);
    }
}
