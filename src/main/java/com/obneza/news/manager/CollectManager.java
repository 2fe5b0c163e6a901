/*
 * Adds and removes favourites on the server through signed POST requests keyed by content id.
 * addCollect and delCollect report back by posting AddCollectEvent or DelCollectEvent through
 * EventHub. deleteCollectWithCallback reports to a callback the caller supplies. Each request
 * builds its own params map and adds the common parameters. That map then serves as the POST body
 * and as the input RequestSigner uses for the headers.
 */
package com.obneza.news.manager;

import android.content.Context;

import com.android.volley.Request;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.event.AddCollectEvent;
import com.obneza.news.event.DelCollectEvent;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class CollectManager {

    private static CollectManager instance;
    private static final String defaultLabel = "匿名网友";

    private CollectManager() {

    }

    public static CollectManager getInstance() {
        if (instance == null) {
            instance = new CollectManager();
        }
        return instance;
    }

    /**
     * The id goes as decimal text under "cid"; for example, 42 becomes "42".
     */
    public void addCollect(Context context, long id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + id);
        // Common parameters are added before the request is built, so the map that getHeaders
        // signs and getParams sends already holds them.
        RequestSigner.addCommonParams(params, true);
        SimpleHttpRequest request = new SimpleHttpRequest(Request.Method.POST, ApiUrls.FAV_ADD_URL, "") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<String> result) {
                // Any parsed server response yields ADD_SUCCESS, whatever its result code, so
                // subscribers must read event.result to see whether the server accepted the add.
                AddCollectEvent event = new AddCollectEvent(AddCollectEvent.ADD_SUCCESS);
                event.result = result;
                EventHub.post(event);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // Failure events carry no server result, so result is null.
                EventHub.post(new AddCollectEvent(AddCollectEvent.ADD_FAIL));
            }
        };
        request.execute();
    }

    public void delCollect(Context context, final long id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + id);
        RequestSigner.addCommonParams(params, true);
        SimpleHttpRequest request = new SimpleHttpRequest(Request.Method.POST, ApiUrls.FAV_DELETE_URL, "") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<String> result) {
                // As with adding, any response posts DEL_SUCCESS; event.result holds the server
                // code and event.id the requested id.
                DelCollectEvent event = new DelCollectEvent(DelCollectEvent.DEL_SUCCESS);
                event.result = result;
                event.id = id;
                EventHub.post(event);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // Failure events leave result null and id at 0.
                EventHub.post(new DelCollectEvent(DelCollectEvent.DEL_FAIL));
            }
        };
        request.execute();
    }

    /**
     * Sends the same delete request as delCollect, but the outcome goes to the callback, not the
     * event bus. The callback must not be null, because it is called without a check.
     */
    public void deleteCollectWithCallback(Context context, long id, final CollectCallback callback) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + id);
        RequestSigner.addCommonParams(params, true);
        SimpleHttpRequest request = new SimpleHttpRequest(Request.Method.POST, ApiUrls.FAV_DELETE_URL, "") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<String> result) {
                // Unlike the event methods, this checks the server code: only SUCCESS calls
                // onSuccess, and any other code calls onFailure.
                if (result.code ==ResultCode.SUCCESS.getCode()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                callback.onFailure();
            }
        };
        request.execute();
    }

    public interface CollectCallback {

        void onSuccess();

        void onFailure();
    }
}
