/*
 * Drives the app through AppHarness as a user would, starting from the launched home screen. Each
 * test checks both what the screens show and what the server recorded, through server.collects and
 * server.questions. server.failNext makes the next call to a named endpoint fail, or succeed with
 * no data, to reach error and empty states. Requests run on other threads, so every check of a
 * result waits with waitUntil instead of asserting at once.
 */
package com.obneza.news;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneza.news.data.modle.detail.BaseDetail;
import com.obneza.news.manager.CollectManager;
import com.obneza.news.manager.QuestionManager;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.CollectsActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.MyQuestionActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.QuestionPageActivity;

import cn.markmjw.platform.WechatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectsQuestionsTest extends AppHarness {

    /**
     * J16: the collect icon adds and removes a collect; "my collects" on the personal tab lists
     * them by type, opens one, and removes one in edit mode.
     */
    @Test
    public void collectFromPageThenListOpenAndRemoveInCollects() {
        MainActivity main = launchMain();
        loginByPhone(main, "13900120101");
        long uid = server.userByPhone("13900120101").id;
        // A second article page is opened first and kept alive. It shows that collecting on one
        // page leaves another page's loaded detail at is_faved 0.
        NewsPageActivity other = openItem(main, "新能源汽车上半年销量创新高"); // open at the same time
        waitForLoaded(other, "newsDetail");
        NewsPageActivity page = openItem(main, "夏季用电高峰将至 电网加强巡检");
        waitForLoaded(page, "newsDetail");

        page.findViewById(R.id.iv_collect).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the other page's article stays uncollected", 0, ((BaseDetail) field(other, "newsDetail")).is_faved);
        // The server records id 205 for the article collected here; the intent check at the end of
        // this test expects the same id.
        assertEquals(Collections.singletonList(205L), server.collects(uid));
        page.findViewById(R.id.iv_collect).performClick();
        waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.collects(uid).isEmpty());
        // A third tap collects the article again. The wait is on the server count rather than the
        // toast text.
        page.findViewById(R.id.iv_collect).performClick();
        waitUntil(() -> server.collects(uid).size() == 1);
        // Adds id 101 through CollectManager with no page, so the list holds two entries. The
        // edit-mode delete can then be checked to leave exactly 101.
        CollectManager.getInstance().addCollect(page, 101);
        waitUntil(() -> server.collects(uid).size() == 2);

        personalTab(main).findViewById(R.id.tv_collects).performClick();
        CollectsActivity collects = startedActivity(main);
        // The six type tabs are checked before waiting for the article row to load.
        assertTrue(texts(collects).containsAll(Arrays.asList("文章", "专题", "图集", "视频", "VR", "直播")));
        waitUntil(() -> texts(collects).contains("夏季用电高峰将至 电网加强巡检"));
        // Moving to 专题 and back leaves 文章 as the current tab, so openItem finds the article row
        // there.
        tapTab(collects, "专题");
        waitUntil(() -> texts(collects).contains("城市更新专题"));
        tapTab(collects, "文章");

        NewsPageActivity opened = openItem(collects, "夏季用电高峰将至 电网加强巡检");
        // The page opened from the collects list receives the collected id as KEY_CID.
        assertEquals(205L, opened.getIntent().getExtras().getLong(NewsPageActivity.KEY_CID));

        // In edit mode a tapped row asks for confirmation instead of opening. Confirming removes
        // the collect on the server, shows a toast and drops the row.
        tapText(collects, "编辑");
        tapItem(collects, "夏季用电高峰将至 电网加强巡检");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> server.collects(uid).equals(Collections.singletonList(101L)));
        waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !texts(collects).contains("夏季用电高峰将至 电网加强巡检"));
    }

    @Test
    public void aRefusedCollectsListShowsTheErrorAndOneWithoutDataShowsNoCollects() {
        MainActivity main = launchMain();
        loginByPhone(main, "13900120102");
        // A refused first request to fav_list makes the page show the network_error text.
        server.failNext("fav_list", 400);
        personalTab(main).findViewById(R.id.tv_collects).performClick();
        CollectsActivity collects = startedActivity(main);
        String error = collects.getString(R.string.network_error);
        waitUntil(() -> hasText(collects, error));
        // The next fav_list call succeeds without data. Tapping the error text reloads, and the
        // empty-state text appears.
        server.failNext("fav_list", NewsServer.SUCCESS); // success, but no data
        tapText(collects, error);
        waitUntil(() -> hasText(collects, "暂无收藏，点击刷新"));
    }

    /**
     * J12: a Q&A page loads its page and detail; asking needs a login and goes to the page's
     * expert; the page's collect and share work.
     */
    @Test
    public void askTheExpertOnAQuestionPageThenCollectAndShare() {
        MainActivity main = launchMain();
        // The Q&A item is listed under the home screen's 本地 tab.
        tapTab(main, "本地");
        QuestionPageActivity page = openItem(main, "劳动合同纠纷怎么办？律师在线答疑");
        assertTrue(loadedUrl(page).startsWith(server.baseUrl() + "/page/1201"));
        waitForLoaded(page, "questionDetail");

        // Tapping tv_comment while logged out opens the login page. After logging in, the ask
        // dialog appears on the Q&A page.
        page.findViewById(R.id.tv_comment).performClick();
        logIn(startedActivity(page), "13900120102");
        Dialog ask = writeInDialog("公司拖欠工资该怎么维权");
        // The title "提问题" marks the dialog as a question to the expert rather than a comment.
        assertEquals("提问题", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        waitUntil(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        long uid = server.userByPhone("13900120102").id;
        // The stored question carries the page's cid 1201 and its expert id 1.
        NewsServer.Question question = server.questions(uid).get(0);
        assertEquals("公司拖欠工资该怎么维权", question.content);
        assertEquals(1201L, question.cid);
        assertEquals(1, question.expertId);

        page.findViewById(R.id.iv_collect).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(1201L), server.collects(uid));

        // The field is reset so the wait below sees only this share.
        WechatManager.lastShared = null;
        page.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        waitUntil(() -> WechatManager.lastShared != null);
        // The shared title is the Q&A item's title.
        assertEquals("劳动合同纠纷怎么办？律师在线答疑", WechatManager.lastShared.getTitle());
    }

    /** A link in a Q&A page opens the page it names, as it names it. */
    @Test
    public void linkInAQuestionPageOpensItsOwnUrl() throws Exception {
        MainActivity main = launchMain();
        tapTab(main, "本地");
        QuestionPageActivity page = openItem(main, "劳动合同纠纷怎么办？律师在线答疑");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String link = server.baseUrl() + "/page/1202";

        // The WebViewClient is called directly with an obneza link whose url parameter is
        // URL-encoded. The started intent must carry the decoded URL unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "obneza://news/1202?url=" + URLEncoder.encode(link, "UTF-8")));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(link, next.getStringExtra(QuestionPageActivity.EXTRA_NEWS_URL));
    }

    /** A Q&A page whose detail failed takes taps; its links open no page of another site with the user. */
    @Test
    public void aQuestionPageWithoutItsDetailTakesTapsAndItsLinks() throws Exception {
        MainActivity main = launchMain();
        loginByPhone(main, "13900120301");
        tapTab(main, "本地");
        // The detail request is refused, yet dataLoaded still turns true once loading ends.
        server.failNext("problem_detail", 400);
        QuestionPageActivity page = openItem(main, "劳动合同纠纷怎么办？律师在线答疑");
        waitUntil(() -> (Boolean) field(page, "dataLoaded"));
        // These taps with no detail loaded pass only if they throw nothing.
        page.findViewById(R.id.tv_comment).performClick();
        page.findViewById(R.id.iv_collect).performClick();

        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The comment link from the web page opens the comment dialog for the logged-in user.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obneza://detail/news/comment");
        assertNotNull(shownDialogWith(R.id.comment_edit));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "obneza://news/1?url=" + URLEncoder.encode("https://qa.example.com/1", "UTF-8"));
        QuestionPageActivity other = startedActivity(page);
        assertTrue(loadedUrl(other).startsWith("https://qa.example.com/1"));
        // The other host's page loads without a sessionid header.
        assertNull(shadowOf((WebView) other.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders().get("sessionid"));
    }

    /**
     * J13: "my questions" on the personal tab lists the user's questions with the experts'
     * answers, opens one, and deletes one in edit mode.
     */
    @Test
    public void myQuestionsListAnswersOpenAndDeleteInEditMode() {
        MainActivity main = launchMain();
        loginByPhone(main, "13900120103");
        long uid = server.userByPhone("13900120103").id;
        // The question is added through QuestionManager rather than a page. The server's reason
        // field is then set so the list shows it as the expert's answer.
        QuestionManager.getInstance().addQuestion(1202, "2", "夏天怎样预防中暑");
        waitUntil(() -> server.questions(uid).size() == 1);
        server.questions(uid).get(0).reason = "多喝水，避免正午外出。";

        // A refused first load of user_posts shows the error page.
        server.failNext("user_posts", 400);
        personalTab(main).findViewById(R.id.tv_my_question).performClick();
        MyQuestionActivity mine = startedActivity(main);
        // a refused first load shows the error page, whose tap loads the list
        String error = mine.getString(R.string.network_error);
        waitUntil(() -> hasText(mine, error));
        tapText(mine, error);
        waitUntil(() -> texts(mine).contains("夏天怎样预防中暑"));
        assertTrue(texts(mine).containsAll(Arrays.asList("李医生", "多喝水，避免正午外出。")));

        QuestionPageActivity opened = openItem(mine, "夏天怎样预防中暑");
        // The opened Q&A page receives cid 1202 and loads the server's /page/1202.
        assertEquals(1202L, opened.getIntent().getExtras().getLong(QuestionPageActivity.EXTRA_NEWS_CID));
        assertTrue(loadedUrl(opened).startsWith(server.baseUrl() + "/page/1202"));

        // Confirming the delete in edit mode removes the question on the server. The list is
        // checked only after the success toast appears.
        tapText(mine, "编辑");
        tapItem(mine, "夏天怎样预防中暑");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> server.questions(uid).isEmpty());
        waitUntil(() -> "删除问答成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(mine).contains("夏天怎样预防中暑"));
    }
}
