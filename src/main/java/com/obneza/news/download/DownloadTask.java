/*
 * Downloads one URL into one file on AsyncTask's worker thread and reports to an optional
 * DownloadListener on the main thread: onStart first, onProgress after each buffer is written,
 * onComplete last. The status is 0 only when every byte was copied and flushed. A non-200 reply or
 * any IOException gives 1.
 */
package com.obneza.news.download;

import android.content.Context;

import com.obneza.news.network.task.AsyncTaskBase;
import com.obneza.news.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个地址下载到指定文件，并报告进度
 */
public class DownloadTask extends AsyncTaskBase<Void, Float, DownloadState> {

    /**
     * Each read takes at most 8192 bytes, so a 1 MB file produces at least 128 progress updates.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private String url;
    private String targetPath;
    private DownloadListener listener;

    public DownloadTask(Context context, String url, String targetPath, DownloadListener listener) {
        this.url = url;
        this.targetPath = targetPath;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected DownloadState doInBackground(Void... params) {
        DownloadState state = new DownloadState();
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, such as 404 or 206, returns 1 before the target file is
            // opened, so no file is created or emptied.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                state.status = 1;
                return state;
            }
            // An unknown length (-1) is reported as 0, which the listeners skip.
            float total = Math.max(connection.getContentLength(), 0);
            float downloaded = 0;
            in = connection.getInputStream();
            // Opening the stream creates the file or empties an existing one. If a later read
            // fails, the bytes written so far remain, and status 1 is returned.
            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                publishProgress(downloaded, total);
            }
            out.flush();
            state.status = 0;
        } catch (IOException e) {
            state.status = 1;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return state;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (listener != null) {
            listener.onProgress(values);
        }
    }

    @Override
    protected void onPostExecute(DownloadState state) {
        if (listener != null) {
            listener.onComplete(state);
        }
    }
}
