/*
 * Sends share content to QQ, Qzone, Weibo, WeChat or the clipboard, taking a per-channel
 * ShareModel from the provider set through setShareContentProvider. The provider must be set
 * before share is called; while it is null, share does nothing. The Weibo and WeChat paths show a
 * loading indicator, fetch the model's image with Glide on a new background thread, write the
 * bitmap back into the model, and then switch to the UI thread to call the platform SDK and hide
 * the indicator. The QQ and Qzone paths pass image URIs straight to the SDK on the calling thread.
 * Each of these four app channels shows a toast and stops when its app is not installed.
 */
package com.obneza.news.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import cn.markmjw.platform.QQManager;
import cn.markmjw.platform.ShareModel;
import cn.markmjw.platform.WechatManager;
import cn.markmjw.platform.WeiboManager;

import com.bumptech.glide.Glide;
import com.obneza.news.R;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.provider.IShareContentProvider;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ShareHelper {

    /**
     * Used as the Context for Glide and the SDK managers, and as the owner of the loading
     * indicator that the background paths show and dismiss.
     */
    private BaseActivity activity;
    /**
     * Stays null until setShareContentProvider is called, which makes share a no-op.
     */
    private IShareContentProvider shareContentProvider;

    public ShareHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void setShareContentProvider(IShareContentProvider shareContentProvider) {
        this.shareContentProvider = shareContentProvider;
    }

    public void share(ShareType shareType) {
        if (shareContentProvider != null) {
            // A ShareType with no case here is ignored without any feedback.
            switch (shareType) {
                case QQ:
                    shareViaQQ(shareContentProvider.getQQShareModel());
                    break;
                case QZONE:
                    shareViaQzone(shareContentProvider.getQzoneShareModel());
                    break;
                case WEIBO:
                    shareViaWeibo(shareContentProvider.getWeiboShareModel());
                    break;
                // Both WeChat types use the same WeChat model and differ only in the scene number
                // passed on: 0 for a friend chat, 1 for the timeline.
                case WECHAT:
                    shareViaWechat(shareContentProvider.getWeChatShareModel(), 0);
                    break;
                case WECHAT_TIMELINE:
                    shareViaWechat(shareContentProvider.getWeChatShareModel(), 1);
                    break;
                case OTHER:
                    copyText(shareContentProvider.copy());
                    break;
            }
        }
    }

    private void shareViaWeibo(final ShareModel model) {
        // The Weibo app is detected by its package name; the toast replaces the share when it is
        // missing.
        if (!DeviceUtils.isAppInstalled(activity, "com.sina.weibo")) {
            Toast.makeText(activity, R.string.un_install_weibo, Toast.LENGTH_SHORT).show();
            return;
        }

        final String imageUri = model.getImageUri();
        // The indicator is shown before the thread starts and dismissed only after the SDK call on
        // the UI thread, so it covers the whole download.
        activity.showLoading(R.string.prepare_image, true);

        new Thread() {
            @Override
            public void run() {
                try {
                    // get() blocks the worker thread until Glide finishes or fails, which is why
                    // this runs off the UI thread.
                    Bitmap bitmap = Glide.with(activity)
                            .load(imageUri)
                            .asBitmap()
                            .into(-1, -1)
                            .get();
                    model.setThumbnail(bitmap);
                    // The bitmap is saved to a local file only when it loaded and storage has the
                    // minimum space; the model's image URI is then replaced by that file's
                    // absolute path, and otherwise the original URI is kept.
                    File imageFile = bitmap != null && FileUtils.hasMinimumSpace() ? new File(FileUtils.saveBitmap(bitmap)) : null;
                    if (imageFile != null) {
                        model.setImageUri(imageFile.getAbsolutePath());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // The SDK call and dismissLoading must run on the UI thread, so they are posted
                // back with runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeiboManager.getInstance(activity).sendMessage(activity, model);
                        activity.dismissLoading();
                    }
                });
            }
        }.start();
    }

    // scene: 0 = friend, 1 = timeline
    private void shareViaWechat(final ShareModel model, final int scene) {
        // Friend sharing needs only WeChat to be installed; timeline sharing also needs
        // isSupported to pass.
        if (!WechatManager.getInstance(activity).isInstalled()) {
            Toast.makeText(activity, R.string.un_install_wechat, Toast.LENGTH_SHORT).show();
            return;
        } else if (1 == scene && !WechatManager.getInstance(activity).isSupported()) {
            Toast.makeText(activity, R.string.un_support_wechat_api, Toast.LENGTH_SHORT).show();
            return;
        }

        final String imageUri = model.getImageUri();
        activity.showLoading(R.string.prepare_image, true);

        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(activity)
                            .load(imageUri)
                            .asBitmap()
                            .into(-1, -1)
                            .get();
                    model.setThumbnail(bitmap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // zoomOut runs on every path, even after a failed load, so it gets whatever
                // thumbnail the model holds at that point.
                Bitmap thumbnail = WechatManager.getInstance(activity).zoomOut(model.getThumbnail());
                model.setThumbnail(thumbnail);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A scene other than 0 or 1 matches neither branch, but the loading
                        // indicator is still dismissed.
                        if (scene == 0) {
                            shareWechatFriend(model);
                        } else if (1 == scene) {
                            shareWechatTimeline(model);
                        }
                        activity.dismissLoading();
                    }
                });
            }
        }.start();
    }

    private void shareWechatFriend(ShareModel model) {
        WechatManager.getInstance(activity).sendFriend(model.getTitle(), model.getDescription(), model.getShareUrl(), model.getThumbnail());
    }

    private void shareWechatTimeline(ShareModel model) {
        WechatManager.getInstance(activity).sendTimeLine(model.getTitle(), model.getDescription(), model.getShareUrl(), model.getThumbnail());
    }

    private void shareViaQQ(ShareModel model) {
        if (!QQManager.isInstalled(activity)) {
            Toast.makeText(activity, R.string.un_install_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        QQManager manager = QQManager.getInstance(activity);
        // Image type 1 shares only the image URI as an image; any other type shares a link with
        // title, description and the URI as a network image.
        switch (model.getImageType()) {
            case 1:
                manager.shareToQQWithImage(activity, model.getImageUri());
                break;

            default:
                manager.shareToQQWithNetworkImage(activity, model.getTitle(), model.getDescription()
                        , model.getShareUrl(), model.getImageUri());
                break;
        }
    }


    private void shareViaQzone(ShareModel model) {
        if (!QQManager.isInstalled(activity)) {
            Toast.makeText(activity, R.string.un_install_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        // Qzone takes a list of image URLs, and this list always holds exactly one: the model's
        // image URI, or a fixed fallback image URL when that URI is null or empty.
        ArrayList<String> urls = new ArrayList<String>();
        String imgUri = model.getImageUri();
        if (!TextUtils.isEmpty(imgUri)) {
            urls.add(imgUri);
        } else {
            urls.add("http://news.example/assets/web/v2.0/img/app2.png");
        }

        QQManager.getInstance(activity).shareToQzoneWithNetWorkImages(activity,
                model.getTitle(), model.getDescription(), model.getShareUrl(), urls);
    }

    /**
     * Type 0 downloads the URI and saves it to a file before sharing text with that file, type 1
     * treats the URI as a local file, and any other type shares the text alone.
     */
    private void shareByImageType(final ShareModel model) {
        final int imageType = model.getImageType();
        final String imageUri = model.getImageUri();
        switch (imageType) {
            case 0:
                activity.showLoading(R.string.prepare_image, true);

                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            bitmap = Glide.with(activity)
                                    .load(imageUri)
                                    .asBitmap()
                                    .into(-1, -1)
                                    .get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        // imageFile is null when the download failed or space is short, and that null is
                        // passed on to shareContent.
                        final File imageFile = bitmap != null && FileUtils.hasMinimumSpace() ? new File(FileUtils.saveBitmap(bitmap)) : null;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoading();
                                com.obneza.news.util.ShareHelper.shareContent(activity, model.getText(), imageFile);
                            }
                        });
                    }
                }.start();
                break;
            case 1:
                // The URI is used directly as a file path, with no download and no check that the
                // file exists.
                com.obneza.news.util.ShareHelper.shareContent(activity, model.getText(), new File(imageUri));
                break;
            default:
                com.obneza.news.util.ShareHelper.shareText(activity, model.getText());
                break;
        }
    }


    private void copyText(String text) {
        com.obneza.news.util.ShareHelper.copyText(activity, text);
        // Copying goes through the util class, then a fixed confirmation toast is shown.
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
