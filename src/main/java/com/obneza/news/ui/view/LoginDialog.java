/*
 * Runs third-party login through Weibo, QQ or WeChat, then exchanges the platform's authorization
 * for an account on the app server. A login starts either from the dialog's three buttons or, with
 * nothing shown, from launchWithoutShow, which keeps the dialog in a static field. Each platform
 * handler reports through LoginCallback, which moves to the UI thread so onLoginFinish can act on
 * the status. Status 3 with an AuthResult leads to requestLogin, whose server response saves the
 * login and notifies the LoginStatusListener. Weibo and QQ get their results through the
 * activity's onActivityResult hook, WeChat through an EventHub event.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.markmjw.platform.login.AuthResult;
import cn.markmjw.platform.login.ILoginListener;
import cn.markmjw.platform.login.qq.QQLoginHandler;
import cn.markmjw.platform.login.wechat.WechatLoginHandler;
import cn.markmjw.platform.login.weibo.WeiboLoginHandler;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.LoginInfo;
import com.obneza.news.data.modle.User;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UserManager;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.protocol.ILifecycleListener;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.util.DeviceUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends CommonDialog implements DialogInterface.OnDismissListener{

    public static interface LoginStatusListener {
        public void onLoginSuccess(Context cxt);
        public void onLoginFailed();
    }

    /**
     * Gives onLoginFailed an empty body so callers only need to implement onLoginSuccess.
     */
    public abstract static class EmptyLoginStatusListener implements LoginStatusListener {
        @Override
        public void onLoginFailed() {

        }
    }

    private BaseActivity mActivity;
    private LoginStatusListener mLoginListener;
    private OnPlatformClickListener mListener;
    private WechatLoginHandler mWechatHandler;

    /**
     * Dialog made by launchWithoutShow, held here so the platform callbacks have a live target
     * until release() clears it.
     */
    private static LoginDialog sLoginDialog;

    public static LoginDialog create(BaseActivity activity) {
        return new LoginDialog(activity, R.style.dialog_common_ng);
    }

    private static UserManager sManager;

    /**
     * When already logged in and a listener is given, success is reported at once with no network
     * call; a null listener skips this shortcut even when logged in. Otherwise any earlier static
     * dialog is released. For a non-null platform, a new dialog is created and never shown, and it
     * only drives the chosen platform login.
     */
    public static void launchWithoutShow(BaseActivity cxt, ShareType platform, LoginStatusListener l) {
        sManager = UserManager.getInstance(cxt);
        if (sManager.isLoggedIn() && l != null) {
            l.onLoginSuccess(cxt);
        } else {
            release();

            if (platform != null) {
                sLoginDialog = LoginDialog.create(cxt);
                sLoginDialog.setLoginStatusListener(l);

                switch (platform) {
                    case WEIBO:
                        sLoginDialog.loginWeibo();
                        break;
                    case QQ:
                        sLoginDialog.loginQQ();
                        break;
                    case WECHAT:
                        sLoginDialog.loginWechat();
                        break;
                    // Any other ShareType drops the dialog that was just created.
                    default:
                        release();
                }
            }
        }
    }

    private LoginDialog(BaseActivity activity, boolean cancelable, OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    private LoginDialog(BaseActivity activity, int theme) {
        super(activity, theme);
        this.mActivity = activity;

        View view = getLayoutInflater().inflate(R.layout.vw_login_dialog, null);
        // Each button starts its platform login first, then tells the optional platform-click
        // listener which platform was picked.
        view.findViewById(R.id.login_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWeibo();
                if (mListener != null) {
                    mListener.onPlatformClick(ShareType.WEIBO);
                }
            }
        });
        view.findViewById(R.id.login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWechat();
                if (mListener != null) {
                    mListener.onPlatformClick(ShareType.WECHAT);
                }
            }
        });
        view.findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginQQ();
                if (mListener != null) {
                    mListener.onPlatformClick(ShareType.QQ);
                }
            }
        });

        setContent(view, 0);
    }

    public void setOnPlatformClickListener(OnPlatformClickListener l) {
        this.mListener = l;
    }

    public void setLoginStatusListener(LoginStatusListener l) {
        this.mLoginListener = l;
    }

    /**
     * WeChat's auth response arrives as an event rather than an activity result. Unregistering
     * first makes delivery one-shot, and a null handler, as after onDismiss, drops the response.
     */
    public void onEvent(SendAuth.Resp resp) {
        EventHub.unregister(this);
        if ( mWechatHandler != null) {
            mWechatHandler.handleResponse(resp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reapplies the outside-touch setting from CommonDialog.init once the window exists, so
        // outside taps do not close this dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cutting both the event registration and the handler means a WeChat response arriving
        // afterwards has no effect.
        EventHub.unregister(this);
        mWechatHandler = null;
    }

    private class LoginCallback implements ILoginListener {
        @Override
        public void loginStatus(final int status, final Object data) {
            // Whatever thread the platform handler reports on, onLoginFinish runs on the
            // activity's UI thread, where its toasts, loading view and dismiss are made.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoginFinish(status, data);
                }
            });
        }
    }

    private void loginWeibo() {
        final WeiboLoginHandler handler = new WeiboLoginHandler();
        handler.setRequestUserInfo(false);
        // Weibo needs the activity's onActivityResult. This listener forwards one result to the
        // handler and then clears itself from the activity.
        mActivity.setLifecycleListener(new ILifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                handler.onActivityResult(requestCode, resultCode, data);
                mActivity.setLifecycleListener(null);
            }
        });
        handler.login(mActivity, new LoginCallback());
    }

    private void loginWechat() {
        // Registered before login starts so the SendAuth.Resp event reaches onEvent; onEvent and
        // onDismiss both unregister.
        EventHub.register(this);
        mWechatHandler = new WechatLoginHandler(getContext());
        mWechatHandler.setRequestUserInfo(false);
        mWechatHandler.login(new LoginCallback());
    }

    public void loginQQ() {
        final QQLoginHandler handler = new QQLoginHandler(getContext());
        handler.setRequestUserInfo(false);
        mActivity.setLifecycleListener(new ILifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                handler.onActivityResult(requestCode, resultCode, data);
                mActivity.setLifecycleListener(null);
            }
        });
        handler.login(mActivity, new LoginCallback());
    }

    private void onSuccess() {
        if (mLoginListener != null)
            mLoginListener.onLoginSuccess(mActivity);
    }

    private void onFailed() {
        if (mLoginListener != null)
            mLoginListener.onLoginFailed();
    }

    private void requestLogin(final AuthResult authResult) {
        // The same map is the POST body and the input to RequestSigner for the headers, so the
        // headers are computed from the values actually sent. platform is authResult.from turned
        // into a string.
        final Map<String, String> params = new HashMap<>();
        params.put("platform", ""+authResult.from);
        params.put("openid", authResult.id);
        params.put("access_token", authResult.accessToken);
        params.put("devID", DeviceUtils.getDeviceId());
        HttpGsonRequest<User> request = new HttpGsonRequest<User>(Request.Method.POST, ApiUrls.USER_LOGIN_ACCOUNT_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParamsWithOptions(params, false);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult result) {
                // Success needs both a SUCCESS code from handleResultCode and a User payload.
                // Anything else, including SUCCESS without a User, is handled as a failure.
                if (ResultCode.handleResultCode(mActivity, result.code) == ResultCode.SUCCESS && result.data instanceof User) {
                    dismiss();
                    // The login is saved before onSuccess runs, so the listener is called after
                    // the user and a copy of the auth data have been stored.
                    LoginInfo info = new LoginInfo();
                    info.user = (User)result.data;
                    info.auth = new AuthResult();
                    info.auth.copy(authResult);
                    UserManager.getInstance(mActivity).saveLoginInfo(info);
                    mActivity.showToast(R.string.login_success);
                    onSuccess();
                } else {
                    mActivity.showToast(R.string.login_failed);
                    onFailed();
                }
            }

            @Override
            protected void onErrorResponse(Exception exception) {
                mActivity.showToast(R.string.login_failed);
                onFailed();
            }
        };
        request.execute();
    }

    // status codes reported through ILoginListener.loginStatus
    private void onLoginFinish(int status, Object data) {
        switch (status) {
            // Status 0 only shows a toast; it calls neither the server nor onSuccess, which fires
            // only from requestLogin's response.
            case 0:
                mActivity.showToast(R.string.login_success);
                break;
            case 1:
                mActivity.showToast(R.string.login_failed);
                onFailed();
                break;
            case 2:
                // Status 2 shows the loading indicator with the login-in-progress text.
                mActivity.showLoading(R.string.login_ing, true);
                break;
            case 3:
                // the platform handed back its authorization; log in on the server with it
                if (data instanceof AuthResult)
                    requestLogin((AuthResult)data);
                else
                    onFailed();
                break;
            // Statuses 4, 5 and 6 report failure without a toast; any other status is ignored.
            case 4:
            case 5:
                onFailed();
                break;
            case 6:
                onFailed();
                break;
        }
    }

    /**
     * Does nothing when no dialog is held; otherwise dismisses it and drops the reference so the
     * next launch starts from a new dialog.
     */
    public static void release() {
        if (sLoginDialog != null) {
            sLoginDialog.dismiss();
            sLoginDialog = null;
        }
    }
}
