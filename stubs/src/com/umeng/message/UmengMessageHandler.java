// Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler: the app overrides it to
// receive custom (non-notification) messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
