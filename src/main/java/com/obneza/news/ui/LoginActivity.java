/*
 * Login screen with two paths: phone number plus SMS code, and third-party sign-in through the
 * Weibo, QQ or WeChat handlers. Requesting an SMS code stores a server session id and starts a
 * resend countdown. Phone login refuses to run until that id exists. Third-party handlers report
 * numeric statuses, which are moved onto the UI thread and dispatched in handleLoginStatus, where
 * an AuthResult is exchanged with the server. A successful server login saves LoginInfo through
 * UserManager, notifies the optional caller listener, finishes, and asks the home page to reload
 * its channels.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.markmjw.platform.login.AuthResult;
import cn.markmjw.platform.login.ILoginListener;
import cn.markmjw.platform.login.qq.QQLoginHandler;
import cn.markmjw.platform.login.wechat.WechatLoginHandler;
import cn.markmjw.platform.login.weibo.WeiboLoginHandler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.common.util.handler.TaskRunner;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.tools.ChannelUtil;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.JsonUtils;
import com.obneza.news.util.Logger;
import com.obneza.news.util.StatusBarUtil;
import com.obneza.news.data.modle.ImageCode;
import com.obneza.news.data.modle.LoginInfo;
import com.obneza.news.data.modle.SessionId;
import com.obneza.news.data.modle.User;
import com.obneza.news.network.volley.HttpCookieStringRequest;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.protocol.ILifecycleListener;
import com.obneza.news.ui.view.LoginDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.tv_phone)
    EditText mPhoneNumTxt;

    @Bind(R.id.tv_password)
    EditText mPasswordTxt;

    @Bind(R.id.tv_login)
    TextView mLoginTxt;

    @Bind(R.id.weibo_btn)
    ImageView mWBoLoginTxt;

    @Bind(R.id.qq_btn)
    ImageView mQQLoginTxt;

    @Bind(R.id.wx_btn)
    ImageView mWChatLoginTxt;

    @Bind(R.id.iv_back)
    ImageView mBack;

    @Bind(R.id.tv_send)
    TextView mSendMsm;


    @Bind(R.id.ll_third)
    LinearLayout mThird;


    @Bind(R.id.ll_total)
    RelativeLayout mTotal;


    /**
     * Self-rescheduling tick that drives the text and enabled state of the send button. onDestroy
     * removes it from handler, so it must stay the same instance that was posted.
     */
    private Runnable countdownRunnable;
    /**
     * Seconds left before another code may be requested. It starts at 60, falls by one per tick,
     * and is reset to 60 when the countdown ends.
     */
    private int countdownSeconds;

    /**
     * Filled from a successful SMS response. loginWithPhone sends its sessionid field and stops
     * early while it is null, so a code must be requested before logging in.
     */
    private SessionId sessionId;
    private UserManager userManager;

    private static final String NEED_LOGIN_CALLBACK_EXTRA = "ext_need_login_callback";
    /**
     * True only when start was given a listener. It gates both calls on userManager.loginCallback,
     * so a listener left by another launch is never invoked here.
     */
    private boolean needLoginCallback = false;

    private TaskRunner handler = new TaskRunner();
    private WechatLoginHandler wechatLoginHandler;


    public static void start(Context context) {
        start(context, null);
    }

    /**
     * The listener travels through the UserManager singleton, not the Intent. The boolean extra
     * only marks that this launch should call it. An empty Bundle is still attached when there is
     * no listener, so onCreate reads the extra with default false.
     */
    public static void start(Context context, LoginDialog.LoginStatusListener statusListener) {
        Bundle extras = new Bundle();
        if (statusListener != null) {
            UserManager.getInstance(context).loginCallback = statusListener;
            extras.putBoolean(NEED_LOGIN_CALLBACK_EXTRA, true);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when the caller passes a non-Activity context,
        // such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        // From API 23 the light status bar flag gives dark icons on a light bar. Older versions
        // lack the flag, so the bar is painted black instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }


        // Must follow setContentView so the ids can be found. bindListeners and initCountdown both
        // touch the bound views.
        ButterKnife.bind(this);

        userManager = UserManager.getInstance(this);
        needLoginCallback = getIntent().getExtras().getBoolean(NEED_LOGIN_CALLBACK_EXTRA, false);

        // Registration lets onEvent receive the WeChat SendAuth response. onDestroy undoes it.
        EventHub.register(this);

        bindListeners();
        initCountdown();
    }

    private void bindListeners() {
        mLoginTxt.setOnClickListener(this);
        mWBoLoginTxt.setOnClickListener(this);
        mQQLoginTxt.setOnClickListener(this);
        mWChatLoginTxt.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSendMsm.setOnClickListener(this);
        // mTotal gets this listener, but onClick has no case for its id, so a tap on it only
        // consumes the click.
        mTotal.setOnClickListener(this);
    }

    private void initCountdown() {
        handler = new TaskRunner();
        this.countdownSeconds = 60;
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Worked trace from 60: ticks show 60s down to 0s, which is 61 labels about a
                // second apart. The value then drops to -1, and the next tick re-enables the
                // button and restores the label.
                if (countdownSeconds >= 0) {
                    mSendMsm.setText(countdownSeconds + "s");
                    mSendMsm.setEnabled(false);
                    // The next tick is posted before the decrement, so the label shown is always
                    // the value before it drops.
                    handler.postDelayed(countdownRunnable, 1000L);
                    countdownSeconds--;
                } else {
                    mSendMsm.setEnabled(true);
                    mSendMsm.setText(R.string.send_confirm_code);
                    // The reset lets the next successful SMS request start a full countdown again.
                    countdownSeconds = 60;
                }
            }
        };
    }

    /**
     * Set from the input fields just before the phone requests are built, and read by those
     * requests.
     */
    private String phone;
    private String smsCode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendSmsCode();
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_login:
                login();
                break;

            case R.id.weibo_btn:
                weiboLogin();
                break;

            case R.id.wx_btn:
                wechatLogin();
                break;


            case R.id.qq_btn:
                qqLogin();
                break;
        }
    }

    /**
     * The button is disabled here so repeated taps cannot send several requests while one is in
     * flight.
     */
    private void sendSmsCode() {
        Editable editable = mPhoneNumTxt.getText();
        if (editable == null || editable.toString().isEmpty()) {
            showToast(R.string.empty_phone);
        } else {
            phone = editable.toString();
            mSendMsm.setEnabled(false);
            requestSmsCode();
        }
    }

    private void requestSmsCode() {
        // The same map is both the POST body from getParams and the input to RequestSigner for the
        // headers, so the signature covers exactly the parameters sent.
        final Map<String, String> requestParams = new HashMap<>();

        requestParams.put("phone", this.phone);
        requestParams.put("devID", DeviceUtils.getDeviceId());

        Logger.log(requestParams.toString());
        HttpGsonRequest<SessionId> request = new HttpGsonRequest<SessionId>(Request.Method.POST, ApiUrls.SEND_SMS_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(requestParams);
            }

            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            protected void onResponse(HttpResult<SessionId> result) {
                dismissLoading();
                // handleResultCode turns the raw code into a result. Only SUCCESS keeps the
                // session id and schedules the first countdown tick 100 ms later.
                if (ResultCode.handleResultCode(LoginActivity.this, result.code) == ResultCode.SUCCESS) {

                    sessionId = result.data;
                    handler.postDelayed(countdownRunnable, 100L);
                    showToast(R.string.send_success);
                } else {
                    showToast(result.message);
                }
                // The button is re-enabled on every response. On success, the first tick 100 ms
                // later disables it again and shows the seconds.
                mSendMsm.setEnabled(true);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                dismissLoading();
                mSendMsm.setEnabled(true);
            }
        };
        request.execute();
    }

    private void loadCaptcha(){
        Volley.newRequestQueue(this).add(new HttpCookieStringRequest(ApiUrls.IMAGE_CODE_URL, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleImageCode((String) response);
            }

            public void handleImageCode(String response) {
                Logger.log(response);

                ImageCode imageCode = JsonUtils.fromJson(response, ImageCode.class);
                showCaptcha(imageCode.data);

            }


        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, null));
    }

    private void showCaptcha(String captcha) {
        if (captcha != null && !TextUtils.isEmpty(captcha)) {
            byte[] imageByte = Base64.decode(captcha, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

        }
    }

    /**
     * The field behind mPasswordTxt holds the SMS code, not a password. The phone is checked first
     * and the code second, each empty case getting its own toast. The login button stays disabled
     * until a response or error re-enables it.
     */
    private void login() {
        Editable editable = mPhoneNumTxt.getText();
        if (editable == null || editable.toString().isEmpty()) {
            showToast(R.string.empty_phone);
        } else {
            phone = editable.toString();
            editable = mPasswordTxt.getText();
            if (editable == null || editable.toString().isEmpty()) {
                showToast(R.string.empty_validate_num);
            } else {
                smsCode = editable.toString();
                mLoginTxt.setEnabled(false);
                loginWithPhone();
            }
        }
    }

    /**
     * The lifecycle listener is installed before login starts so the result of the Weibo auth
     * screen reaches this handler. It then removes itself, so a later activity result is not sent
     * to this one-shot handler.
     */
    private void weiboLogin() {
        final WeiboLoginHandler weiboLoginHandler = new WeiboLoginHandler();
        weiboLoginHandler.setRequestUserInfo(false);
        setLifecycleListener(new ILifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                weiboLoginHandler.onActivityResult(requestCode, resultCode, data);
                setLifecycleListener(null);
            }
        });
        weiboLoginHandler.login(this, new ThirdPartyLoginListener());
    }

    /**
     * No activity-result hook is set here. The WeChat reply arrives as a SendAuth.Resp event in
     * onEvent, which is why this handler is kept in a field rather than a local.
     */
    private void wechatLogin() {
        wechatLoginHandler = new WechatLoginHandler(this);

        wechatLoginHandler.setRequestUserInfo(false);
        wechatLoginHandler.login(new ThirdPartyLoginListener());
    }

    /**
     * Same pattern as weiboLogin: forward the next activity result to the QQ handler, then clear
     * the listener.
     */
    public void qqLogin() {
        final QQLoginHandler qqLoginHandler = new QQLoginHandler(this);

        qqLoginHandler.setRequestUserInfo(false);
        setLifecycleListener(new ILifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                qqLoginHandler.onActivityResult(requestCode, resultCode, data);
                setLifecycleListener(null);
            }
        });
        qqLoginHandler.login(this, new ThirdPartyLoginListener());
    }

    /**
     * Every status is posted to the UI thread before handleLoginStatus, which shows toasts,
     * dialogs and loading indicators.
     */
    private class ThirdPartyLoginListener implements ILoginListener {

        @Override
        public void loginStatus(final int status, final Object data) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handleLoginStatus(status, data);
                }
            });
        }
    }

    private void onLoginSuccess() {
        if (needLoginCallback && userManager.loginCallback != null) {
            userManager.loginCallback.onLoginSuccess(this);
        }
        finish();
    }

    /**
     * The screen is not finished on failure, so the user can retry. The caller's listener is still
     * told of each failure.
     */
    private void onLoginFailed() {
        if (needLoginCallback && userManager.loginCallback != null) {
            userManager.loginCallback.onLoginFailed();
        }
    }

    private void loginWithPhone() {

        // Without a session id from requestSmsCode the server request cannot be built. The login
        // button is re-enabled so the user can request a code and try again.
        if (sessionId == null)
        {
            mLoginTxt.setEnabled(true);
            showToast("请正确获取验证码!!!");
            return;
        }
        final Map<String, String> requestParams = new HashMap<>();

        requestParams.put("phone", this.phone);
        requestParams.put("code", this.smsCode);
        // ChannelUtil.getChannel is called twice. A null channel is sent as an empty string, so
        // the map never holds a null value.
        requestParams.put("channel_num", ChannelUtil.getChannel(this) == null ? "" : ChannelUtil.getChannel(this));
        requestParams.put("sessionid", this.sessionId.sessionid);

        HttpGsonRequest<User> request = new HttpGsonRequest<User>(Request.Method.POST, ApiUrls.USER_LOGIN_ACCOUNT_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(requestParams);
            }

            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            protected void onResponse(HttpResult<User> result) {
                mLoginTxt.setEnabled(true);
                dismissLoading();
                // The instanceof test also rejects a null data field, so a success code without a
                // user counts as failure.
                if (ResultCode.handleResultCode(LoginActivity.this, result.code) == ResultCode.SUCCESS
                        && result.data instanceof User) {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.user = result.data;
                    // A phone login is marked as not third-party and gets an empty AuthResult,
                    // unlike loginWithThirdParty, which copies the platform credentials.
                    loginInfo.user.isThird = false;
                    MyApplication.getCoupons = loginInfo.user.is_get_coupon;
                    loginInfo.auth = new AuthResult();

                    Logger.log("====", loginInfo.toString());
                    userManager.saveLoginInfo(loginInfo);
                    showToast(R.string.login_success);
                    onLoginSuccess();
                    goToHome();
                } else {
                    // The server message is preferred, with the generic failure text used only
                    // when it is empty or null.
                    if (!TextUtils.isEmpty(result.message)) {
                        showToast(result.message);
                    } else {
                        showToast(R.string.login_failed);
                    }
                    onLoginFailed();
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                mLoginTxt.setEnabled(true);
                dismissLoading();
                showToast(R.string.login_failed);
                onLoginFailed();
            }
        };
        request.execute();
    }


    /**
     * Exchanges the platform credentials for a server user. Unlike the phone requests, this one
     * signs through signParamsWithOptions with false. The loading indicator shown by status 2
     * stays up until the response or error dismisses it.
     */
    private void loginWithThirdParty(final AuthResult authResult) {
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("platform", "" + authResult.from);
        requestParams.put("openid", authResult.id);
        requestParams.put("access_token", authResult.accessToken);
        requestParams.put("channel_num", ChannelUtil.getChannel(this) == null ? "" : ChannelUtil.getChannel(this));
        requestParams.put("devID", DeviceUtils.getDeviceId());

        HttpGsonRequest<User> request = new HttpGsonRequest<User>(Request.Method.POST, ApiUrls.USER_LOGIN_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParamsWithOptions(requestParams, false);
            }

            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            protected void onResponse(HttpResult<User> result) {
                dismissLoading();
                if (ResultCode.handleResultCode(LoginActivity.this, result.code) == ResultCode.SUCCESS
                        && result.data instanceof User) {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.user = result.data;
                    loginInfo.user.isThird = true;
                    MyApplication.getCoupons = loginInfo.user.is_get_coupon;
                    loginInfo.auth = new AuthResult();
                    // The platform's AuthResult is copied into the saved LoginInfo, keeping the
                    // third-party id and token with the user.
                    loginInfo.auth.copy(authResult);
                    userManager.saveLoginInfo(loginInfo);
                    showToast(R.string.login_success);
                    onLoginSuccess();
                    goToHome();
                } else {
                    showToast(R.string.login_failed);
                    onLoginFailed();
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                dismissLoading();
                showToast(R.string.login_failed);
                onLoginFailed();
            }
        };
        request.execute();
    }

    private void goToHome() {
        // Runs after onLoginSuccess has already called finish. It only refreshes the home page's
        // channels when MyApplication holds one, and otherwise just logs.
        MainActivity homePage = MyApplication.gContext.getHomePage();
        if (homePage == null) {
            Logger.log("111111111111111111");
        } else {
            homePage.reloadNewsChannels();

            Logger.log("22222222222222");

        }
    }


    // Status codes reported by the third-party login handlers
    private void handleLoginStatus(int status, Object data) {
        // Only status 3 moves the login forward by passing its AuthResult to the server. Status 0
        // only toasts success without saving anything. Status 2 shows a cancelable loading
        // indicator. Statuses 1, 4, 5 and 6 dismiss loading, show a message and report failure.
        // Any other value is ignored.
        switch (status) {
            case 0:
                dismissLoading();
                showToast(R.string.login_success);
                break;

            case 1:
                dismissLoading();
                showToast(R.string.login_failed);
                onLoginFailed();
                break;

            case 2:
                showLoading(R.string.login_ing, true);
                break;

            case 3:
                // A status 3 without an AuthResult payload is treated like an auth error.
                if (data instanceof AuthResult) {
                    AuthResult authResult = (AuthResult) data;
                    loginWithThirdParty(authResult);
                } else {
                    dismissLoading();
                    showConfirmDialog(R.string.auth_error);
                    onLoginFailed();
                }
                break;

            case 4:
                dismissLoading();
                showConfirmDialog(R.string.auth_exception);
                onLoginFailed();
                break;

            case 5:
                dismissLoading();
                showConfirmDialog(R.string.auth_cancel);
                onLoginFailed();
                break;

            case 6:
                dismissLoading();
                showConfirmDialog(R.string.auth_error);
                onLoginFailed();
                break;
        }
    }


    /**
     * Delivered through EventHub. It is ignored unless wechatLogin has created a handler on this
     * activity.
     */
    public void onEvent(SendAuth.Resp resp) {
        if (wechatLoginHandler != null) {
            wechatLoginHandler.handleResponse(resp);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the shared listener on every finish means the UserManager singleton never keeps
        // a caller's listener past this screen, whatever the outcome.
        userManager.loginCallback = null;
    }

    @Override
    protected void onDestroy() {
        EventHub.unregister(this);
        // Pending countdown ticks are removed so the runnable does not update views after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunnable);

        super.onDestroy();
    }
}
