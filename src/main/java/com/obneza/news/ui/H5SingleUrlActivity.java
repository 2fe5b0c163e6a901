/*
 * Shows one web page, taken from the "url" extra, in a WebView with its own back button and error
 * view, and lets the page's script call into the app. initViews configures the WebView, attaches a
 * page client that tracks load failures, and exposes JSNotify under the name "kfApp". Script calls
 * arrive off the main thread, so JSNotify posts its UI work to the WebView. A session reaches the
 * page's loginCallback in two ways: from appLogin when a user is already logged in, or from the
 * LoginSuccessdEvent that follows LoginActivity. The activity registers on EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.obneza.news.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.event.LoginSuccessdEvent;
import com.obneza.news.manager.UserManager;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.ui.view.ShareDialog;
import com.obneza.news.util.ShareHelper;
import com.obneza.news.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5SingleUrlActivity extends BaseActivity {

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected boolean useStateLayout() {
        return false;
    }

    private String url = "";
    private WebView webView;
    private WebSettings wSet;
    private boolean loadFailed;
    private View errorView;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_single_url);
        // If the extra is absent, getStringExtra returns null and replaces the "" starting value.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        userManager = UserManager.getInstance(this);
        EventBus.getDefault().register(this);
        // On Android 6.0 and later, the light status bar flag gives dark icons. Older versions
        // lack that flag, so the bar is painted black instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        initViews();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the WebView can be used
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessdEvent event) {
        // 登录信息只交给本站的页面
        if (event != null && ApiUrls.isOwnPage(webView.getUrl())) {
            String sessionId = event.getSessionId();
            // The session id is spliced into a script string and run inside the page.
            webView.loadUrl("javascript:loginCallback('" + sessionId + "')");
        }
    }

    private void initViews() {
        errorView = findViewById(R.id.tv_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading restarts the load, and onPageStarted clears the failure flag.
                webView.reload();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first, and finishes only when no history is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new PageLoadClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        wSet = webView.getSettings();
        // Pages are always fetched from the network, never from the cache.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setJavaScriptEnabled(true);
        // The page reaches JSNotify's methods as kfApp.appVoteShare, kfApp.appShare and
        // kfApp.appLogin.
        webView.addJavascriptInterface(new JSNotify(), "kfApp");
        wSet.setBuiltInZoomControls(true);
        wSet.setSupportZoom(false);
        wSet.setLoadWithOverviewMode(true);
        wSet.setUseWideViewPort(true);
        wSet.setDomStorageEnabled(true);
        wSet.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back icon: history first, then the normal key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public class PageLoadClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the base result, so the WebView goes on handling links itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset at each page start so that a failure belongs only to the current load.
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished still fires after a failed load, so the flag decides whether the
            // error view stays. For example, the sequence started, error, finished leaves it
            // visible.
            if (loadFailed) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base call cancels the load on a certificate error, which is then shown as a
            // failure.
            super.onReceivedSslError(view, handler, error);
            loadFailed = true;
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public class JSNotify {

        @JavascriptInterface
        public void appVoteShare(final String title, final String content, final String link, final String imageUrl) {
            // Script calls come in on a background thread, so the dialog is built and shown on the
            // UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final ShareDialog shareDialogVote = ShareDialog.newInstance(H5SingleUrlActivity.this);
                    shareDialogVote.setPlatformClickListener(new OnPlatformClickListener() {
                        @Override
                        public void onPlatformClick(ShareType shareType) {
                            // ShareHelper's type codes: 1 WeChat timeline, 2 WeChat friend, 3 Weibo, 4 Qzone, 5 QQ.
                            int type = shareType == ShareType.WECHAT_TIMELINE ? 1 : shareType == ShareType.WECHAT ? 2
                                    : shareType == ShareType.WEIBO ? 3 : shareType == ShareType.QZONE ? 4 : shareType == ShareType.QQ ? 5 : 0;
                            // Any share type outside the list is passed as 0, and the dialog is
                            // dismissed after the share call.
                            ShareHelper.shareToPlatform(H5SingleUrlActivity.this, title, content, imageUrl, link, type);
                            shareDialogVote.dismiss();
                        }
                    });
                    shareDialogVote.show();
                }
            });
        }

        @JavascriptInterface
        public void appShare(String title, String content, String link, String imageUrl) {

        }

        @JavascriptInterface
        public void appLogin() {
            // The login check and session read run on the script's thread; only the WebView calls
            // are posted.
            if (userManager.isLoggedIn()) {
                final String sessionId = userManager.getUser().sessionid;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // getUrl is read inside the posted task because WebView methods must run
                        // on the UI thread.
                        if (ApiUrls.isOwnPage(webView.getUrl())) {
                            webView.loadUrl("javascript:loginCallback('" + sessionId + "')");
                        }
                    }
                });
            } else {
                // After login, the LoginSuccessdEvent handler passes the session to the page.
                LoginActivity.start(H5SingleUrlActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so the bus stops delivering to this activity
        // once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
