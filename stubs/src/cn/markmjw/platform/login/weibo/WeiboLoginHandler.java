// Stand-in for cn.markmjw.platform.login.weibo.WeiboLoginHandler (not served by any registry). No
// sign-in service is behind it: login reports success (status 3) to the listener, on the main
// thread, with an AuthResult for Weibo holding a made-up id and token.
package cn.markmjw.platform.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.markmjw.platform.login.AuthResult;
import cn.markmjw.platform.login.ILoginListener;

public class WeiboLoginHandler {

    public WeiboLoginHandler() {
    }

    public void setRequestUserInfo(boolean requestUserInfo) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void login(Activity activity, final ILoginListener listener) {
        final AuthResult result = new AuthResult();
        result.from = AuthResult.FROM_WEIBO;
        result.id = "stub-weibo-openid";
        result.accessToken = "stub-weibo-token";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.loginStatus(3, result);
            }
        });
    }
}
