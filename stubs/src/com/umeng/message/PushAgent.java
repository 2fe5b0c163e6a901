// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (no registry serves a version with
// the API this app calls). Nothing goes on the network and the device never registers; the agent
// keeps the click handler set on it (no custom message ever comes, so the message handler is not
// kept). clickNotification does the push service's part: it hands a message to the click handler,
// as a tapped notification would.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;

    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Always false here; the real agent answers true once the device has registered with the push
     * service.
     */
    public boolean isRegistered() {
        return false;
    }

    public String getRegistrationId() {
        return "";
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    /**
     * Hands the message to the click handler, as the push service does when the user taps its
     * notification.
     */
    public void clickNotification(UMessage msg) {
        if (notificationClickHandler != null) {
            notificationClickHandler.dealWithCustomAction(context, msg);
        }
    }
}
