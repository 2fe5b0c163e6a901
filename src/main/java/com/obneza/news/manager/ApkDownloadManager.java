/*
 * Downloads an APK into the app directory, shows a progress notification while it runs and opens
 * the system installer when it succeeds. downloadApk records each request in downloadStates under
 * a name built from the app name plus the URL. It then starts a DownloadTask whose listener
 * updates the notification in onStart, onProgress and onComplete. Every download shares one
 * notification builder and one progress timestamp, but each gets its own notification id from a
 * static counter.
 */
package com.obneza.news.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obneza.news.R;
import com.obneza.news.download.DownloadState;
import com.obneza.news.download.DownloadTask;
import com.obneza.news.download.DownloadListener;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * apk下载处理
 */
public class ApkDownloadManager {

    /**
     * Created once by getInstance; it keeps the context passed on the first call and ignores later
     * ones.
     */
    private static ApkDownloadManager instance = null;
    private NotificationManager nm;
    private Context context;
    /**
     * Maps a download's sanitized file name to false while it runs and to true once it has
     * succeeded; failed downloads are removed so they can be requested again.
     */
    private Map<String, Boolean> downloadStates = new HashMap<String, Boolean>();

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int NOTIFICATION_ID = 5918;
    /**
     * Starts at NOTIFICATION_ID and is incremented before use, so the first download gets 5919 and
     * the next 5920.
     */
    private static AtomicInteger notificationIdCounter = new AtomicInteger(NOTIFICATION_ID);
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Shared by all downloads, so together they update the notification at most once per
     * PROGRESS_INTERVAL_MS.
     */
    private long lastProgressTime;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private ApkDownloadManager(Context context) {
        this.context = context;
        nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ApkDownloadManager getInstance(Context context) {
        if (null == instance) {
            instance = new ApkDownloadManager(context);
        }
        return instance;
    }

    public void downloadApk(String url, String app_name) {
        // The key comes from the same app_name + url string that is later given to
        // FileUtils.createFile. A repeat call for a finished download reinstalls the file found
        // under this name in DIR_APP, and a repeat call for one still running just returns.
        String fileName = FileUtils.sanitizeFileName(app_name + url);
        if (downloadStates.containsKey(fileName)) {
            if (downloadStates.get(fileName)) {
                installApk(new File(FileUtils.getDirPath(FileUtils.DIR_APP) + File.separator + fileName));
            }
            return;
        }
        // Marked before the task starts, so a second call during the download takes the early
        // return above.
        downloadStates.put(fileName, false);
        final int notificationId = nextNotificationId();
        final File targetFile = FileUtils.createFile(FileUtils.DIR_APP, app_name + url);

        DownloadTask downloadTask = new DownloadTask(context, url, targetFile.getPath(), new DownloadListener() {
            @Override
            public void onStart() {
                showProgressNotification(app_name, notificationId);
            }

            @Override
            public void onComplete(DownloadState state) {
                // Status 0 counts as success; any other status clears the entry, so a later call
                // starts a fresh download.
                if (state.status == 0) {
                    downloadStates.put(fileName, true);
                    if (null != notificationBuilder && null != nm) {
                        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        notificationBuilder.setContentText(context.getString(R.string.download_complete));
                        notificationBuilder.setProgress(100, 100, false);
                        notificationBuilder.setContentInfo("100%");
                        nm.notify(notificationId, notificationBuilder.build());
                        installApk(targetFile);
                        // Removed right after the installer is launched, so no notification stays
                        // behind on success.
                        nm.cancel(notificationId);
                        return;
                    }
                } else {
                    downloadStates.remove(fileName);
                }
                // Reached for failed downloads; the notification stays with a failure text and is
                // dismissed when tapped because auto-cancel is set.
                if (null != notificationBuilder && null != nm) {
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    notificationBuilder.setContentText(context.getString(R.string.download_failed));
                    notificationBuilder.setAutoCancel(true);
                    nm.notify(notificationId, notificationBuilder.build());
                }
            }

            @Override
            public void onProgress(Float... values) {
                if (PROGRESS_INTERVAL_MS < System.currentTimeMillis() - lastProgressTime) {
                    lastProgressTime = System.currentTimeMillis();
                    // values[0] is taken as the amount done and values[1] as the total, and a zero
                    // total is skipped to avoid dividing by it. For example, 512 of 2048 gives 512
                    // * 100 / 2048 = 25, shown as 25%.
                    if (null != values && values.length > 1 && values[1] != 0) {
                        int progress = (int) (values[0] * 100 / values[1]);
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (null != notificationBuilder && null != nm) {
                            notificationBuilder.setProgress(100, progress, false);
                            notificationBuilder.setContentInfo(progress + "%");
                            nm.notify(notificationId, notificationBuilder.build());
                        }
                    }
                }
            }
        });
        downloadTask.execute();
    }

    private void showProgressNotification(String app_name, int notificationId) {
        // Created only on the first call. Later downloads reuse it and change only the title and
        // text here, so icon, progress and content info start from what the previous download
        // left.
        if (null == notificationBuilder) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            notificationBuilder.setTicker(context.getString(R.string.app_name));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentInfo("0%");
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setAutoCancel(false);
        }
        notificationBuilder.setContentTitle("正在下载" + app_name + "应用");
        notificationBuilder.setContentText(app_name);
        nm.notify(notificationId, notificationBuilder.build());
    }

    private void installApk(File file) {
        // Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK is needed because the stored
        // context need not be an Activity.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setDataAndType(Uri.fromFile(file),
                    APK_MIME_TYPE);
            context.startActivity(intent);
        }
    }

    private int nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

}
