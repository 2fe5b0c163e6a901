/*
 * Drives share and feedback flows end to end against the test server: article and video shares
 * through the share dialog, a vote share raised from an H5 page's JavaScript bridge, and the
 * feedback form behind the channel panel. Shares are checked through the static last-shared model
 * and scene that the QQ and Wechat managers hold, so a test clears that state first whenever it
 * waits for it to change. Feedback is checked against what the server stored.
 */
package com.obneza.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.markmjw.platform.QQManager;
import cn.markmjw.platform.ShareModel;
import cn.markmjw.platform.WechatManager;

import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.FeedBackActivity;
import com.obneza.news.ui.H5SingleUrlActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareFeedbackTest extends AppHarness {

    @Test
    public void articleIsSharedFromTheBottomBarAndItsLinkCopied() {
        MainActivity main = launchMain();
        tapItem(main, "市区新开通三条公交线路");
        NewsPageActivity page = startedActivity(main);
        // The share needs the article detail, so the page must finish loading before the share
        // button is tapped; the QQ share then carries the detail's title, page link, card image
        // and summary.
        waitForLoaded(page, "newsDetail");

        page.findViewById(R.id.iv_share).performClick();
        shareToQq(page);
        ShareModel shared = QQManager.lastShared;
        assertEquals("市区新开通三条公交线路", shared.getTitle());
        assertEquals(server.baseUrl() + "/page/201", shared.getShareUrl());
        assertEquals(server.baseUrl() + "/img/card201.png", shared.getImageUri());
        assertEquals("三条新线路连接城东新区与地铁站。", shared.getDescription());

        // The share dialog closes after each choice, so it is opened again; the other option
        // copies the page link to the clipboard and shows the copied toast instead of calling a
        // platform.
        page.findViewById(R.id.iv_share).performClick();
        shareTo(page, R.id.share_other);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "/page/201", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFromTheListIsSharedToTheWechatTimeline() {
        MainActivity main = launchMain();
        // Cleared so the wait below ends on this share rather than on one left by an earlier test.
        WechatManager.lastShared = null;
        // Child 1 of the video tab's list is the first card here; its own share button opens the
        // dialog straight from the list, without the video page.
        openTab(main, 1, "大熊猫的一天").getChildAt(1).findViewById(R.id.video_share).performClick();
        shareTo(main, R.id.share_pengyouquan);
        waitUntil(() -> WechatManager.lastShared != null);
        assertEquals(WechatManager.SCENE_TIMELINE, WechatManager.lastScene);
        assertEquals("大熊猫的一天", WechatManager.lastShared.getTitle());
        assertEquals(server.baseUrl() + "/page/401", WechatManager.lastShared.getShareUrl());
    }

    @Test
    public void voteShareFromAnH5PageCutsTheDescriptionTo140() {
        // The nine-character phrase is appended until the text reaches 200: 22 copies make 198, so
        // 23 copies make 207 characters, and the description must come back cut to the first 140.
        StringBuilder content = new StringBuilder();
        while (content.length() < 200) {
            content.append("龙舟投票正在进行，");
        }
        H5SingleUrlActivity h5 = Robolectric.buildActivity(H5SingleUrlActivity.class,
                new Intent().putExtra("url", server.baseUrl() + "/page/1301")).setup().get();
        QQManager.lastShared = null;
        // The object the page exposes to its JavaScript under the name kfApp is called directly,
        // as the page script would call it.
        H5SingleUrlActivity.JSNotify kfApp = (H5SingleUrlActivity.JSNotify)
                shadowOf((WebView) h5.findViewById(R.id.web_view)).getJavascriptInterface("kfApp");
        kfApp.appVoteShare("端午节最美龙舟投票", content.toString(), "http://vote.example/1301", "http://vote.example/1301.png");
        // Runs the main thread's queued work so the share dialog is up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone).performClick();
        assertEquals(QQManager.SCENE_QZONE, QQManager.lastScene);
        assertEquals(content.substring(0, 140), QQManager.lastShared.getDescription());
        assertEquals("http://vote.example/1301", QQManager.lastShared.getShareUrl());
        assertEquals("http://vote.example/1301.png", QQManager.lastShared.getImageUri());
    }

    @Test
    public void feedbackFromTheChannelPanelIsSentAndKept() {
        MainActivity main = launchMain();
        main.findViewById(R.id.channel_select_arrow_down).performClick();
        View panel = main.findViewById(R.id.cate_select_container);
        waitUntil(() -> panel.findViewById(R.id.tv_feedback) != null);
        panel.findViewById(R.id.tv_feedback).performClick();
        // Without a logged-in user the feedback entry leads to login, not to the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginByPhone(main, "13900140001");
        panel.findViewById(R.id.tv_feedback).performClick();
        FeedBackActivity feedback = startedActivity(main);

        // Submission checks content before contact: an empty form reports missing content, content
        // alone reports the missing phone, and only both together are sent.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您反馈的内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.input_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请留下您的联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.tv_phone)).setText("13900140001");
        feedback.findViewById(R.id.tv_submit).performClick();
        // The form closes itself once the server accepts it; the stored entry keeps the text, the
        // phone and the logged-in user's id.
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        NewsServer.Feedback kept = last(server.feedback());
        assertEquals("希望增加夜间模式", kept.advise);
        assertEquals("13900140001", kept.phone);
        assertEquals(server.userByPhone("13900140001").id, kept.uid);
    }
}
