/*
 * Shows one news article in a WebView and bridges the page to native features. The launch helpers
 * pack the article id, the URL, the comment type and the title flag into extras. onCreate reads
 * those extras and then starts two loads side by side: the page itself, sent with extra HTTP
 * headers, and a signed request for the article detail. The pageFinished and detailLoaded flags
 * make the loading overlay wait for both. Custom-scheme links from the page are intercepted to
 * open related articles, share, dial, comment or pass user data, and bus events for font changes
 * and sent comments update the page.
 */
package com.obneza.news.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.markmjw.platform.ShareModel;

import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.detail.NewsDetail;
import com.obneza.news.data.modle.provider.IShareContentProvider;
import com.obneza.news.event.PageSettingEvent;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.ShareHelper;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.view.CommentDialog;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.ui.view.NewPageSettingDialog;
import com.obneza.news.ui.view.ObservableWebView;
import com.obneza.news.ui.view.PageBottomBar;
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

/**
 * Also acts as the pull-to-refresh listener, so a swipe-down reloads the page and re-requests the
 * detail together.
 */
public final class NewsPageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * cid志
     */
    public static final String KEY_CID = "key_news_cid";
    /**
     * 文章的URL
     */
    public static final String KEY_URL = "key_news_url";
    public static final String KEY_TITLE = "key_news_title";
    /**
     * If extras exist but lack this key, getBoolean yields false and the title bar is hidden. If
     * there are no extras at all, the field keeps its default of true.
     */
    public static final String KEY_SHOW_TITLE = "key_is_show_title";

    /**
     * Read into commentType and passed to the bottom bar; the plain launch and launchWithTitleFlag
     * both send 0.
     */
    public static final String KEY_COMMENT_TYPE = "key_comment_type";

    /**
     * Set only after the intent arguments validate; the comment and user-info link handlers depend
     * on it.
     */
    private UserManager accountManager;

    RelativeLayout webViewLayout;
    ObservableWebView webView;
    ImageView backButton;
    TextView reporterView;
    ImageView fontButton;
    View loadProgressLayout;
    PageBottomBar bottomBar;
    SwipeRefreshLayout swipeLayout;

    /**
     * Article id sent as "cid" in the detail request and used as the target of comment dialogs.
     */
    private long newsCid;
    /**
     * The launch URL after its fontsize parameter has been rewritten from the saved font setting.
     */
    private String newsUrl;

    /**
     * Null until a detail request succeeds. Sharing and the comment-count refresh do nothing while
     * it is null, and a null value forces login before commenting.
     */
    private NewsDetail newsDetail;

    /**
     * Cleared when a detail request starts; set again on success or error.
     */
    private boolean detailLoaded;
    /**
     * Cleared in onPageStarted and set in onPageFinished. Together with detailLoaded it decides
     * when the loading views are hidden.
     */
    private boolean pageFinished;

    /**
     * Created on the first share call and reused afterwards.
     */
    private ShareHelper shareManager;

    private NewPageSettingDialog settingDialog;

    private String lastUrl;

    /**
     * Shared header map, rebuilt from scratch on every loadPageWithParams call.
     */
    private HashMap<String, String> requestParams = new HashMap<String, String>();

    private int commentType = 0;

    /**
     * While true, the swipe-to-close gesture in dispatchTouchEvent is ignored.
     */
    private boolean isLocked;

    private ActivityManager activityManager;

    private ComponentName componentName;

    private boolean showTitle = true;

    /**
     * Starts idle. Once a swipe closes the page it becomes swipeClosedState, so a second swipe
     * cannot call finish() again.
     */
    private int swipeState = 1;
    private int swipeIdleState = 1;
    private int swipeClosedState = 2;
    /**
     * Position of the last ACTION_DOWN, used to measure the swipe on ACTION_UP.
     */
    float touchDownX = 0, touchDownY = 0;

    public static void launch(Context from, long cid, String newsUrl, String titleTxt) {
        launchWithCommentType(from, cid, newsUrl, titleTxt, 0);
    }

    public static void launchWithCommentType(Context from, long cid, String newsUrl, String titleTxt, int commentType) {
        launchWithOptions(from, cid, newsUrl, titleTxt, commentType, true);
    }

    public static void launchWithTitleFlag(Context from, long cid, String newsUrl, String titleTxt, boolean showTitle) {
        launchWithOptions(from, cid, newsUrl, titleTxt, 0, showTitle);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a non-Activity Context, such as the
     * JavaScript bridge or an application context.
     */
    public static void launchWithOptions(Context from, long cid, String newsUrl, String titleTxt, int commentType, boolean showTitle) {
        Bundle bd = new Bundle();
        bd.putLong(KEY_CID, cid);
        bd.putString(KEY_URL, newsUrl);
        bd.putString(KEY_TITLE, titleTxt);
        bd.putInt(KEY_COMMENT_TYPE, commentType);

        bd.putBoolean(KEY_SHOW_TITLE, showTitle);

        Intent intent = new Intent(from, NewsPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bd);
        from.startActivity(intent);
    }

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected boolean useStateLayout() {
        return false;
    }

    /**
     * The views are looked up before the arguments are checked. If the URL is missing the activity
     * finishes without loading anything. Otherwise the page load and the detail request start back
     * to back, and the loading overlay stays until both report back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_news_page);
        webViewLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
        webView = (ObservableWebView) findViewById(R.id.web_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        reporterView = (TextView) findViewById(R.id.news_reporter);
        fontButton = (ImageView) findViewById(R.id.font);
        loadProgressLayout = findViewById(R.id.load_progress_layout);
        bottomBar = (PageBottomBar) findViewById(R.id.bottom_bar);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so older devices get a solid
        // black status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        if (initIntentArgs()) {
            accountManager = UserManager.getInstance(this);
            initViews();
            loadNewsPage();
            requestNewsDetail();
            EventHub.register(this);
        } else {
            finish();
        }
    }

    /**
     * Intercepts every touch before the views see it, to detect a horizontal swipe that closes the
     * page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean close = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float xDistance = upX - touchDownX;
                float yDistance = upY - touchDownY;
                // Closes only on a mostly horizontal rightward swipe. For example, down at (100,
                // 500) and up at (300, 560) gives xDistance 200 > 150 and |yDistance| 60 < 200, so
                // the page closes. A leftward or steep swipe falls through to normal dispatch.
                if (xDistance > 150 && swipeState == swipeIdleState && !isLocked && Math.abs(yDistance) < 200) {
                    swipeState = swipeClosedState;
                    finish();
                    close = true;
                }
                break;
        }
        if (!close) {
            return super.dispatchTouchEvent(ev);
        }

        // the closing swipe is not passed on to the views
        return false;
    }

    /**
     * Returns false only when no URL arrived, which makes onCreate finish. Missing cid or comment
     * type extras read as 0.
     */
    private boolean initIntentArgs() {
        boolean result = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bd = intent.getExtras();
            if (bd != null) {
                newsCid = bd.getLong(KEY_CID);
                newsUrl = bd.getString(KEY_URL);
                commentType = bd.getInt(KEY_COMMENT_TYPE);
                showTitle = bd.getBoolean(KEY_SHOW_TITLE);
            }
        }
        if (!TextUtils.isEmpty(newsUrl)) {
            // The setting is stored as a 0-based index, but the page expects it 1-based. The
            // default index 1 becomes fontsize=2, and stored index 0 becomes fontsize=1.
            int fontSizePos = AppHelper.getInstance().getInt("page_setting_font", 1) + 1;
            newsUrl = StringUtils.replaceUrlParam(newsUrl, "fontsize", fontSizePos + "");
            Logger.log("url:" + newsUrl);
        } else {
            showToast(R.string.url_error);
            result = false;
        }
        return result;
    }

    /**
     * Hides or shows the title layout first, then sets up refresh, the WebView and the click
     * listeners, in that order.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        if (showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        initRefresh();
        initWebView();
        initListeners();
    }

    private void initRefresh() {
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            //刷新动画颜色
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    /**
     * Cookies for the article URL are synced before the first load so the page request carries
     * them.
     */
    private void initWebView() {
        UserManager.getInstance(this).syncCookies(newsUrl);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // on API 21 and later, where the default would block them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClientHandler());
        webView.setWebChromeClient(new ChromeClientHandler());
        webView.setDownloadListener(new DownloadHandler());
        // Page script reaches JSNotify under the name kfApp, for example kfApp.relatedNews(...).
        webView.addJavascriptInterface(new JSNotify(), "kfApp");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(FileUtils.getDirPath(FileUtils.DIR_CACHE));
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
    }

    /**
     * The font icon opens the page-setting dialog. The back icon steps back through web history
     * before closing, the same rule as the back key.
     */
    private void initListeners() {

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });

        webView.setOnScrollChangedCallback(new ObservableWebView.ScrollListener() {

            @Override
            public void onScrolled(int t, int oldt) {

            }
        });

    }

    /**
     * Hands a URL to whatever app handles ACTION_VIEW. If starting the activity throws, for
     * instance because no app can open the link, it shows a toast and returns false instead of
     * crashing.
     */
    private boolean openExternalUrl(String url) {
        boolean result;
        try {
            Uri u = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, u);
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

    private void loadNewsPage() {
        loadPageWithParams(newsUrl);
    }

    /**
     * WebView.loadUrl with a map sends the entries as extra HTTP request headers. devID is always
     * sent, while the session, uid, phone and nickname are added only for a logged-in user on a
     * page ApiUrls.isOwnPage accepts.
     */
    private void loadPageWithParams(final String url) {
        TaskRunner runner = new TaskRunner();
        runner.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps user headers added for an earlier own-site load from being
                // sent to a page that does not qualify.
                requestParams.clear();
                requestParams.put("devID", "" + DeviceUtils.getDeviceId());
                UserManager accountMgr = UserManager.getInstance(NewsPageActivity.this);
                // 用户信息只发给本站的页面
                if (accountMgr.isLoggedIn() && ApiUrls.isOwnPage(url)) {
                    requestParams.put("sessionid", accountMgr.getUser().sessionid);
                    requestParams.put("uid", accountMgr.getUser().id);
                    requestParams.put("telephone", "" + accountMgr.getUser().phone);
                    requestParams.put("nickname","" + accountMgr.getUser().nickname);
                    Logger.log("phoneNum", "" + accountMgr.getUser().phone);
                }
                webView.loadUrl(url, requestParams);
            }
        });
    }

    /**
     * Pushes the latest detail and the comment type to the bottom bar; called after a successful
     * detail load and after a counted comment.
     */
    private void updateBottomBar() {
        bottomBar.setDetail(newsDetail);
        bottomBar.setCommentType(commentType);
    }

    /**
     * With no network it only shows a toast and leaves detailLoaded unchanged, so the refresh
     * spinner is not started. Otherwise it posts the cid and parses the response's "data" field
     * into a NewsDetail.
     */
    private void requestNewsDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
        } else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(true);
            }
            // Reset before the request so that hideLoadingIfDone keeps the loading views up until
            // this response returns, even if the page finishes first.
            detailLoaded = false;
            final Map<String, String> params = new HashMap<>();
            params.put("cid", "" + newsCid);
            HttpGsonRequest<NewsDetail> request = new HttpGsonRequest<NewsDetail>(Request.Method.POST,
                    ApiUrls.ARTICLE_DETAIL_URL,
                    "data") {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The headers are signed from the same params map that becomes the POST body,
                    // so the signature matches what is sent.
                    Map<String, String> headers = RequestSigner.signParams(params);
                    Logger.log(headers.toString());
                    return headers;
                }

                @Override
                protected void onResponse(HttpResult<NewsDetail> result) {
                    // The detail counts as loaded whatever the result code is. Only a SUCCESS code
                    // stores the data and refreshes the bottom bar, so a failure keeps any earlier
                    // detail.
                    detailLoaded = true;
                    hideLoadingIfDone();
                    showContentView();
                    if (ResultCode.handleResultCode(NewsPageActivity.this, result.code) == ResultCode.SUCCESS) {
                        newsDetail = result.data;
                        Logger.log("" + newsDetail.toString());
                        updateBottomBar();
                    }
                }
                @Override
                protected void onErrorResponse(Exception e) {
                    // A failed request still sets detailLoaded, so the loading views can close
                    // once the page finishes, and then shows the error view.
                    detailLoaded = true;
                    hideLoadingIfDone();
                    showErrorView();
                }
            };
            request.execute();
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // The WebView timers are resumed here and paused in onPause; WebView.pauseTimers affects
        // every WebView in the process, so the two calls are kept in pairs.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
        webView.onPause();
    }

    /**
     * The WebView is detached from its parent and emptied before destroy(), and the event bus
     * registration from onCreate is dropped before the base teardown.
     */
    @Override
    protected void onDestroy() {
        webViewLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Consumes every back key press: it steps back in web history while there is any, otherwise it
     * closes the page. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The dialog is built once and shown again on later taps; its font choice comes back as a
     * PageSettingEvent.
     */
    public void showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = NewPageSettingDialog.create(this);
        }
        settingDialog.show();
    }

    /**
     * Restarts both loads. The spinner turned on by requestNewsDetail stays visible until
     * onPageFinished and the detail response have both arrived.
     */
    @Override
    public void onRefresh() {
        webView.reload();
        requestNewsDetail();
    }

    private void hideLoadingStub() {
    }

    private void showLoadingStub() {
    }

    /**
     * Hides the loading views only after both loads are done. For example, if the page finishes
     * first, pageFinished is true but detailLoaded is false, so nothing happens. When the detail
     * response later sets detailLoaded, this call hides the overlay and stops the refresh spinner.
     */
    private void hideLoadingIfDone() {
        if (pageFinished && detailLoaded) {
            loadProgressLayout.setVisibility(View.GONE);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Silently does nothing before the detail has loaded. The provider reads the newsDetail field
     * when a share happens, so after a refresh it shares the newer detail.
     */
    private void shareNews(ShareType type) {
        if (newsDetail != null) {
            if (shareManager == null) {
                shareManager = new ShareHelper(this);
                shareManager.setShareContentProvider(new IShareContentProvider() {
                    @Override
                    public ShareModel getWeiboShareModel() {
                        ShareModel model = new ShareModel();
                        model.setText(newsDetail.desc + newsDetail.share_url);
                        model.setTitle(newsDetail.title);
                        if (!TextUtils.isEmpty(newsDetail.desc)) {
                            // Caps the description at 140 characters: a 300-character desc is cut
                            // to its first 140, while a 50-character one is kept whole.
                            model.setDescription(newsDetail.desc.substring(0, Math.min(newsDetail.desc.length(),
                                    140)));
                        }
                        model.setImageUri(newsDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getWeChatShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(newsDetail.title);
                        if (!TextUtils.isEmpty(newsDetail.desc)) {
                            model.setDescription(newsDetail.desc.substring(0, Math.min(newsDetail.desc.length(),
                                    140)));
                        }
                        model.setShareUrl(newsDetail.share_url);
                        model.setImageUri(newsDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getQQShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(newsDetail.title);
                        if (!TextUtils.isEmpty(newsDetail.desc)) {
                            model.setDescription(newsDetail.desc.substring(0, Math.min(newsDetail.desc.length(),
                                    140)));
                        }
                        model.setShareUrl(newsDetail.share_url);
                        model.setImageUri(newsDetail.share_image);
                        return model;
                    }

                    @Override
                    public ShareModel getQzoneShareModel() {
                        ShareModel model = new ShareModel();
                        model.setTitle(newsDetail.title);
                        if (!TextUtils.isEmpty(newsDetail.desc)) {
                            model.setDescription(newsDetail.desc.substring(0, Math.min(newsDetail.desc.length(),
                                    140)));
                        }
                        model.setShareUrl(newsDetail.share_url);
                        model.setImageUri(newsDetail.share_image);
                        return model;
                    }

                    // The copy action returns only the share URL.
                    @Override
                    public String copy() {
                        return newsDetail.share_url;
                    }
                });
            }
            shareManager.share(type);
        }
    }

    /**
     * The event carries the 0-based index that is saved for later launches, while the page's
     * font() function gets index + 1. For example, index 2 is stored as 2, the page is sent
     * font('3'), and the next launch uses fontsize=3.
     */
    public void onEvent(PageSettingEvent event) {
        int fontnum = event.font + 1;
        AppHelper.getInstance().setInt("page_setting_font", event.font);
        webView.loadUrl("javascript:font('" + fontnum + "')");
    }

    /**
     * Acts only when the send succeeded, the result code maps to SUCCESS and the loaded detail has
     * posts_ops equal to 2. Then it reloads the page and adds one to the local comment count shown
     * in the bottom bar.
     */
    public void onEvent(SendCommentEvent event) {
        if (event.code == SendCommentEvent.SEND_SUCCESS && ResultCode.handleResultCode(this, event.result.code)
                == ResultCode.SUCCESS) {
            if(newsDetail != null && newsDetail.posts_ops==2){
                webView.reload();
                newsDetail.comments = newsDetail.comments + 1;
                updateBottomBar();
            }
        }
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    private class ChromeClientHandler extends WebChromeClient {

    }

    /**
     * Every download link is passed to an external app through ACTION_VIEW rather than being saved
     * by the WebView.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            openExternalUrl(url);
        }
    }

    public class JSNotify {
        @JavascriptInterface
        public void relatedNews(long cid, String newsUrl, String titleTxt) {
            NewsPageActivity.launch(NewsPageActivity.this, cid, newsUrl, titleTxt);
        }
    }

    private class WebViewClientHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Logger.log("url:" + url);
            if (url.startsWith("obneza://")) {
                final Uri parsedUri = Uri.parse(url);
                int anchorPos = url.indexOf('?');
                // The path is the text between the scheme and any query. For example, a link whose
                // text after the scheme is news/55?url=... gets the path news/55.
                final String path = anchorPos > -1 ? url.substring("obneza://".length(), anchorPos)
                        : url.substring("obneza://".length());
                if (url.startsWith("obneza://news/")) { // newsPage
                    // For a path such as news/55, segment 1 gives cid 55. The article URL is
                    // everything after the first '=' in the link, URL-decoded.
                    String[] pathSegments = path.split("/");
                    NewsPageActivity.launch(NewsPageActivity.this, Long.valueOf(pathSegments[1]).longValue(),
                            URLDecoder.decode(url.substring(url.indexOf('=') + 1))
                            , "");
                    return true; //已处理
                } else if (url.startsWith("obneza://image/") || url.startsWith("obneza://video/")
                        || url.startsWith("obneza://comments/")
                        || url.startsWith("obneza://browser?url=")) {
                    // left to the default handling
                } else if (url.startsWith("obneza://share/sina")) {
                    shareNews(ShareType.WEIBO);
                    return true;
                } else if (url.startsWith("obneza://share/wxfriend")) {
                    shareNews(ShareType.WECHAT_TIMELINE);
                    return true;
                } else if (url.startsWith("obneza://share/weixin")) {
                    shareNews(ShareType.WECHAT);
                    return true;
                } else if (url.startsWith("obneza://share/qq")) {
                    shareNews(ShareType.QQ);
                    return true;
                } else if (url.startsWith("obneza://phone/")) {
                    String[] pathSegments = path.split("/");
                    Uri phoneUri = Uri.parse("tel:" + pathSegments[1]);
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(dialIntent);
                    } catch (Exception e) {
                        showToast(R.string.no_call_app);
                    }
                    return true;
                } else if (url.startsWith("obneza://detail/news/comment")) {
                    String[] pathSegments = path.split("/");
                    // A path of three segments or fewer comments on the article itself. For
                    // example, detail/news/comment/123 splits into four segments, so 123 becomes
                    // the comment being replied to.
                    String id = "" + CommentManager.NO_REPLY_ID; // 没有评论id时评论文章本身
                    if (pathSegments.length > 3) {
                        id = pathSegments[3];
                    }
                    // Login is demanded unless the user is logged in or the loaded detail has
                    // comment_tourist set. If the detail has not loaded yet, login is always
                    // demanded. After a successful login the same comment dialog opens.
                    if (!accountManager.isLoggedIn() && (newsDetail == null || !newsDetail.comment_tourist)) {
                        // A final copy of id is needed because the anonymous login listener
                        // captures it.
                        final String targetId = id;
                        LoginActivity.start(NewsPageActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                CommentDialog commentDialog = CommentDialog.newInstance(NewsPageActivity.this);
                                commentDialog.showForMention(newsCid, Long.valueOf(targetId),
                                        URLDecoder.decode("" + parsedUri.getQueryParameter("username")), false);
                                commentDialog.show();
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    } else {
                        CommentDialog commentDialog = CommentDialog.newInstance(NewsPageActivity.this);
                        commentDialog.showForMention(newsCid, Long.valueOf(id),
                                URLDecoder.decode("" + parsedUri.getQueryParameter("username")), false);
                        commentDialog.show();
                    }
                    return true;
                } else if (url.startsWith("obneza://get/user")) {
                    if (!ApiUrls.isOwnPage(view.getUrl())) {
                        return true; // 用户信息只交给本站的页面
                    }
                    if (accountManager.isLoggedIn()) {
                        // Each user value is escaped with escapeJs because it is placed inside
                        // single quotes in the javascript: URL.
                        webView.loadUrl("javascript:revelationid('" + escapeJs(accountManager.getUser().id) + "','"
                                + escapeJs(accountManager.getUser().phone) + "','"
                                + escapeJs(accountManager.getUser().nickname)
                                + "','" + escapeJs(DeviceUtils.getDeviceInfo()) + "')");
                        // After handing the data to the page's revelationid() function, the
                        // current URL is reloaded so the request also carries the user headers.
                        loadPageWithParams(webView.getUrl());
                    } else {
                        // A guest is sent to login first, and the same data hand-over and reload
                        // run only if login succeeds.
                        LoginActivity.start(NewsPageActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                webView.loadUrl("javascript:revelationid('" + escapeJs(accountManager.getUser().id)
                                        + "','" + escapeJs(accountManager.getUser().phone) + "','"
                                        + escapeJs(accountManager.getUser().nickname)
                                        + "','" + escapeJs(DeviceUtils.getDeviceInfo()) + "')");
                                loadPageWithParams(webView.getUrl());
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

        /**
         * Any new navigation, including a reload, clears pageFinished so the loading views wait
         * for this page to finish.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //载入页面
            pageFinished = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the page as done and hides the loading views if the detail request has already
            // returned.
            pageFinished = true;
            hideLoadingIfDone();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log("errorCode:" + errorCode + ",description:" + description);
        }

        /**
         * Any certificate error cancels the load rather than continuing to the page.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
