/*
 * Robolectric tests of the reading pages: the article page, the font size setting, the image
 * gallery and the special page. Each test opens a page from a card on the home screen, or through
 * the page's `start` method. It then drives the page's WebView links, dialogs and buttons, and
 * checks what the test `server` recorded. Request counts are taken before an action, so a wait can
 * tell when a new request arrives. `failNext` makes the server's next call to an endpoint fail
 * with the given status, which lets the tests cover the error paths. The font setting is stored
 * through `AppHelper`, and later pages open with it.
 */
package com.obneza.news;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.news.ui.CommentListActivity;
import com.obneza.news.ui.ImagePageActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.QuestionPageActivity;
import com.obneza.news.ui.SpecialActivity;
import com.obneza.news.util.AppHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;

import cn.markmjw.platform.WechatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading pages: article (J3), font size (J4), gallery (J5) and special (J6). */
public class ReadingPagesTest extends AppHarness {

    @Test
    public void anArticleLoadsItsPageAndDetailAndItsLinksShareAndOpenArticles() throws Exception {
        MainActivity main = launchMain();
        // Counts the detail requests made so far, so the wait below can spot the new one.
        int details = server.requests("/api/article_detail").size();
        // Clears the last share, so the wait below only ends on this page's share.
        WechatManager.lastShared = null;
        tapItem(main, "市区新开通三条公交线路");
        NewsPageActivity page = startedActivity(main);
        // With the font setting unchanged, the page URL gets `fontsize=2`.
        assertEquals(server.baseUrl() + "/page/201?fontsize=2", loadedUrl(page));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        assertTrue(web.getLastAdditionalHttpHeaders().containsKey("devID"));
        waitUntil(() -> server.requests("/api/article_detail").size() > details);
        assertEquals("201", last(server.requests("/api/article_detail")).get("cid"));

        waitForLoaded(page, "newsDetail");
        // The comment button opens the comment list for the article id 201 taken from the loaded
        // detail.
        page.findViewById(R.id.iv_comment).performClick(); // the bottom bar holds the detail
        assertEquals(201L, shadowOf(page).getNextStartedActivity().getLongExtra(CommentListActivity.EXTRA_CATE_ID, 0));
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.web_view), "obneza://share/weixin");
        waitUntil(() -> WechatManager.lastShared != null);
        assertEquals("市区新开通三条公交线路", WechatManager.lastShared.getTitle());
        // The share uses the article's title and its URL without the fontsize parameter.
        assertEquals(server.baseUrl() + "/page/201", WechatManager.lastShared.getShareUrl());

        String other = server.baseUrl() + "/page/202";
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.web_view),
                "obneza://news/202?url=" + URLEncoder.encode(other, "UTF-8"));
        NewsPageActivity next = startedActivity(page);
        assertEquals(202L, next.getIntent().getLongExtra(NewsPageActivity.KEY_CID, 0));
        assertEquals(other + "?fontsize=2", loadedUrl(next));
    }

    @Test
    public void anArticleWithoutItsDetailTakesAGuestsCommentAfterLoginStopsItsSpinnerAndKeepsTheUserFromOtherSites() {
        MainActivity main = launchMain();
        // The detail request fails with 400, so the page must work without its detail.
        server.failNext("article_detail", 400);
        tapItem(main, "市区新开通三条公交线路");
        NewsPageActivity page = startedActivity(main);
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand.
        client.onPageFinished(webView, loadedUrl(page));
        // `detailLoaded`, read by reflection, is set even though the detail request failed.
        waitUntil(() -> (Boolean) field(page, "detailLoaded"));

        client.shouldOverrideUrlLoading(webView, "obneza://detail/news/comment"); // a comment, not a reply
        logIn(startedActivity(page), "13900010302");
        // After the login, the comment dialog opens for the guest's original action.
        assertNotNull(shownDialogWith(R.id.comment_edit));

        server.failNext("article_detail", 500);
        page.onRefresh();
        // A refresh whose detail request fails with 500 must still stop the spinner.
        waitUntil(() -> !((SwipeRefreshLayout) page.findViewById(R.id.swipe_layout)).isRefreshing());

        webView.loadUrl("https://vote.example.com/");
        client.shouldOverrideUrlLoading(webView, "obneza://get/user");
        idle();
        // On another site the get/user link loads nothing, so the last URL is still the site's.
        assertEquals("https://vote.example.com/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theFontSettingChangesThePageAndTheNextPagesOpenWithIt() {
        MainActivity main = launchMain();
        tapItem(main, "人工智能助手走进社区服务中心");
        NewsPageActivity page = startedActivity(main);
        page.findViewById(R.id.font).performClick();
        idle();
        Dialog dialog = shownDialogWith(R.id.font_seekbar);
        assertNotNull(dialog);
        View seekbar = dialog.findViewById(R.id.font_seekbar);
        // Touches the vertical middle of the bar, 5 pixels from its right end, which selects the
        // top step.
        float y = seekbar.getHeight() / 2f, x = seekbar.getWidth() - 5;
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, form a tap.
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(3, AppHelper.getInstance().getInt("page_setting_font", 1));
        // The stored setting is 3 and the script call carries 4, just as setting 1 gave
        // `fontsize=2` above.
        assertEquals("javascript:font('4')", loadedUrl(page));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        tapItem(main, "市区新开通三条公交线路");
        // Pages opened afterwards, the question page included, append `fontsize=4`.
        assertEquals(server.baseUrl() + "/page/201?fontsize=4", loadedUrl(startedActivity(main)));
        QuestionPageActivity.start(main, 1201, server.baseUrl() + "/page/1201", "劳动合同纠纷怎么办？律师在线答疑", false);
        assertEquals(server.baseUrl() + "/page/1201?fontsize=4", loadedUrl(startedActivity(main)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the save hands the file to the media store, which decodes it
    public void theGalleryShowsItsImagesWithCountAndCaptionsAndSavesTheShownOne() {
        MainActivity main = launchMain();
        tapItem(main, "春日植物园花海");
        ImagePageActivity gallery = startedActivity(main);
        // Captions come from the image detail, so the test waits for the first one.
        waitUntil(() -> hasText(gallery, "郁金香花田"));
        assertEquals("301", last(server.requests("/api/image_detail")).get("cid"));
        // The counter shows the current position out of the number of images, starting at 1.
        assertEquals("1/4", ((TextView) gallery.findViewById(R.id.tv_position_num)).getText().toString());
        assertTrue(hasText(gallery, "春日植物园花海"));

        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // Moving the pager to item 1 updates the counter to 2/4 and shows the second caption.
        assertEquals("2/4", ((TextView) gallery.findViewById(R.id.tv_position_num)).getText().toString());
        assertTrue(hasText(gallery, "樱花大道"));

        File saved = new File(Environment.getExternalStorageDirectory(), "kfimages");
        gallery.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = saved.listFiles();
        // Saving writes exactly one non-empty file into the kfimages directory on external
        // storage.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void aCommentOnTheGalleryReloadsItsDetail() {
        MainActivity main = launchMain();
        loginByPhone(main, "13900010501");
        tapItem(main, "春日植物园花海");
        ImagePageActivity gallery = startedActivity(main);
        waitUntil(() -> hasText(gallery, "郁金香花田"));
        // Counts the detail loads so far, so the wait below sees the reload the comment causes.
        int loads = server.requests("/api/image_detail").size();
        gallery.findViewById(R.id.tv_comment).performClick();
        writeInDialog("花开得真好");
        waitUntil(() -> server.requests("/api/image_detail").size() > loads);
        // The comment is stored under the gallery's id 301.
        assertEquals("花开得真好", last(server.comments(301)).content);
    }

    @Test
    public void aSpecialShowsItsHeaderCardsAndCommentsAndATappedCommentAsksForLogin() {
        MainActivity main = launchMain();
        // The page loads its comments when it opens, so the wait below ends on that first list
        // request.
        int lists = server.requests("/api/comment_list").size();
        tapItem(main, "城市更新专题");
        SpecialActivity special = startedActivity(main);
        waitUntil(() -> server.requests("/api/comment_list").size() > lists);
        idle();
        assertTrue(hasText(special, "城市更新专题"));
        assertTrue(hasText(special, "老城焕新，看城市如何变得更宜居。"));
        assertTrue(hasText(special, "老旧小区加装电梯工作提速"));
        assertEquals("101", last(server.requests("/api/comment_list")).get("cid"));

        special.findViewById(R.id.tv_comment).performClick();
        writeInDialog("希望老城越来越好");
        // The comment is followed by a second list request, hence `lists + 1`.
        waitUntil(() -> server.requests("/api/comment_list").size() > lists + 1);
        idle();
        assertNotNull("the comment is listed", itemTap(special.getWindow().getDecorView(), "希望老城越来越好"));

        tapItem(special, "希望老城越来越好");
        // A logged-out tap on a comment starts the login screen instead of a reply.
        assertEquals(LoginActivity.class.getName(), shadowOf(special).getNextStartedActivity().getComponent().getClassName());
        loginByPhone(special, "13900010601");
        tapItem(special, "希望老城越来越好");
        String reply = ((EditText) shownDialogWith(R.id.comment_submit).findViewById(R.id.comment_edit)).getText().toString();
        // Logged in, the tap opens the reply dialog prefilled with an @ and the name of the guest
        // who wrote the comment.
        assertTrue(reply, reply.startsWith("@匿名网友"));
        int replies = server.requests("/api/comment_list").size();
        writeInDialog("同感");
        waitUntil(() -> server.requests("/api/comment_list").size() > replies);
        idle();
        // After the reply, the list shows "2楼", the floor label of the newest of the two comments.
        assertTrue("the newest of two comments is on floor 2", hasText(special, "2楼"));

        SpecialActivity.start(main, 101, "");
        // A special started with an empty title closes at once.
        assertTrue("a special without a title closes", startedActivity(main).isFinishing());
        server.failNext("comment_list", 400);
        SpecialActivity.start(main, 101, "城市更新专题");
        SpecialActivity failed = startedActivity(main);
        // A comment list that fails with 400 shows the network error text.
        waitUntil(() -> hasText(failed, failed.getString(R.string.network_error)));
    }
}
