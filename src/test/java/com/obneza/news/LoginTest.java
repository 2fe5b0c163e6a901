/*
 * Tests phone-code login and the three social logins against the test server, checking which
 * requests reached it and which user UserManager keeps. The phone login starts from the collect
 * button on a news page, so finishing it must also carry out the collect that asked for it. Input
 * checks are tested by comparing request counts before and after, which proves a refused attempt
 * sends nothing. Each social button must end in a user_login request whose platform, openid and
 * token match that network.
 */
package com.obneza.news;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.news.manager.UserManager;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J20 phone login and J21 social login. */
public class LoginTest extends AppHarness {

    @Test
    public void phoneLoginFromACollectRunsTheCollectAndStaysLoggedIn() throws Exception {
        String phone = "13900130001";
        MainActivity main = launchMain();
        NewsPageActivity page = openItem(main, "市区新开通三条公交线路");
        waitForLoaded(page, "newsDetail");
        // Collecting as a visitor opens the login page instead of collecting at once.
        page.findViewById(R.id.iv_collect).performClick();

        LoginActivity login = startedActivity(page);
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.tv_send).performClick();
        // Both conditions are needed: the server has issued a code and the app has shown its
        // toast.
        waitUntil(() -> server.lastSmsCode(phone) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Advancing the main clock just past one second lets one countdown tick run, so the button
        // reads 59s and stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("59s", ((TextView) login.findViewById(R.id.tv_send)).getText().toString());
        assertFalse("counting down", login.findViewById(R.id.tv_send).isEnabled());
        ((EditText) login.findViewById(R.id.tv_password)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();

        waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        NewsServer.User user = server.userByPhone(phone);
        // The collect that started the login must reach the server for content 201 after login.
        waitUntil(() -> server.collects(user.id).contains(201L));
        // The expected value depends on whether the server gave this user coupons at login.
        assertEquals(user.coupons.isEmpty() ? 2 : 1, MyApplication.getCoupons);

        // After a new process the stored user must still be the one the server created.
        newProcess();
        assertEquals(String.valueOf(user.id), UserManager.getInstance(main).getUser().id);
    }

    @Test
    public void emptyPhoneOrCodeOrNoCodeSentShowsItsMessageAndSendsNothing() {
        MainActivity main = launchMain();
        LoginActivity.start(main);
        LoginActivity login = startedActivity(main);
        // Request baselines show that none of the refused attempts below reaches the server.
        int sms = server.requests("/api/send_sms").size();
        int logins = server.requests("/api/user_login_account").size();

        login.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.tv_phone)).setText("13900130002");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.tv_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // A code typed before any was requested is refused on the device with its own toast.
        assertEquals("请正确获取验证码!!!", ShadowToast.getTextOfLatestToast());

        // Running queued main-thread work first means a request sent late would still be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sms, server.requests("/api/send_sms").size());
        assertEquals(logins, server.requests("/api/user_login_account").size());
        assertFalse(UserManager.getInstance(main).isLoggedIn());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        String phone = "13900130003";
        MainActivity main = launchMain();
        LoginActivity.start(main);
        LoginActivity login = startedActivity(main);
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.tv_password)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_login).performClick();

        // The login button is enabled again once the server's answer has been handled.
        waitUntil(() -> login.findViewById(R.id.tv_login).isEnabled());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance(main).isLoggedIn());
    }

    @Test
    public void weiboWechatAndQqSignInThroughTheServer() {
        MainActivity main = launchMain();
        String[] names = {"weibo", "wechat", "qq"};
        // The arrays line up by index, so buttons[i] belongs to names[i] and sends platform i + 1:
        // weibo 1, wechat 2, qq 3.
        int[] buttons = {R.id.weibo_btn, R.id.wx_btn, R.id.qq_btn};
        for (int i = 0; i < 3; i++) {
            int before = server.requests("/api/user_login").size();
            LoginActivity.start(main);
            LoginActivity login = startedActivity(main);
            login.findViewById(buttons[i]).performClick();
            if (buttons[i] == R.id.wx_btn) {
                // WeChat's result comes back through another activity, which has to be started for
                // the login to finish.
                startedActivity(login); // WeChat answers through wxapi.WXEntryActivity
            }
            waitUntil(login::isFinishing);

            // get(before) is the first user_login request sent since this round began, so each
            // round reads its own request.
            Map<String, String> sent = server.requests("/api/user_login").get(before);
            assertEquals(String.valueOf(i + 1), sent.get("platform"));
            assertEquals("stub-" + names[i] + "-openid", sent.get("openid"));
            assertEquals("stub-" + names[i] + "-token", sent.get("access_token"));
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            NewsServer.User user = null;
            // The server's user is found by the openid sent; with several matches the last one is
            // kept.
            for (NewsServer.User u : server.users()) {
                if (sent.get("openid").equals(u.openid)) {
                    user = u;
                }
            }
            assertEquals(String.valueOf(user.id), UserManager.getInstance(main).getUser().id);
        }
    }
}
