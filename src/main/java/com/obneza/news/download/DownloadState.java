package com.obneza.news.download;

/**
 * 下载结果
 */
public class DownloadState {

    /**
     * 0 表示下载成功，其他值表示失败
     */
    public int status;
}
