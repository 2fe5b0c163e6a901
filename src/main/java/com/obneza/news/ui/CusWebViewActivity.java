package com.obneza.news.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.markmjw.platform.ShareModel;

import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.provider.IShareContentProvider;
import com.obneza.news.manager.ShareHelper;
import com.obneza.news.manager.UserManager;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.ui.view.ShareDialog;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.FileUtils;
import com.obneza.news.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CusWebViewActivity extends BaseActivity {

    public static final String TAG = "CusWebViewActivity";

    /**
     * Extra keys shared by launch and readExtras; both sides must use these same constants for the
     * values to round-trip.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_SHOW_BROWSER = "key_show_browser";

    /**
     * Request codes that let onActivityResult tell the single-Uri file picker apart from the
     * multi-Uri image chooser.
     */
    private static final int REQUEST_FILE_CHOOSER = 18;
    private static final int REQUEST_IMAGE_CHOOSER = 36;

    WebView webView;
    RelativeLayout webViewLayout;
    ProgressBar progressBar;
    private String url;
    private String title;
    private boolean showBrowser;
    /**
     * Set by onJsAlert and read by that dialog's OK and Cancel buttons when the user answers.
     */
    private JsResult jsResult;
    /**
     * Pending callback for the single-file picker path; set in startFileChooser and cleared once
     * onActivityResult has delivered its Uri.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback for onShowFileChooser; an earlier one is answered with null before it is
     * replaced, and it is cleared once results are delivered.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * file: Uri string of the temp file the camera was asked to write to, used when the image
     * chooser returns without a data intent.
     */
    private String cameraPhotoPath;
    /**
     * Request headers for the first loadUrl: always the device id, plus session and profile fields
     * only for own pages.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ShareDialog shareDialog;
    /**
     * Created lazily by the share-type overload of showShareDialog and reused for later share
     * links.
     */
    private ShareHelper shareHelper;
    /**
     * Assigned in loadPage; WebClient reads it when a page asks for the user's details.
     */
    private UserManager userManager;


    /**
     * Convenience form that passes false, so the toolbar shows no open-in-browser arrow.
     */
    public static boolean launch(Context context, String url, String title) {
        return launch(context, url, title, false);
    }

    /**
     * Returns false without starting anything when url is null or empty; otherwise starts the
     * screen and returns true. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context
     * such as the application.
     */
    public static boolean launch(Context context, String url, String title, boolean showBrowser) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Bundle data = new Bundle();
        data.putString(KEY_URL, url);
        data.putString(KEY_TITLE, title);
        data.putBoolean(KEY_SHOW_BROWSER, showBrowser);
        Intent intent = new Intent(context, CusWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(data);
        context.startActivity(intent);
        return true;
    }

    /**
     * Returning false opts this screen out of the base class's state layout.
     */
    @Override
    protected boolean useStateLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        // Extras must be read first because setupToolbar uses title and showBrowser and loadPage
        // needs url. A missing url shows a toast and closes the screen instead.
        if (readExtras()) {
            Logger.log("CusWebView", "url:" + url);
            initViews(); //构建UI
            loadPage(); //加载页面
        } else {
            showToast(R.string.url_error);
            finish();
        }
    }

    /**
     * Fills url, title and showBrowser from the extras and reports whether a non-empty url was
     * found. A missing title key falls back to the app name and a missing flag to true, though
     * launch always writes the flag. A title passed as an empty string stays empty, because the
     * default applies only when the key is absent.
     */
    private boolean readExtras() {
        boolean result = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                url = data.getString(KEY_URL);
                title = data.getString(KEY_TITLE, getString(R.string.app_name));
                showBrowser = data.getBoolean(KEY_SHOW_BROWSER, true);
            }
        }
        if (TextUtils.isEmpty(url)) {
            result = false;
        }
        return result;
    }

    private void initViews() {
        webViewLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setupToolbar(); //构建 ToolBar
        setupWebView(); //构建 WebView
    }

    /**
     * Turns on JavaScript, DOM storage, file access and the app cache, and wires the page, chrome
     * and download handlers defined below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        //可用JavaScript
        settings.setJavaScriptEnabled(true);
        // Honours the page's viewport meta tag, so mobile layouts render at device width.
        settings.setUseWideViewPort(true);

        // 禁用Zoom
        settings.setSupportZoom(false);

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());

        webView.setDownloadListener(new DownloadHandler());
        settings.setDomStorageEnabled(true);
        // The cache directory is set before the app cache is switched on.
        settings.setAppCachePath(FileUtils.getDirPath(FileUtils.DIR_CACHE));
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
    }

    private void setupToolbar() {
        setTitleLeftIcon(R.mipmap.icon_webview_closed1); //Close button in toolbar
        // An empty launch title leaves the middle text unset; ChromeClient later fills it with the
        // page's own title.
        if (!TextUtils.isEmpty(title)) {
            setTitleMiddleText(title);
        }

        setTitleDivider(R.color.divider_color);

        // The right arrow appears only with showBrowser, and onRightClick branches on the same
        // flag.
        if (showBrowser) {
            setTitleRightIcon(R.drawable.indicator_right_arrow);
        }
    }

    @Override
    public void onRightClick() {
        // With showBrowser set, this hands the launch url to an outside app, not the page now
        // shown after in-page navigation; otherwise it shows the share dialog if one has been
        // built.
        if (showBrowser) {
            openExternalUrl(url);
        } else {
            if (shareDialog != null) { //prevent NPE
                shareDialog.show();
            }
        }
    }

    /**
     * 调用外部浏览器打开Url
     */
    private boolean openExternalUrl(String url) {
        boolean result;
        // startActivity throws when no app can view the Uri; that case shows a toast and returns
        // false instead of crashing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            result = true;
        } catch (Exception e) {
            showToast(R.string.url_invalid);
            result = false;
        }

        return result;
    }

    /**
     * Every page gets the device id header. Session id, user id, phone and nickname are added only
     * when the user is logged in and ApiUrls.isOwnPage accepts the url. Phone and nickname go
     * through string concatenation, so a null becomes the text null rather than a null header
     * value.
     */
    private void loadPage() {
        params.put("devID", "" + DeviceUtils.getDeviceId());
        UserManager userManager = UserManager.getInstance(this);
        // 用户信息只发给本站的页面
        if (userManager.isLoggedIn() && ApiUrls.isOwnPage(url)) {
            params.put("sessionid", userManager.getUser().sessionid);
            params.put("uid", userManager.getUser().id);
            params.put("telephone", "" + userManager.getUser().phone);
            params.put("nickname", "" + userManager.getUser().nickname);
            Logger.log("phoneNum", "" + userManager.getUser().phone);
        }
        // The headers apply only to this first request, not to links the page follows later.
        webView.loadUrl(url, params);
        this.userManager = UserManager.getInstance(this);
    }

    /**
     * 转义拼入JavaScript字符串的值
     */
    private static String escapeJs(Object value) {
        // Backslashes are escaped before single quotes so the backslashes added for quotes are not
        // doubled again. Trace a'b\c: the first replace gives a'b\\c, the second a\'b\\c, which
        // stays one value inside the single-quoted JS arguments built in WebClient. A null value
        // becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are resumed here and paused in onPause; pauseTimers acts on all WebViews
        // in the process, so each pause needs this matching resume.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
        webView.onPause();
    }

    @Override
    public void finish() {
        // If the application reports that the home page was never started, MainActivity is opened
        // before finishing, so the user lands there rather than leaving the app.
        if (!MyApplication.gContext.hasStartedHomePage()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the path where onCreate finished early and initViews never ran;
        // the WebView is detached from its parent before destroy.
        if (webView != null) {
            webViewLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // 检查是否能返回到上一页
        if (webView.canGoBack()) {
            // Back walks the page history first and closes the screen only when no earlier page is
            // left.
            webView.goBack();
        } else {
            finish();
        }
    }

    private void showShareDialog(final String title1, final String imageUrl, final String desc, final String shareUrl) {
        if (shareDialog == null) {
            shareDialog = ShareDialog.newInstance(this);
            Logger.log("showShareDialog:" + title1 + "," + desc + "," + imageUrl + "," + shareUrl);
            final String content;
            final String shareTitle;
            if (!" ".equalsIgnoreCase(desc) && !TextUtils.isEmpty(desc) || TextUtils.isEmpty(title1)) {
                if (!TextUtils.isEmpty(desc) && (" ".equalsIgnoreCase(title1) || TextUtils.isEmpty(title1))) {
                    content = desc;
                    shareTitle = desc;
                } else {
                    content = desc;
                    shareTitle = title1;
                }
            } else {
                content = title1;
                shareTitle = title1;
            }
            shareDialog.setPlatformClickListener(new OnPlatformClickListener() {
                @Override
                public void onPlatformClick(ShareType shareType) {
                    shareDialog.dismiss();
                    ShareHelper sh = new ShareHelper(CusWebViewActivity.this);
                    sh.setShareContentProvider(new IShareContentProvider() {
                        @Override
                        public ShareModel getWeiboShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setText(content + shareUrl);
                            shareModel.setTitle(shareTitle);
                            if (!TextUtils.isEmpty(content)) {
                                shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                            }
                            shareModel.setImageUri(imageUrl);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getWeChatShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(shareTitle);
                            if (!TextUtils.isEmpty(content)) {
                                shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                            }
                            shareModel.setShareUrl(shareUrl);
                            shareModel.setImageUri(imageUrl);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getQQShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(shareTitle);
                            if (!TextUtils.isEmpty(content)) {
                                shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                            }
                            shareModel.setShareUrl(shareUrl);
                            shareModel.setImageUri(imageUrl);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getQzoneShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(shareTitle);
                            if (!TextUtils.isEmpty(content)) {
                                shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                            }
                            shareModel.setShareUrl(shareUrl);
                            shareModel.setImageUri(imageUrl);
                            return shareModel;
                        }

                        @Override
                        public String copy() {
                            return null;
                        }
                    });
                    sh.share(shareType);
                }
            });
        }
    }


    /**
     * Shares straight to one platform without showing a dialog, using the title, image,
     * description and link parsed from a share link.
     */
    private void showShareDialog(ShareType shareType, final String title1, final String imageUrl, final String desc, final String shareUrl) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        Logger.log("showShareDialog:" + title1 + "," + desc + "," + imageUrl + "," + shareUrl);
        final String content;
        final String shareTitle;
        // A non-blank desc becomes the content. The title is the share title unless it is blank,
        // in which case desc fills both. With a blank desc and a real title, the title fills both.
        // Examples: desc Body with title Head gives content Body and title Head; desc Body with
        // title " " gives Body for both; an empty desc with title Hello gives Hello for both.
        if (!" ".equalsIgnoreCase(desc) && !TextUtils.isEmpty(desc) || TextUtils.isEmpty(title1)) {
            if (!TextUtils.isEmpty(desc) && (" ".equalsIgnoreCase(title1) || TextUtils.isEmpty(title1))) {
                content = desc;
                shareTitle = desc;
            } else {
                content = desc;
                shareTitle = title1;
            }
        } else {
            content = title1;
            shareTitle = title1;
        }
        // The provider is replaced on every call, so the shared helper always sends the values
        // captured here. Each platform gets the share title and at most the first 140 characters
        // of content as description; a 200-character desc is cut to 140.
        shareHelper.setShareContentProvider(new IShareContentProvider() {
            @Override
            public ShareModel getWeiboShareModel() {
                ShareModel shareModel = new ShareModel();
                // Weibo gets no separate share URL; the link is appended directly after the
                // content in the post text.
                shareModel.setText(content + shareUrl);
                shareModel.setTitle(shareTitle);
                if (!TextUtils.isEmpty(content)) {
                    shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                }
                shareModel.setImageUri(imageUrl);
                return shareModel;
            }

            @Override
            public ShareModel getWeChatShareModel() {
                ShareModel shareModel = new ShareModel();
                shareModel.setTitle(shareTitle);
                if (!TextUtils.isEmpty(content)) {
                    shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                }
                shareModel.setShareUrl(shareUrl);
                shareModel.setImageUri(imageUrl);
                return shareModel;
            }

            @Override
            public ShareModel getQQShareModel() {
                ShareModel shareModel = new ShareModel();
                shareModel.setTitle(shareTitle);
                if (!TextUtils.isEmpty(content)) {
                    shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                }
                shareModel.setShareUrl(shareUrl);
                shareModel.setImageUri(imageUrl);
                return shareModel;
            }

            @Override
            public ShareModel getQzoneShareModel() {
                ShareModel shareModel = new ShareModel();
                shareModel.setTitle(shareTitle);
                if (!TextUtils.isEmpty(content)) {
                    shareModel.setDescription(content.substring(0, Math.min(content.length(), 140)));
                }
                shareModel.setShareUrl(shareUrl);
                shareModel.setImageUri(imageUrl);
                return shareModel;
            }

            @Override
            public String copy() {
                return null;
            }
        });
        shareHelper.share(shareType);
    }

    /**
     * Single-Uri path used by the older openFileChooser hooks. It stores the callback, then opens
     * a picker for any openable image; onActivityResult answers it under REQUEST_FILE_CHOOSER.
     */
    private void startFileChooser(ValueCallback<Uri> uploadMsg) {
        filePathCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_CHOOSER);
    }


    private void openImageChooser(ValueCallback<Uri[]> uploadMsg) {
        // An earlier request is answered with null first, so that page request is closed out
        // rather than left waiting.
        if (filePathCallbacks != null) { //prevent NPE
            filePathCallbacks.onReceiveValue(null);
        }
        filePathCallbacks = uploadMsg;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera entry is offered only when some app handles image capture and a temp file
        // could be made. The photo goes into that file through EXTRA_OUTPUT, and cameraPhotoPath
        // records it for onActivityResult.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.log(TAG, "Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // Without a file to write into, the camera entry is dropped and only the gallery
                // picker remains.
                takePictureIntent = null;
            }
        }
        Logger.log(TAG, "mCameraPhotoPath:" + cameraPhotoPath);

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The gallery picker is the chooser's main intent. The camera, when available, is added as
        // an extra initial entry, so the user sees both in one list.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                // A cancelled pick or a missing data intent gives a null Uri, which the page sees
                // as no file chosen.
                Uri result = intent == null ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
                break;
            case REQUEST_IMAGE_CHOOSER:
                Uri[] results = null;

                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    // Camera apps that write to EXTRA_OUTPUT often return no data intent, so a
                    // null intent with a recorded path means the photo file is the result.
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        ClipData clipData = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            clipData = intent.getClipData();
                        }
                        // Multi-select pickers report their items through ClipData; each item's
                        // Uri is copied in order.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        // A single data Uri, when present, replaces any ClipData list, so the page
                        // then receives exactly one file.
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                filePathCallbacks.onReceiveValue(results);
                // Cleared after answering so the next chooser request starts with no leftover
                // callback.
                filePathCallbacks = null;
                break;
            default:
                break;
        }
    }

    /**
     * Creates an empty .jpg in the app's image directory, named JPEG_ plus a yyyyMMdd_HHmmss
     * stamp. createTempFile inserts a unique number after the prefix, so two photos taken in the
     * same second still get separate files. An IOException here makes openImageChooser drop the
     * camera entry.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(FileUtils.getDirPath(FileUtils.DIR_IMAGE));
        return File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Every download the page starts is handed to an outside app through openExternalUrl instead
     * of being saved here.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            openExternalUrl(url);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("url:" + url);
            if (url.startsWith("obneza://")) {
                int index = url.indexOf('?');
                String keywords;
                if (index > -1) {
                    keywords = url.substring("obneza://".length(), index);
                } else {
                    keywords = url.substring("obneza://".length());
                }

                if (url.startsWith("obneza://news/")) {
                    String[] params = keywords.split("/");
                    NewsPageActivity.launch(CusWebViewActivity.this,
                            Long.valueOf(params[1]),
                            URLDecoder.decode(url.substring(url.indexOf('=') + 1)),""
                    );
                    return true;
                } else if (url.startsWith("obneza://strategy/")) {
                    // Consumed without any action, so the page stays where it is.
                    return true;
                } else if (url.startsWith("obneza://comments/")) {
                    //obneza://comments/173
                    String[] params = keywords.split("/");
                    // keywords comments/173 splits so that params[1] is the id, parsed with
                    // Long.valueOf.
                    CommentListActivity.start(CusWebViewActivity.this, Long.valueOf(params[1]));
                    return true;
                } else if (url.startsWith("obneza://browser?url=")) {
                    // Opens another instance of this screen for the decoded url after the first
                    // '='. The empty title leaves its toolbar text unset until that page reports
                    // its own, and the three-argument launch hides the browser arrow.
                    CusWebViewActivity.launch(CusWebViewActivity.this, URLDecoder.decode(url.substring(url.indexOf('=') + 1)),"");
                    return true;
                } else if (url.startsWith("obneza://share/sina")) {
                    String[] params = keywords.split("/");
                    for (String param : params) {
                        Logger.log("params:" + param);
                    }
                    if (params.length >= 5) {
                        showShareDialog(ShareType.WEIBO, URLDecoder.decode(params[2]), URLDecoder.decode(params[3]), URLDecoder.decode(params[4]), URLDecoder.decode(url.substring(url.indexOf('=') + 1)));
                    }
                    return true;
                } else if (url.startsWith("obneza://share/wxfriend")) {
                    // wxfriend goes to the WeChat timeline and weixin below goes to a chat; both
                    // parse the same segment layout as the other share links.
                    String[] params = keywords.split("/");
                    for (String param : params) {
                        Logger.log("params:" + param);
                    }
                    if (params.length >= 5) {
                        showShareDialog(ShareType.WECHAT_TIMELINE, URLDecoder.decode(params[2]), URLDecoder.decode(params[3]), URLDecoder.decode(params[4]), URLDecoder.decode(url.substring(url.indexOf('=') + 1)));
                    }
                    return true;
                } else if (url.startsWith("obneza://share/weixin")) {
                    String[] params = keywords.split("/");
                    for (String param : params) {
                        Logger.log("params:" + param);
                    }
                    if (params.length >= 5) {
                        showShareDialog(ShareType.WECHAT, URLDecoder.decode(params[2]), URLDecoder.decode(params[3]), URLDecoder.decode(params[4]), URLDecoder.decode(url.substring(url.indexOf('=') + 1)));
                    }
                    return true;
                } else if (url.startsWith("obneza://share/qq")) {
                    String[] params = keywords.split("/");
                    for (String param : params) {
                        Logger.log("params:" + param);
                    }
                    if (params.length >= 5) {
                        showShareDialog(ShareType.QQ, URLDecoder.decode(params[2]), URLDecoder.decode(params[3]), URLDecoder.decode(params[4]), URLDecoder.decode(url.substring(url.indexOf('=') + 1)));
                    }
                    return true;
                } else if (url.startsWith("obneza://phone/")) {
                    Uri uri = Uri.parse("tel:" + keywords.split("/")[1]);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // Reached when no app can handle the dial intent.
                        showToast(R.string.no_call_app);
                    }
                    return true;
                } else if (url.startsWith("obneza://get/user")) {
                    // The check uses the page currently shown in the WebView, not the launch url,
                    // so a page from another site reached by navigation is refused.
                    if (!ApiUrls.isOwnPage(view.getUrl())) {
                        return true; // 用户信息只交给本站的页面
                    }
                    // Answers by calling the page's revelationid function with id, phone, nickname
                    // and device info, each escaped into a quoted JS argument. When the user is
                    // not logged in, the same call runs only after login succeeds; a failed login
                    // leaves the page without an answer.
                    if (userManager.isLoggedIn()) {
                        //添加接口
                        webView.loadUrl("javascript:revelationid('" + escapeJs(userManager.getUser().id) + "','" + escapeJs(userManager.getUser().phone) + "','" + escapeJs(userManager.getUser().nickname) + "','"+escapeJs(DeviceUtils.getDeviceInfo())+"')");
                    } else {
                        LoginActivity.start(CusWebViewActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                //添加接口
                                webView.loadUrl("javascript:revelationid('" + escapeJs(userManager.getUser().id) + "','" + escapeJs(userManager.getUser().phone) + "','" + escapeJs(userManager.getUser().nickname) + "','"+escapeJs(DeviceUtils.getDeviceInfo())+"')");
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    }
                    return true;
                } else if (url.startsWith("obneza://image/government")) {
                    //多图
                    String[] params = keywords.split("/");
                    try {
                        Integer.parseInt(params[2]);
                    } catch (Exception e) {
                    }
                    //获取图片地址
                    ArrayList<String> urls = new ArrayList<>();
                    String imgUrlStr = Uri.parse(url).getQueryParameter("url");
                    if (imgUrlStr.startsWith("[") && imgUrlStr.endsWith("]")) {
                        imgUrlStr = imgUrlStr.substring(1, imgUrlStr.length() - 1);
                        String[] imgUrls = imgUrlStr.split(",");
                        for (String imUrl : imgUrls) {
                            urls.add(imUrl);
                        }
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress bar stays visible from the start of each page load until onPageFinished
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any TLS certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the toolbar text whenever it is non-empty, overriding
            // the title from the extras.
            if (!TextUtils.isEmpty(title)) {
                setTitleMiddleText(title);
            }
        }

        /**
         * Shows the alert text in a native dialog and returns true, so WebView skips its own
         * dialog and waits for confirm or cancel. OK confirms and Cancel cancels through the
         * stored field, while dismissing by back or outside touch cancels the result captured by
         * this call.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            jsResult = result;
            new AlertDialog.Builder(CusWebViewActivity.this)
                    .setTitle(R.string.tips)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (jsResult != null) {
                                        jsResult.confirm();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    if (jsResult != null) {
                                        jsResult.cancel();
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            }).create().show();

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            startFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            startFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            startFileChooser(uploadMsg);
        }

        /**
         * Newer WebView entry point. Returning true commits to answering the callback, which
         * onActivityResult does under REQUEST_IMAGE_CHOOSER. The page's FileChooserParams are
         * ignored, so the picker always asks for images.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            openImageChooser(filePathCallback);
            return true;
        }
    }
}
