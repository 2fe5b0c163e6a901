/*
 * Holds the app's single Volley RequestQueue, built on the application context so that it does not
 * keep an activity alive. init must run before getRequestQueue, which throws IllegalStateException
 * until then. Calling init again replaces the queue.
 */
package com.obneza.news.manager;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.obneza.news.network.volley.OkHttpStack;
import com.squareup.okhttp.OkHttpClient;

public class VolleyManager {

    private static RequestQueue sRequestQueue;

    public static void init(Context context) {
        // On Gingerbread and later the queue uses OkHttp through OkHttpStack; below that, stack
        // stays null and Volley chooses its own default.
        HttpStack stack = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new OkHttpStack(new OkHttpClient());
        }
        // 低版本交给Volley使用默认的HttpClientStack
        sRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    private VolleyManager() {
        VolleyLog.DEBUG = false;
    }

    /**
     * 获取请求队列
     */
    public static RequestQueue getRequestQueue() {
        if (sRequestQueue != null) {
            return sRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}
