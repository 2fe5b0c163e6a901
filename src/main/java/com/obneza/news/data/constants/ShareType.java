/*
 * Platforms used for sharing and third-party login, plus OTHER.
 */
package com.obneza.news.data.constants;

/**
 * 分享（及第三方登录）平台
 */
public enum ShareType {
    QQ,
    QZONE,
    WEIBO,
    WECHAT,
    WECHAT_TIMELINE,
    OTHER
}
