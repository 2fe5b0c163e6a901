/*
 * Robolectric tests of the promoted-app card's download and launch, push notification clicks, and
 * the two web screens. A promoted card downloads an APK, then opens the package installer. A push
 * opens the page its type and id point to. If no activity is running, the push starts the home
 * screen, which opens the page. The web screens send the user's headers and act on the app's own
 * links only for the test server's pages. Other sites get neither the headers nor the user. Each
 * test reads the intents started from shadows and checks the requests the test `server` recorded.
 */
package com.obneza.news;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JsResult;
import android.webkit.WebView;

import cn.markmjw.platform.QQManager;

import com.google.gson.Gson;
import com.obneza.news.data.modle.User;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.UserManager;
import com.obneza.news.ui.CusWebViewActivity;
import com.obneza.news.ui.H5SingleUrlActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.util.DeviceUtils;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushWebTest extends AppHarness {

    @Test
    public void promotedAppCardDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        // Tapping the card starts the download and posts a progress notification whose title holds
        // the card's name.
        MainActivity main = launchMain();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        tapItem(main, "欧布阅读 App 下载");
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("正在下载欧布阅读 App 下载应用", shadowOf(progress).getContentTitle());

        // The one-element array lets the lambda below store the intent it polls for.
        Intent[] install = new Intent[1];
        // The installer intent is started only once the download has finished, so the test polls
        // for it.
        waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        // The downloaded file must be over 1024 bytes and begin with "PK", the ZIP signature every
        // APK carries.
        assertTrue(apk.length > 1024 && apk[0] == 'P' && apk[1] == 'K');
        // The progress notification is gone once the installer opens.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void promotedAppLinkOpensTheInstalledAppAndAnyOtherLinkShowsTheError() {
        // Registers a stand-alone launcher activity in the shadow package manager, so the promoted
        // app counts as installed.
        ComponentName reader = new ComponentName("com.obneza.reader", "com.obneza.reader.MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(reader, launcher);
        MainActivity main = launchMain();
        tapTab(main, "科技");
        tapItem(main, "打开欧布阅读");
        // The card on the tech tab launches exactly that registered component.
        assertEquals(reader, shadowOf(main).getNextStartedActivity().getComponent());

        // A card of type 18 whose URL is a market link leads instead to the `download_url_error`
        // toast.
        BaseCard other = new Gson().fromJson("{\"type\":18,\"title\":\"欧布阅读\",\"url\":\"market://details?id=com.obneza.reader\"}", BaseCard.class);
        CardNavigator.openCard(other, main);
        assertEquals(main.getString(R.string.download_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushWhileTheAppRunsOpensThePageOfItsType() {
        MainActivity main = launchMain();
        clickPush("abc", "2", "市区新开通三条公交线路", server.baseUrl() + "/page/201");
        // The push id is parsed as a number; "abc" fails that, so nothing starts.
        assertNull("an id that is not a number opens nothing", shadowOf(main).getNextStartedActivity());

        clickPush("201", "2", "市区新开通三条公交线路", server.baseUrl() + "/page/201");
        // Type 2 with id 201 opens the article page, and its detail request carries cid 201.
        NewsPageActivity page = startedActivity(main);
        waitForLoaded(page, "newsDetail");
        assertEquals("201", last(server.requests("/api/article_detail")).get("cid"));
    }

    @Test
    public void pushWithNoActivityStartsTheHomeScreenWhichOpensThePage() {
        Application app = RuntimeEnvironment.getApplication();
        clickPush("1601", "16", "本地天气预报", server.baseUrl() + "/page/1601");
        // With no activity running, the click starts the home screen from the application context.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen, built from that intent, goes on to open the type-16 page in the web
        // screen at the pushed URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        CusWebViewActivity web = startedActivity(main);
        assertEquals(server.baseUrl() + "/page/1601", loadedUrl(web));
    }

    @Test
    public void webCardLoadsWithTheUserHeadersAndFollowsItsAppLinks() throws Exception {
        MainActivity main = launchMain();
        // Logs in first, so the web headers below carry a real session.
        loginByPhone(main, "13900140021");
        tapTab(main, "本地");
        tapItem(main, "本地天气预报");
        CusWebViewActivity web = startedActivity(main);
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(server.baseUrl() + "/page/1601", shadow.getLastLoadedUrl());
        User user = UserManager.getInstance(web).getUser();
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals(DeviceUtils.getDeviceId(), headers.get("devID"));
        assertEquals(user.sessionid, headers.get("sessionid"));
        assertEquals(user.id, headers.get("uid"));
        // The web screen sends the device id and the user's session, id and phone number as extra
        // HTTP headers.
        assertEquals("13900140021", headers.get("telephone"));

        // Clears the last share, so the asserts below see only the share this link causes.
        QQManager.lastShared = null;
        String image = server.baseUrl() + "/img/card1601.png";
        // Title, image and description are separate URL-encoded path segments, and the page to
        // share is the encoded `url` query parameter.
        String link = "obneza://share/qq/" + URLEncoder.encode("本地天气预报", "UTF-8") + "/" + URLEncoder.encode(image, "UTF-8")
                + "/" + URLEncoder.encode("未来三天晴", "UTF-8") + "?url=" + URLEncoder.encode(server.baseUrl() + "/page/1601", "UTF-8");
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("本地天气预报", QQManager.lastShared.getTitle());
        assertEquals("未来三天晴", QQManager.lastShared.getDescription());
        assertEquals(image, QQManager.lastShared.getImageUri());
        assertEquals(server.baseUrl() + "/page/1601", QQManager.lastShared.getShareUrl());

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "obneza://browser?url=" + URLEncoder.encode(server.baseUrl() + "/page/1701", "UTF-8"));
        // The browser link opens a second web screen loading the decoded URL.
        CusWebViewActivity second = startedActivity(web);
        assertEquals(server.baseUrl() + "/page/1701", loadedUrl(second));

        JsResult alert = new JsResult(null); // an alert the user closes with back answers the page's script
        shadow.getWebChromeClient().onJsAlert(webView, server.baseUrl() + "/page/1601", "已提交", alert);
        // Cancelling the dialog is closing it with back; `idle` lets the cancel reach the
        // `JsResult`.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(shadowOf(alert).wasCancelled());

        // Another site gets neither the user's headers nor the user from the get/user link.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "obneza://browser?url=" + URLEncoder.encode("https://vote.example.com/", "UTF-8"));
        // The web screen opened for another site sends no `sessionid` header.
        assertNull(shadowOf((WebView) startedActivity(web).findViewById(R.id.web_view)).getLastAdditionalHttpHeaders().get("sessionid"));
        webView.loadUrl("https://vote.example.com/");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "obneza://get/user"));
        assertEquals("https://vote.example.com/", shadow.getLastLoadedUrl());
    }

    @Test
    public void h5CardLoadsItsPageAndAnswersAppLoginOnceLoggedIn() {
        MainActivity main = launchMain();
        tapItem(main, "端午节最美龙舟投票");
        H5SingleUrlActivity h5 = startedActivity(main);
        WebView webView = (WebView) h5.findViewById(R.id.web_view);
        // The H5 card loads its page in the screen's WebView.
        assertEquals(server.baseUrl() + "/page/1301", shadowOf(webView).getLastLoadedUrl());

        // The page's script reaches the app through the interface named "kfApp"; the test calls it
        // directly, as the script would.
        H5SingleUrlActivity.JSNotify kfApp = (H5SingleUrlActivity.JSNotify) shadowOf(webView).getJavascriptInterface("kfApp");
        kfApp.appLogin();
        // `peekNextStartedActivity` leaves the login intent queued, so `startedActivity(h5)` on
        // the next line can still build it.
        assertEquals(LoginActivity.class.getName(), shadowOf(h5).peekNextStartedActivity().getComponent().getClassName());
        logIn(startedActivity(h5), "13900140022");
        String sessionId = UserManager.getInstance(h5).getUser().sessionid;
        // After the login the page gets the session id through a `loginCallback` call loaded as a
        // javascript: URL.
        assertEquals("javascript:loginCallback('" + sessionId + "')", shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("https://vote.example.com/"); // a page of another site asks too
        kfApp.appLogin();
        idle();
        // On another site `appLogin` loads nothing, so the last URL is still that site's.
        assertEquals("https://vote.example.com/", shadowOf(webView).getLastLoadedUrl());
    }

    /** The user taps a push notification carrying these extras. */
    private static void clickPush(String id, String type, String title, String url) {
        // Every extra is a string, so a non-numeric id such as "abc" reaches the app as it is and
        // is parsed there.
        UMessage message = new UMessage();
        message.extra = new HashMap<>();
        message.extra.put("id", id);
        message.extra.put("type", type);
        message.extra.put("title", title);
        message.extra.put("url", url);
        // The click goes through the application's push agent as a real notification tap would.
        MyApplication.pushAgent.clickNotification(message);
        waitUntil(() -> true);
    }
}
