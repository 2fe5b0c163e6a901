// Stand-in for cn.markmjw.platform.login.wechat.WechatLoginHandler (not served by any registry).
// No WeChat client is behind it. login does the client's part: it opens the app's
// wxapi.WXEntryActivity, as WeChat does once the user agrees; the app hands the SendAuth.Resp it
// posts to handleResponse, which reports success (status 3) with an AuthResult for WeChat holding
// a made-up id and token.
package cn.markmjw.platform.login.wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import cn.markmjw.platform.login.AuthResult;
import cn.markmjw.platform.login.ILoginListener;

public class WechatLoginHandler {

    private final Context context;

    private ILoginListener listener;

    public WechatLoginHandler(Context context) {
        this.context = context;
    }

    public void setRequestUserInfo(boolean requestUserInfo) {
    }

    public void login(ILoginListener listener) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void handleResponse(SendAuth.Resp resp) {
        AuthResult result = new AuthResult();
        result.from = AuthResult.FROM_WECHAT;
        result.id = "stub-wechat-openid";
        result.accessToken = "stub-wechat-token";
        listener.loginStatus(3, result);
    }
}
