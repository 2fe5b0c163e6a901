package com.obneza.news.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.markmjw.platform.ShareModel;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.detail.QuestionDetail;
import com.obneza.news.data.modle.provider.IShareContentProvider;
import com.obneza.news.event.AddCollectEvent;
import com.obneza.news.event.AddQuestionEvent;
import com.obneza.news.event.DelCollectEvent;
import com.obneza.news.manager.CollectManager;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.ShareHelper;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.ui.view.CommentDialog;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.ui.view.ShareDialog;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.FileUtils;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.StatusBarUtil;
import com.obneza.news.util.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class QuestionPageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys written by start(); initIntentArgs reads back the cid, URL and show-title keys.
     */
    public static final String EXTRA_NEWS_CID = "key_news_cid";
    public static final String EXTRA_NEWS_URL = "key_news_url";
    public static final String EXTRA_NEWS_TITLE = "key_news_title";
    public static final String EXTRA_IS_SHOW_TITLE = "key_is_show_title";
    public static final String EXTRA_COMMENT_TYPE = "key_comment_type";

    RelativeLayout webViewLayout;
    WebView webView;
    View loadProgressLayout;
    ImageView collectButton;
    ImageView shareButton;
    TextView commentButton;
    SwipeRefreshLayout swipeLayout;

    /**
     * Sent as "cid" in the detail request, and used as the topic id for comment dialogs opened
     * from page links.
     */
    private long newsCid;
    private String newsUrl;
    /**
     * Null until a detail response succeeds. The comment, share and collect actions return without
     * effect while it is null.
     */
    private QuestionDetail questionDetail;

    /**
     * Two halves of the loading state: dataLoaded covers the detail request and pageFinished
     * covers the WebView load. hideLoadingIfReady acts only when both are true.
     */
    private boolean dataLoaded;
    private boolean pageFinished;

    /**
     * Created once in shareToPlatform and then reused. Its content provider reads questionDetail
     * when a share happens, not when the provider is built.
     */
    private ShareHelper shareManager;
    private UserManager userManager;
    private CommentDialog commentDialog;
    /**
     * Shared across loads. loadUrlWithHeaders clears and refills it on each call.
     */
    private HashMap<String, String> extraHeaders = new HashMap<>();
    private boolean showTitle = true;
    private CollectManager collectManager;
    private ShareDialog shareDialog;

    /**
     * All of these overloads end in the six-argument version, with comment type 0 and showTitle
     * true as the defaults.
     */
    public static void start(Context c, long cid, String newsUrl, String title) {
        start(c, cid, newsUrl, title, 0);
    }

    public static void start(Context c, long cid, String newsUrl, String title, int type) {
        start(c, cid, newsUrl, title, type, true);
    }

    public static void start(Context c, long cid, String newsUrl, String title, boolean showTitle) {
        start(c, cid, newsUrl, title, 0, showTitle);
    }

    public static void start(Context c, long cid, String newsUrl, String title, int commentType, boolean showTitle) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_NEWS_CID, cid);
        b.putString(EXTRA_NEWS_URL, newsUrl);
        b.putString(EXTRA_NEWS_TITLE, title);
        b.putBoolean(EXTRA_IS_SHOW_TITLE, showTitle);
        Intent i = new Intent(c, QuestionPageActivity.class);
        // NEW_TASK lets start() be called with a non-Activity context, such as an application
        // context, without startActivity throwing.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(b);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_page);

        webViewLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
        webView = (WebView) findViewById(R.id.web_view);
        loadProgressLayout = findViewById(R.id.load_progress_layout);
        collectButton = (ImageView) findViewById(R.id.iv_collect);
        commentButton = (TextView) findViewById(R.id.tv_comment);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        // From Marshmallow on, the light-status-bar flag gives dark icons on a light bar. Older
        // versions lack that flag, so the bar is painted black to keep the light icons readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, android.graphics.Color.BLACK);
        }

        // Without a usable URL there is nothing to show. The activity closes before any views,
        // requests or event registration are set up.
        if (!initIntentArgs()) {
            finish();
            return;
        }

        userManager = UserManager.getInstance(this);

        // setupViews must run before loadPage: the WebView client has to be installed before the
        // first load so that onPageStarted and onPageFinished can track pageFinished.
        setupViews();
        loadPage();
        requestDetail();

        // Registered last, after the views the onEvent handlers touch have been bound.
        EventHub.register(this);
    }

    /**
     * Reads the extras and rewrites the URL's "fontsize" parameter from the stored font setting.
     * Returns false, after a toast, when the URL is missing or empty. A missing bundle leaves
     * newsCid at 0 and the URL null, which ends in that false branch.
     */
    private boolean initIntentArgs() {
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                newsCid = b.getLong(EXTRA_NEWS_CID);
                newsUrl = b.getString(EXTRA_NEWS_URL);
                showTitle = b.getBoolean(EXTRA_IS_SHOW_TITLE);
            }
        }
        if (!TextUtils.isEmpty(newsUrl)) {
            //网页字号
            int fontSizePos = AppHelper.getInstance().getInt("page_setting_font", 1);
            // The stored setting is offset by one before it goes into the URL. Example: the
            // default 1 gives fontsize=2, and a stored 0 gives fontsize=1.
            fontSizePos = fontSizePos + 1;
            newsUrl = StringUtils.replaceUrlParam(newsUrl, "fontsize", fontSizePos + "");
            Logger.log("url:" + newsUrl);
        } else {
            showToast(R.string.url_error);
            return false;
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("问答");
        setTitleDivider(R.color.divider_color);

        setupSwipeRefresh();
        setupWebView();
        setupClickListeners();
    }

    /**
     * The layout may lack the swipe view, so every use of swipeLayout is null-checked.
     * Pull-to-refresh calls onRefresh.
     */
    private void setupSwipeRefresh() {
        if (null != swipeLayout) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    private void setupWebView() {
        // The cookie sync for newsUrl runs here, before loadPage starts the first request.
        UserManager.getInstance(this).syncCookies(newsUrl);

        WebSettings ws = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources. The setting
            // exists only from Lollipop on, hence the version check.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setUseWideViewPort(true);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Downloads are not handled in-app; FileDownloadListener hands the URL to an external app.
        webView.setDownloadListener(new FileDownloadListener());
        ws.setDomStorageEnabled(true);
        ws.setAppCachePath(FileUtils.getDirPath(FileUtils.DIR_CACHE));
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
    }

    /**
     * Comment and collect both require a logged-in user. If no one is logged in, LoginActivity is
     * started with a callback that runs the same action after login succeeds; a failed login does
     * nothing. Share has no login gate.
     */
    private void setupClickListeners() {
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userManager == null) {
                    userManager = UserManager.getInstance(QuestionPageActivity.this);
                }

                if (userManager.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    LoginActivity.start(QuestionPageActivity.this, new LoginDialog.LoginStatusListener() {
                        @Override
                        public void onLoginSuccess(Context context) {
                            showCommentDialog();
                        }

                        @Override
                        public void onLoginFailed() {

                        }
                    });
                }
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userManager == null) {
                    userManager = UserManager.getInstance(QuestionPageActivity.this);
                }

                if (userManager.isLoggedIn()) {
                    toggleCollect();
                } else {
                    LoginActivity.start(QuestionPageActivity.this, new LoginDialog.LoginStatusListener() {
                        @Override
                        public void onLoginSuccess(Context context) {
                            toggleCollect();
                        }

                        @Override
                        public void onLoginFailed() {

                        }
                    });
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    /**
     * Does nothing until the detail has loaded. The dialog is built once and reused, and it is
     * given the question id and the expert id from the detail.
     */
    private void showCommentDialog() {
        if (questionDetail == null) {
            return;
        }
        if (commentDialog == null) {
            commentDialog = CommentDialog.newInstance(this);
        }
        commentDialog.showForTopic(questionDetail.id, questionDetail.extend.expert_id, 2);
        commentDialog.show();
    }

    /**
     * 打开外部链接
     */
    private boolean openExternalUrl(String link) {

        // A URL no app can handle makes startActivity throw. The exception is caught and shown as
        // a toast, and the method returns false; the one caller ignores the result.
        try {
            Uri uri = Uri.parse(link);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(it);
            return true;
        } catch (Exception e) {
            showToast(R.string.url_invalid);
        }
        return false;
    }

    private void loadPage() {
        loadUrlWithHeaders(newsUrl);
    }

    /**
     * Headers are rebuilt on every load. Clearing the map first ensures user headers from an
     * earlier own-page load are never sent to a page that fails the isOwnPage check. The load is
     * posted as a task on TaskRunner rather than run inline.
     */
    private void loadUrlWithHeaders(final String url) {
        new com.common.util.handler.TaskRunner().post(new Runnable() {
            @Override
            public void run() {
                extraHeaders.clear();
                extraHeaders.put("devID", "" + DeviceUtils.getDeviceId());
                UserManager um = UserManager.getInstance(QuestionPageActivity.this);
                // 用户信息只发给本站的页面
                if (um.isLoggedIn() && ApiUrls.isOwnPage(url)) {
                    // The session id, user id, phone and nickname go only to URLs that
                    // ApiUrls.isOwnPage accepts. Every other URL gets only the devID header.
                    extraHeaders.put("sessionid", um.getUser().sessionid);
                    extraHeaders.put("uid", um.getUser().id);
                    extraHeaders.put("telephone", "" + um.getUser().phone);
                    extraHeaders.put("nickname", "" + um.getUser().nickname);
                    Logger.log("phoneNum", "" + um.getUser().phone);
                }
                // The extra headers are attached to the request for this URL only.
                webView.loadUrl(url, extraHeaders);
            }
        });
    }

    /**
     * An is_faved value of 1 shows the pressed icon; any other value shows the normal one. With no
     * detail, all three action buttons are disabled instead.
     */
    private void updateCollectIcon() {
        if (questionDetail != null) {
            if (questionDetail.is_faved == 1) {
                collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_pressed));
            } else {
                collectButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_nomal));
            }
        } else {
            collectButton.setEnabled(false);
            shareButton.setEnabled(false);
            commentButton.setEnabled(false);
        }
    }

    /**
     * Returns early with a toast when there is no network, leaving both flags as they were.
     * Otherwise it resets dataLoaded, so the spinner waits for this new response, and POSTs the
     * cid.
     */
    private void requestDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
            return;
        }
        if (null != swipeLayout) {
            swipeLayout.setRefreshing(true);
        }

        dataLoaded = false;

        final Map<String, String> params = new HashMap<>();
        params.put("cid", "" + newsCid);
        HttpGsonRequest<QuestionDetail> request = new HttpGsonRequest<QuestionDetail>(Request.Method.POST, ApiUrls.PROBLEM_DETAIL_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                // The signing headers are computed at send time from the same params map that
                // getParams returns, so the signature matches the body.
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<QuestionDetail> response) {
                // dataLoaded is set before hideLoadingIfReady, so the spinner clears here if the
                // page has already finished. A non-success code is passed to
                // ResultCode.handleResultCode and leaves questionDetail unchanged.
                dataLoaded = true;
                hideLoadingIfReady();
                showContentView();
                ResultCode code = ResultCode.handleResultCode(QuestionPageActivity.this, response.code);
                if (code == ResultCode.SUCCESS) {
                    questionDetail = response.data;
                    Logger.log("" + questionDetail.toString());

                    updateCollectIcon();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // A failed request marks the data as done and shows the error view. questionDetail
                // keeps whatever value an earlier response gave it.
                hideLoadingIfReady();
                dataLoaded = true;
                showErrorView();
            }
        };
        request.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are paused and resumed for the whole process, not just this view, so each
        // pauseTimers in onPause is matched by resumeTimers in onResume.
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
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy(), because destroy is meant for a
        // view that is no longer attached.
        webViewLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();

        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and closes the activity only when there
        // is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled and consumed here as well, with the same rule as onBackPressed, so a
        // hardware back key never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Both halves of the loading state restart: reload triggers onPageStarted, which clears
        // pageFinished, and requestDetail clears dataLoaded. The spinner stays until both finish
        // again.
        webView.reload();
        requestDetail();
    }

    /**
     * Called from both completion paths, so the one that finishes second clears the loading
     * layout. Example: the page finishes first, with pageFinished true and dataLoaded false, and
     * nothing happens; when the detail response arrives, both are true and the layout is hidden.
     */
    private void hideLoadingIfReady() {
        if (pageFinished && dataLoaded) {
            loadProgressLayout.setVisibility(View.GONE);
            if (null != swipeLayout) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    private void showShareDialog() {
        if (questionDetail != null) {
            // Null title and description are replaced with empty strings before any share model is
            // built from them.
            if (questionDetail.desc == null) {
                questionDetail.desc = "";
            }
            if (questionDetail.title == null) {
                questionDetail.title = "";
            }
            if (shareDialog == null) {
                shareDialog = ShareDialog.newInstance(this);
            }
            // The listener is set again each time the dialog is shown. Each platform click
            // dismisses the dialog and shares through a fresh ShareHelper.
            shareDialog.setPlatformClickListener(new OnPlatformClickListener() {
                @Override
                public void onPlatformClick(ShareType type) {
                    shareDialog.dismiss();
                    ShareHelper helper = new ShareHelper(QuestionPageActivity.this);
                    helper.setShareContentProvider(new IShareContentProvider() {

                        @Override
                        public ShareModel getWeiboShareModel() {
                            ShareModel model = new ShareModel();
                            // For Weibo, the text is the title followed directly by the share URL,
                            // with no separator.
                            model.setText(questionDetail.title + questionDetail.share_url);
                            model.setTitle(questionDetail.title);
                            if (!TextUtils.isEmpty(questionDetail.desc)) {
                                // The description is cut to at most 140 characters. Example: a
                                // 200-character description keeps its first 140, and a
                                // 50-character one is kept whole; an empty one sets no
                                // description.
                                model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                            }
                            model.setImageUri(questionDetail.share_image);
                            return model;
                        }

                        @Override
                        public ShareModel getWeChatShareModel() {
                            ShareModel model = new ShareModel();
                            model.setTitle(questionDetail.title);
                            if (!TextUtils.isEmpty(questionDetail.desc)) {
                                model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                            }
                            model.setShareUrl(questionDetail.share_url);
                            model.setImageUri(questionDetail.share_image);
                            return model;
                        }

                        @Override
                        public ShareModel getQQShareModel() {
                            ShareModel model = new ShareModel();
                            model.setTitle(questionDetail.title);
                            if (!TextUtils.isEmpty(questionDetail.desc)) {
                                model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                            }
                            model.setShareUrl(questionDetail.share_url);
                            model.setImageUri(questionDetail.share_image);
                            return model;
                        }

                        @Override
                        public ShareModel getQzoneShareModel() {
                            ShareModel model = new ShareModel();
                            model.setTitle(questionDetail.title);
                            if (!TextUtils.isEmpty(questionDetail.desc)) {
                                model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                            }
                            model.setShareUrl(questionDetail.share_url);
                            model.setImageUri(questionDetail.share_image);
                            return model;
                        }

                        @Override
                        public String copy() {
                            // The copy action puts only the share URL on the clipboard content,
                            // with no title.
                            return questionDetail.share_url;
                        }
                    });
                    helper.share(type);
                }
            });
            shareDialog.show();
        }
    }

    /**
     * Reached from the page's share links rather than from the share dialog. The helper and
     * provider are built on the first call and reused, and the provider reads questionDetail at
     * share time, so details loaded later by a refresh are picked up.
     */
    private void shareToPlatform(final ShareType type) {
        if (questionDetail != null) {
            if (shareManager == null) {
                shareManager = new ShareHelper(this);
                shareManager.setShareContentProvider(new IShareContentProvider() {

                    @Override
                    public ShareModel getWeiboShareModel() {
                        ShareModel model = new ShareModel();
                        // Unlike showShareDialog, the Weibo text here is the description followed
                        // by the share URL.
                        model.setText(questionDetail.desc + questionDetail.share_url);
                        model.setTitle(questionDetail.title);
                        if (!TextUtils.isEmpty(questionDetail.desc)) {
                            model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                        }
                        model.setImageUri(questionDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getWeChatShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(questionDetail.title);
                        if (!TextUtils.isEmpty(questionDetail.desc)) {
                            model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                        }
                        model.setShareUrl(questionDetail.share_url);
                        model.setImageUri(questionDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getQQShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(questionDetail.title);
                        if (!TextUtils.isEmpty(questionDetail.desc)) {
                            model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                        }
                        model.setShareUrl(questionDetail.share_url);
                        model.setImageUri(questionDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getQzoneShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(questionDetail.title);
                        if (!TextUtils.isEmpty(questionDetail.desc)) {
                            model.setDescription(questionDetail.desc.substring(0, Math.min(questionDetail.desc.length(), 140)));
                        }
                        model.setShareUrl(questionDetail.share_url);
                        model.setImageUri(questionDetail.share_image);
                        return model;
                    }

                    @Override
                    public String copy() {
                        return questionDetail.share_url;
                    }
                });
            }
            shareManager.share(type);
        }
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(Object value) {
        // The backslash pass must come first; otherwise it would double the backslashes added for
        // quotes and reopen the string. Example: O'Neil becomes O\'Neil. A null value becomes the
        // text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    private class AppWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("url:" + url);
            if (url.startsWith("obneza://")) {
                final Uri u = Uri.parse(url);
                String path;
                int q = url.indexOf('?');
                if (q > -1) {
                    path = url.substring("obneza://".length(), q);
                } else {
                    path = url.substring("obneza://".length());
                }

                if (url.startsWith("obneza://news/")) {
                    String[] pathSegments = path.split("/");
                    QuestionPageActivity.start(QuestionPageActivity.this, Long.valueOf(pathSegments[1]), URLDecoder.decode(url.substring(url.indexOf('=') + 1)), "");
                    return true;
                } else if (url.startsWith("obneza://image/") || url.startsWith("obneza://video/") || url.startsWith("obneza://comments/") || url.startsWith("obneza://browser?url=")) {
                    // 此处不拦截，交给后续判断
                } else if (url.startsWith("obneza://share/sina")) {
                    shareToPlatform(ShareType.WEIBO);
                    return true;
                } else if (url.startsWith("obneza://share/wxfriend")) {
                    shareToPlatform(ShareType.WECHAT_TIMELINE);
                    return true;
                } else if (url.startsWith("obneza://share/weixin")) {
                    shareToPlatform(ShareType.WECHAT);
                    return true;
                } else if (url.startsWith("obneza://share/qq")) {
                    shareToPlatform(ShareType.QQ);
                    return true;
                } else if (url.startsWith("obneza://phone/")) {
                    // Example: path phone/123 splits into phone and 123, giving tel:123.
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. A device with no dialer gets a toast.
                    Uri uri = Uri.parse("tel:" + path.split("/")[1]);
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        showToast(R.string.no_call_app);
                    }
                    return true;
                }
                if (url.startsWith("obneza://detail/news/comment")) {
                    // 进入评论弹窗
                    String id = "" + CommentManager.NO_REPLY_ID; // 没有评论id时评论问题本身
                    // Example: detail/news/comment/77 splits into four segments, so 77 becomes the
                    // reply target. With three or fewer segments, the question itself is the
                    // target.
                    String[] pathSegments = path.split("/");
                    if (pathSegments.length > 3) {
                        id = pathSegments[3];
                    }
                    // && binds tighter than ||, so this reads: logged in, or the detail has loaded
                    // and allows tourist comments.
                    if (userManager.isLoggedIn() || questionDetail != null && questionDetail.comment_tourist) {
                        // A new dialog is built for each link, unlike the reused commentDialog
                        // field. The mention name comes from the URL-decoded username query
                        // parameter.
                        CommentDialog commentDialog = CommentDialog.newInstance(QuestionPageActivity.this);
                        commentDialog.showForMention(newsCid, Long.valueOf(id), URLDecoder.decode("" + u.getQueryParameter("username")), false);
                        commentDialog.show();
                    } else {
                        // Copied into a final local so the anonymous login callback can use it.
                        final String targetId = id;
                        LoginActivity.start(QuestionPageActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                CommentDialog commentDialog = CommentDialog.newInstance(QuestionPageActivity.this);
                                commentDialog.showForMention(newsCid, Long.valueOf(targetId), URLDecoder.decode("" + u.getQueryParameter("username")), false);
                                commentDialog.show();
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    }

                    return true;
                }
                if (url.startsWith("obneza://get/user")) {
                    // The check is on the page currently shown, not on the link itself. On another
                    // site the link is consumed silently and no user data is sent.
                    if (!ApiUrls.isOwnPage(view.getUrl())) {
                        return true; // 用户信息只交给本站的页面
                    }
                    if (userManager.isLoggedIn()) {
                        // Passes the user id, phone, nickname and device info to the page's
                        // revelationid function as escaped single-quoted arguments. The current
                        // page is then reloaded with user headers, because loadUrlWithHeaders adds
                        // them for own pages.
                        webView.loadUrl("javascript:revelationid('" + escapeJs(userManager.getUser().id) + "','" + escapeJs(userManager.getUser().phone)
                                + "','" + escapeJs(userManager.getUser().nickname) + "','" + escapeJs(DeviceUtils.getDeviceInfo()) + "')");
                        loadUrlWithHeaders(webView.getUrl());
                    } else {
                        LoginActivity.start(QuestionPageActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                webView.loadUrl("javascript:revelationid('" + escapeJs(userManager.getUser().id) + "','" + escapeJs(userManager.getUser().phone)
                                        + "','" + escapeJs(userManager.getUser().nickname) + "','" + escapeJs(DeviceUtils.getDeviceInfo()) + "')");
                                loadUrlWithHeaders(webView.getUrl());
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    }
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing the flag makes hideLoadingIfReady wait for this new page as well as the
            // detail data.
            pageFinished = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished = true;
            hideLoadingIfReady();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged here; the error view is shown only by the detail
            // request.
            Logger.log("errorCode:" + errorCode + ",description:" + description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base handler cancels the load, so pages with certificate errors do not load.
            super.onReceivedSslError(view, handler, error);
        }

    }

    /**
     * Adds no overrides, so every callback keeps the WebChromeClient default.
     */
    private class ChromeClient extends WebChromeClient {
    }

    private class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Each download URL is sent to an external app; if none can open it, the user sees a
            // toast.
            openExternalUrl(url);
        }
    }

    /**
     * Clears the loading indicator, then shows the server's message if it has one, or a fixed
     * success or failure text otherwise. An event whose code is not ADD_SUCCESS shows nothing.
     */
    public void onEvent(AddQuestionEvent event) {
        dismissLoading();
        if (event.code == AddQuestionEvent.ADD_SUCCESS) {
            ResultCode code = ResultCode.handleResultCode(this, event.result.code);
            if (code == ResultCode.SUCCESS) {
                //提问成功
                if (!TextUtils.isEmpty(event.result.message)) {
                    showToast(event.result.message);
                } else {
                    showToast("提问成功");
                }
            } else {
                if (!TextUtils.isEmpty(event.result.message)) {
                    showToast(event.result.message);
                } else {
                    showToast("提问失败");
                }
            }
        }
    }

    public void onEvent(AddCollectEvent event) {
        // Re-enables the button that toggleCollect disabled. On a successful server result, the
        // favourite state is updated locally rather than refetched.
        collectButton.setEnabled(true);
        dismissLoading();
        if (event.code == AddCollectEvent.ADD_SUCCESS) {
            if (ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
                //收藏成功
                questionDetail.is_faved = 1;
                updateCollectIcon();
                Toast.makeText(this, R.string.add_collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only a failed request reaches this toast. A server error code inside a completed
            // request is left to handleResultCode.
            Toast.makeText(this, R.string.add_collect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(DelCollectEvent event) {
        // Mirrors the add handler: re-enables the button and, on success, sets is_faved to 0 and
        // refreshes the icon.
        collectButton.setEnabled(true);
        dismissLoading();
        if (event.code == DelCollectEvent.DEL_SUCCESS) {
            if (ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
                questionDetail.is_faved = 0;
                updateCollectIcon();
                Toast.makeText(this, R.string.del_collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.del_collect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    //收藏
    private void toggleCollect() {
        // The button stays disabled until an add or delete event comes back, which blocks double
        // submissions. Example: with is_faved 1, delCollect is called; its DelCollectEvent then
        // sets is_faved to 0 and shows the normal icon.
        if (questionDetail == null) {
            return;
        }
        collectButton.setEnabled(false);
        if (collectManager == null) {
            collectManager = CollectManager.getInstance();
        }
        if (questionDetail.is_faved == 1) {
            collectManager.delCollect(this, questionDetail.id);
        } else {
            collectManager.addCollect(this, questionDetail.id);
        }
    }
}
