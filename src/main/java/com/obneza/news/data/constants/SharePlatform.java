/*
 * Groups per-platform identifiers as string constants in nested classes, read as for example
 * SharePlatform.WECHAT.APP_ID. Because they are literal compile-time constants, classes that read
 * them get the values inlined, so changing one means recompiling those callers.
 */
package com.obneza.news.data.constants;

/**
 * 各平台的应用标识与密钥
 */
public final class SharePlatform {

    public static final class WEIBO {
        public static final String APP_ID = "obneza-weibo-app-id";
        public static final String APP_SECRET = "obneza-weibo-app-secret";
        public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    }

    public static final class WECHAT {
        public static final String APP_ID = "obneza-wechat-app-id";
        public static final String APP_SECRET = "obneza-wechat-app-secret";
        /**
         * WeChat OAuth scope that asks for the user's profile info, not only the openid.
         */
        public static final String SCOPE = "snsapi_userinfo";
        public static final String REDIRECT_URL = "";
    }

    public static final class QQ {
        public static final String APP_ID = "obneza-qq-app-id";
        public static final String APP_SECRET = "obneza-qq-app-secret";
    }

    /**
     * 本应用接口的 APPKEY 与签名密钥
     */
    public static final class ART {
        public static final String APP_ID = "obneza-android";
        public static final String APP_SECRET = "obneza-dev-secret";
    }
}
