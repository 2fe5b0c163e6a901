/*
 * Contract for supplying share content: one ShareModel for each target platform, each built as
 * that platform needs, plus the plain text returned by the copy action.
 */
package com.obneza.news.data.modle.provider;

import cn.markmjw.platform.ShareModel;

public interface IShareContentProvider {

    /**
     * 返回分享到微信的ShareModel对象
     */
    ShareModel getWeChatShareModel();

    /**
     * 返回分享到QQ的ShareModel对象
     */
    ShareModel getQQShareModel();

    /**
     * 返回分享到Qzone的ShareModel对象
     */
    ShareModel getQzoneShareModel();

    /**
     * 返回分享到Weibo的ShareModel对象
     */
    ShareModel getWeiboShareModel();

    /**
     * 复制文本
     */
    String copy();
}
