/*
 * Keeps login state in memory and in a private preferences file. The constructor reads the saved
 * JSON once. saveLoginInfo replaces both copies and posts LoginSuccessdEvent on the default
 * EventBus. syncCookies copies uid and sessionid into WebView cookies for one URL. Callers reach
 * all of this through the lazily created singleton.
 */
package com.obneza.news.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obneza.news.data.modle.LoginInfo;
import com.obneza.news.data.modle.User;
import com.obneza.news.event.LoginSuccessdEvent;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录状态：登录信息以 JSON 存在本地，启动时读回
 */
public class UserManager {

    private static final String PREF_NAME = "user";
    private static final String KEY_LOGIN_INFO = "login_info";

    private static UserManager instance;

    private final SharedPreferences preferences;
    private LoginInfo loginInfo;

    /**
     * 登录页的回调，由 LoginActivity.start 存放，登录页关闭时清空
     */
    public LoginDialog.LoginStatusListener loginCallback;

    private UserManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_LOGIN_INFO, null);
        // Missing or empty JSON leaves loginInfo null, so isLoggedIn stays false until
        // saveLoginInfo runs.
        if (!TextUtils.isEmpty(json)) {
            loginInfo = JsonUtils.fromJson(json, LoginInfo.class);
        }
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // A saved LoginInfo whose user is null still counts as logged out.
        return loginInfo != null && loginInfo.user != null;
    }

    /**
     * 当前登录的用户，未登录时为 null
     */
    public User getUser() {
        return loginInfo == null ? null : loginInfo.user;
    }

    public void saveLoginInfo(LoginInfo info) {
        // Memory is updated before the asynchronous apply, so getUser sees the new user at once.
        // info and info.user must be non-null, because the event below reads info.user.sessionid
        // after the JSON has already been written.
        loginInfo = info;
        preferences.edit().putString(KEY_LOGIN_INFO, JsonUtils.toJson(info)).apply();
        // 每种登录都经过这里：通知等待登录的页面（H5SingleUrlActivity 在此总线上监听）
        EventBus.getDefault().post(new LoginSuccessdEvent(info.user.sessionid));
    }

    /**
     * WebView 加载 url 之前调用：已登录时把 uid、sessionid 写进该 url 的 cookie
     */
    public void syncCookies(String url) {
        User user = getUser();
        // A logged-out state or an empty url returns here. Cookies set by earlier calls are not
        // removed.
        if (user == null || TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "uid=" + user.id);
        cookieManager.setCookie(url, "sessionid=" + user.sessionid);
        // flush writes the cookies to storage and exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }
}
