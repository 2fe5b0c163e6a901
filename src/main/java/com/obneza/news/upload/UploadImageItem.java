package com.obneza.news.upload;

/**
 * 一张待上传或已上传的图片
 */
public class UploadImageItem {

    /**
     * true 表示还只是本地图片，未上传成功
     */
    public boolean local;
    /**
     * 上传后服务器返回的图片 id
     */
    public int imageId;
    /**
     * 上传后的图片地址
     */
    public String url;
    /**
     * Size of the image, kept with path or url.
     */
    public int width;
    public int height;
    /**
     * 压缩后本地文件的路径
     */
    public String path;
}
