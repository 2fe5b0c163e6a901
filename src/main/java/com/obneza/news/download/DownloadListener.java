package com.obneza.news.download;

/**
 * 下载过程的回调，都在主线程执行
 */
public interface DownloadListener {

    /**
     * Called once, before any onProgress; onComplete comes last, also once.
     */
    void onStart();

    /**
     * @param values values[0] 已下载的字节数，values[1] 总字节数（未知时为 0）
     */
    void onProgress(Float... values);

    void onComplete(DownloadState state);
}
