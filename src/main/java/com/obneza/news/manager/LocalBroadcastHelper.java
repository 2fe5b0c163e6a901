/*
 * Static shortcuts to a LocalBroadcastManager bound to MyApplication.gContext, so intents reach
 * only receivers registered in this app's process. gContext must be set before any call, and a
 * receiver is unregistered by passing the same object.
 */
package com.obneza.news.manager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obneza.news.MyApplication;

/**
 * 本地广播
 */
public class LocalBroadcastHelper {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(MyApplication.gContext).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApplication.gContext).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApplication.gContext).sendBroadcast(intent);
    }

    /**
     * Dispatches to matching receivers right away and returns only after they have run, unlike
     * sendBroadcast, which queues the delivery.
     */
    public static void sendBroadcastSync(Intent intent) {
        LocalBroadcastManager.getInstance(MyApplication.gContext).sendBroadcastSync(intent);
    }
}
