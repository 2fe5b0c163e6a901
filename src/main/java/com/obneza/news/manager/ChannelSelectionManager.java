/*
 * Loads the show and hide channel sets for a category from the versioned list endpoint, caches
 * them in a lazily created singleton, and sends the user's edited selection back.
 * updateChannelSelection edits the cached CateChannels in place, so a successful
 * requestCateChannels must come first; until then the cache is null. Each request posts one
 * parameter map and signs that same map for its headers.
 */
package com.obneza.news.manager;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.CateChannels;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;
import com.obneza.news.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制栏目数据管理器
 */
public class ChannelSelectionManager {

    private static ChannelSelectionManager instance;

    /**
     * Holds the last result that came with a success code; it is null before that.
     */
    private CateChannels channels;

    private ChannelSelectionManager() {

    }

    public static ChannelSelectionManager getInstance() {
        if (instance == null) {
            instance = new ChannelSelectionManager();
        }
        return instance;
    }

    public CateChannels getChannels() {
        return channels;
    }

    /**
     * 请求定制栏目界面
     *
     * @param catId 新闻类型
     */
    public void requestCateChannels(int catId, final ChannelSelectionCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("cate", String.valueOf(catId));

        // Same flow as the plain channel list request, but against CHANNEL_LIST_V2_URL. Only a
        // SUCCESS code replaces the cache, and the callback may be null.
        HttpGsonRequest<CateChannels> request = new HttpGsonRequest<CateChannels>(Request.Method.POST,
                ApiUrls.CHANNEL_LIST_V2_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<CateChannels> result) {
                if (result.code == ResultCode.SUCCESS.getCode()) {
                    channels = result.data;
                    Logger.log(result.data.toString());
                    if (callback != null) {
                        callback.onSuccess(result.data);
                    }
                } else if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        // A 3000 ms first timeout and up to 3 retries; the timeout doubles on each retry because
        // the multiplier is 1.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 1));
        request.execute();
    }

    public interface ChannelSelectionCallback {

        void onSuccess(CateChannels channels);

        void onError();
    }

    /**
     * The hide list is applied to the cache first, then the show list, and the server call happens
     * only when the show list is non-empty. For example, show [1, 5] with hide [] sends chan_ids
     * "1,5" and hide_chan_ids "".
     */
    public void updateChannelSelection(List<Channel> showChannels, List<Channel> hideChannels) {
        final Map<String, String> params = new HashMap<>();

        // A null hide list leaves the cached hide set alone and sends no hide_chan_ids. An empty
        // list clears the cache and sends an empty string, so null and empty reach the server
        // differently.
        if (hideChannels != null) {
            if (hideChannels.isEmpty()) {
                params.put("hide_chan_ids", "");
                channels.getHide().clear();
            } else {
                channels.getHide().clear();
                channels.getHide().addAll(hideChannels);
                StringBuilder sb = new StringBuilder();
                for (Channel channel : channels.getHide()) {
                    sb.append(channel.getId()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                params.put("hide_chan_ids", sb.toString());
            }
        }

        // Returning here skips the request, but any hide-list change above is already in the cache
        // and is never sent.
        if (showChannels == null || showChannels.isEmpty()) {
            return;
        }

        channels.getShow().clear();
        channels.getShow().addAll(showChannels);
        StringBuilder sb = new StringBuilder();
        for (Channel channel : channels.getShow()) {
            sb.append(channel.getId()).append(",");
        }
        // Removes the trailing comma; the show list is non-empty here, so ids 2 and 9 give "2,9".
        sb.deleteCharAt(sb.length() - 1);
        String chanIds = sb.toString();
        params.put("chan_ids", chanIds);
        Log.i("ChannelDataManager1", chanIds);
        // The response and errors are only logged, and callers get no result.
        SimpleHttpRequest request = new SimpleHttpRequest(Request.Method.POST, ApiUrls.UPDATE_CUSTOM_CHANNEL_URL, "") {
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
                Log.i("ChannelDataManager1", result.data);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                Log.i("ChannelDataManager1", String.valueOf(e.getMessage()));
            }
        };
        request.execute();
    }
}
