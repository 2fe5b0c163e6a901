/*
 * Wraps the launching intent's extras in a SendAuth.Resp, posts it to EventHub, and finishes
 * within onCreate, so the activity never shows content of its own.
 */
package com.obneza.news.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.obneza.news.manager.EventHub;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信回调页：微信带着授权结果启动它。结果作为SendAuth.Resp发到EventHub，由等待它的LoginActivity和
 * LoginDialog交给各自的WechatLoginHandler，然后关闭。
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHub.post(new SendAuth.Resp(getIntent().getExtras()));
        finish();
    }
}
