/*
 * Shares article content through the system chooser, the clipboard, or SDK managers for WeChat,
 * Weibo, QQ and Qzone. The permission-wrapped entry points ask for external-storage write access
 * through PermissionHelper, and only after it is granted do they go on to the share dialog or the
 * direct platform path. showShareDialog hands a content provider to the manager package's
 * ShareHelper, while shareToPlatform builds a ShareModel itself and routes it by an integer type
 * to a per-platform sender. The Weibo and WeChat senders fetch the image with Glide on a
 * background thread and post the SDK call back to the UI thread. Each path that reaches an SDK
 * casts the context, so callers must pass an Activity, and for the dialog, Weibo and WeChat paths
 * a BaseActivity.
 */
package com.obneza.news.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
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
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.ui.view.ShareDialog;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ShareHelper {
    /**
     * Opens the system chooser with the text and, when a readable file is given, attaches it as an
     * image stream.
     */
    public static void shareContent(Context context, String content, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (file != null && file.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.share_to)));
    }

    public static void shareText(Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.share_to)));
    }

    /**
     * content must not be null, since it is trimmed before it reaches the clipboard; " abc \n" is
     * copied as "abc".
     */
    public static void copyText(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setText(content.trim());
    }


    /**
     * Shows the share dialog only after WRITE_EXTERNAL_STORAGE is granted; the grant callback may
     * arrive later, after the system prompt.
     */
    public static void shareDialogWithPermission(Context context, String title, String description, String url, String imageUri) {
        PermissionHelper.requestPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                showShareDialog(context, title, description, url, imageUri);
            }

            // A denial ends the flow with no dialog and no message.
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continuing the token lets the system prompt appear without a custom rationale
                // screen in between.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The context must be a BaseActivity, because the chosen platform's manager.ShareHelper is built
     * from it.
     */
    public static void showShareDialog(final Context context, final String title, final String description, final String url, final String imageUri) {
        // The click listener must be attached before show so that the first platform tap is
        // handled.
        final ShareDialog dialog = ShareDialog.newInstance(context);
        dialog.setPlatformClickListener(new OnPlatformClickListener() {
            @Override
            public void onPlatformClick(ShareType shareType) {
                // The dialog closes on any platform choice, before the share begins.
                dialog.dismiss();
                com.obneza.news.manager.ShareHelper shareManager = new com.obneza.news.manager.ShareHelper((BaseActivity) context);
                // The manager asks this provider for the model of whichever platform shareType
                // selects, and each getter builds a fresh ShareModel from the captured arguments.
                shareManager.setShareContentProvider(new IShareContentProvider() {
                    @Override
                    public ShareModel getWeiboShareModel() {
                        ShareModel shareModel = new ShareModel();
                        // Weibo gets the title and URL joined with no separator as its text, for
                        // example "News" + "/a/1" gives "News/a/1", and no separate share URL is
                        // set.
                        shareModel.setText(title + url);
                        shareModel.setTitle(title);
                        if (!TextUtils.isEmpty(description)) {
                            // Descriptions are cut to their first 140 chars, so a 300-char
                            // description keeps 140 and an 80-char one is kept whole; a null or
                            // empty description leaves the field unset.
                            shareModel.setDescription(description.substring(0, Math.min(description.length(), 140)));
                        }
                        shareModel.setImageUri(imageUri);
                        return shareModel;
                    }

                    @Override
                    public ShareModel getWeChatShareModel() {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setTitle(title);
                        if (!TextUtils.isEmpty(description)) {
                            shareModel.setDescription(description.substring(0, Math.min(description.length(), 140)));
                        }
                        // The WeChat, QQ and Qzone models carry the URL as a separate share URL
                        // rather than inside the text.
                        shareModel.setShareUrl(url);
                        shareModel.setImageUri(imageUri);
                        return shareModel;
                    }

                    @Override
                    public ShareModel getQQShareModel() {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setTitle(title);
                        if (!TextUtils.isEmpty(description)) {
                            shareModel.setDescription(description.substring(0, Math.min(description.length(), 140)));
                        }
                        shareModel.setShareUrl(url);
                        shareModel.setImageUri(imageUri);
                        return shareModel;
                    }

                    @Override
                    public ShareModel getQzoneShareModel() {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setTitle(title);
                        if (!TextUtils.isEmpty(description)) {
                            shareModel.setDescription(description.substring(0, Math.min(description.length(), 140)));
                        }
                        shareModel.setShareUrl(url);
                        shareModel.setImageUri(imageUri);
                        return shareModel;
                    }

                    @Override
                    public String copy() {
                        // The copy action puts only the URL on the clipboard, not the title.
                        return url;
                    }
                });
                // share must run after setShareContentProvider, because the manager builds its
                // model from the provider.
                shareManager.share(shareType);

            }
        });
        dialog.show();
    }

    /**
     * Works like shareDialogWithPermission, but skips the dialog; imageUri is passed before url to
     * match the parameter order of shareToPlatform.
     */
    public static void shareToPlatformWithPermission(Context context, String title, String description, String url, String imageUri, int type) {
        PermissionHelper.requestPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                shareToPlatform(context, title, description, imageUri, url, type);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * type 1 is WeChat timeline, 2 WeChat friend, 3 Weibo, 4 Qzone and 5 QQ; any other value does
     * nothing.
     */
    public static void shareToPlatform(final Context context, String title, String description, String imageUrl, String url, int type) {
        switch (type) {
            case 1://WECHAT_TIMELINE
                ShareModel timeLine = new ShareModel();
                timeLine.setTitle(title);
                if (!TextUtils.isEmpty(description)) {
                    timeLine.setDescription(description.substring(0, Math.min(description.length(), 140)));
                }
                timeLine.setShareUrl(url);
                timeLine.setImageUri(imageUrl);
                // The WeChat sender uses its own codes: 1 here means timeline, while case 2 below
                // passes 0 for friend.
                shareToWechat(context, timeLine, 1);
                break;
            case 2://WECHAT_FRIEND
                ShareModel friend = new ShareModel();
                friend.setTitle(title);
                if (!TextUtils.isEmpty(description)) {
                    friend.setDescription(description.substring(0, Math.min(description.length(), 140)));
                }
                friend.setShareUrl(url);
                friend.setImageUri(imageUrl);
                shareToWechat(context, friend, 0);
                break;
            case 3://WEIBO
                ShareModel weibo = new ShareModel();
                weibo.setTitle(title);
                if (!TextUtils.isEmpty(description)) {
                    weibo.setDescription(description.substring(0, Math.min(description.length(), 140)));
                }
                weibo.setShareUrl(url);
                weibo.setImageUri(imageUrl);
                // Unlike the dialog path, this Weibo model sets no text; the URL goes into the
                // share URL field instead.
                shareToWeibo(context, weibo);
                break;
            case 4://QQ_ZONE
                ShareModel qzone = new ShareModel();
                qzone.setTitle(title);
                if (!TextUtils.isEmpty(description)) {
                    qzone.setDescription(description.substring(0, Math.min(description.length(), 140)));
                }
                qzone.setShareUrl(url);
                qzone.setImageUri(imageUrl);
                shareToQzone(context, qzone);
                break;
            case 5://QQ
                ShareModel qq = new ShareModel();
                qq.setTitle(title);
                if (!TextUtils.isEmpty(description)) {
                    qq.setDescription(description.substring(0, Math.min(description.length(), 140)));
                }
                qq.setShareUrl(url);
                qq.setImageUri(imageUrl);
                shareToQQ(context, qq);
                break;
        }
    }

    private static void shareToQQ(final Context context, final ShareModel model) {
        // When QQ is not installed, a toast is shown and nothing is shared.
        if (!QQManager.isInstalled(context)) {
            Toast.makeText(context, R.string.un_install_qq, Toast.LENGTH_SHORT).show();
        } else {
            QQManager manager = QQManager.getInstance(context);
            // Image type 1 shares only the image URI; any other type sends title, description, URL
            // and image as a network-image share.
            switch (model.getImageType()) {
                case 1:
                    manager.shareToQQWithImage((Activity) context, model.getImageUri());
                    break;
                default:
                    manager.shareToQQWithNetworkImage((Activity) context, model.getTitle(), model.getDescription(), model.getShareUrl(), model.getImageUri());
                    break;
            }
        }
    }

    private static void shareToQzone(final Context context, final ShareModel model) {
        if (!QQManager.isInstalled(context)) {
            Toast.makeText(context, R.string.un_install_qq, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            String imageUrl = model.getImageUri();
            // Qzone takes a list of image URLs, so an empty or null image falls back to a fixed
            // default image address, and the list always holds exactly one entry.
            if (!TextUtils.isEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            } else {
                imageUrls.add("http://api.example/assets/web/v2.0/img/app2.png");
            }
            QQManager.getInstance(context).shareToQzoneWithNetWorkImages(
                    (Activity) context,
                    model.getTitle(), model.getDescription(), model.getShareUrl(),
                    imageUrls);
        }
    }

    private static void shareToWeibo(final Context context, final ShareModel model) {
        // Installation is checked by the Weibo package name through DeviceUtils, rather than
        // through the SDK manager.
        if (!DeviceUtils.isAppInstalled(context, "com.sina.weibo")) {
            Toast.makeText(context, R.string.un_install_weibo, Toast.LENGTH_SHORT).show();
        } else {
            // The URL is captured before the loading indicator appears, because the worker thread
            // may overwrite the model's image URI.
            final String imageUrl = model.getImageUri();
            ((BaseActivity) context).showLoading(R.string.prepare_image, true);
            // Glide's get() blocks until the bitmap is loaded, so the fetch runs on a new thread
            // instead of the UI thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(context).load(imageUrl).asBitmap().into(-1, -1).get();
                        model.setThumbnail(bitmap);
                        File imageFile = null;
                        // The bitmap is written to a file only when it loaded and FileUtils
                        // reports enough space; the model's image URI then becomes that local
                        // path, and otherwise it keeps the original URL.
                        if (bitmap != null && FileUtils.hasMinimumSpace()) {
                            imageFile = new File(FileUtils.saveBitmap(bitmap));
                        }
                        if (imageFile != null) {
                            model.setImageUri(imageFile.getAbsolutePath());
                        }
                    } catch (InterruptedException e) {
                        // After an interruption or a failed load, the trace is printed and the
                        // send still goes ahead with whatever the model holds.
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK send and the dismissal of the loading indicator run on the
                            // UI thread, in that order.
                            WeiboManager.getInstance(context).sendMessage((Activity) context, model);
                            ((BaseActivity) context).dismissLoading();
                        }
                    });
                }
            }.start();
        }
    }

    private static void shareToWechat(final Context context, final ShareModel model, final int type) {
        // Checks run in order: installation first, then API support, which is checked only for the
        // timeline (type 1).
        if (!WechatManager.getInstance(context).isInstalled()) {
            Toast.makeText(context, R.string.un_install_wechat, Toast.LENGTH_SHORT).show();
        } else if ((1 == type) && !WechatManager.getInstance(context).isSupported()) {
            Toast.makeText(context, R.string.un_support_wechat_api, Toast.LENGTH_SHORT).show();
        } else {
            final String imageUrl = model.getImageUri();
            ((BaseActivity) context).showLoading(R.string.prepare_image, true);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Only the thumbnail is set here; the image URI is not replaced with a
                        // local file as it is in the Weibo path.
                        Bitmap bitmap = Glide.with(context).load(imageUrl).asBitmap().into(-1, -1).get();
                        model.setThumbnail(bitmap);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // zoomOut runs after the try block, so it receives the model's thumbnail
                    // whether or not the load succeeded.
                    Bitmap newBitmap = WechatManager.getInstance(context).zoomOut(model.getThumbnail());
                    model.setThumbnail(newBitmap);
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0 sends to a friend and 1 to the timeline; any other value sends
                            // nothing but still dismisses the loading indicator.
                            if (type == 0) {
                                shareToWechatFriend(context, model);
                            } else if (1 == type) {
                                shareToWechatTimeline(context, model);
                            }
                            ((BaseActivity) context).dismissLoading();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Friend and timeline shares pass the thumbnail bitmap prepared in shareToWechat, not the
     * image URI.
     */
    private static void shareToWechatFriend(final Context context, final ShareModel model) {
        WechatManager.getInstance(context).
                sendFriend(model.getTitle(), model.getDescription(),
                        model.getShareUrl(), model.getThumbnail());
    }

    /**
     * Takes the same arguments as shareToWechatFriend but calls sendTimeLine; shareToWechat
     * reaches it only after the API support check.
     */
    private static void shareToWechatTimeline(final Context context, final ShareModel model) {
        WechatManager.getInstance(context).
                sendTimeLine(model.getTitle(), model.getDescription(),
                        model.getShareUrl(), model.getThumbnail());
    }
}
