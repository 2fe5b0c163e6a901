/*
 * Supplies Weibo share text built from a given format string, plus an image path.
 */
package com.obneza.news.data.modle.provider;

public interface IShareWeiboContentProvider {
    public String getShareWeiboContent(String format);
    public String getShareWeiboImagePath();
}
