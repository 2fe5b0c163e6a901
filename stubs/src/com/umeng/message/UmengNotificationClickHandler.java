// Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler: the app
// overrides it to act when the user taps a push notification.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
