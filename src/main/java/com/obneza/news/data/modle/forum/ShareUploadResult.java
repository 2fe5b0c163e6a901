/*
 * Upload result holding a name, a URL, and a width and height.
 */
package com.obneza.news.data.modle.forum;

public class ShareUploadResult {

    public String realName;
    public String url;
    public int height;
    public int width;
}
