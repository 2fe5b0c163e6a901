/*
 * Tests the home news tab, the channel panel and search through the app's screens and the test
 * server. Most checks read the parameters the server recorded for content_list, search_list and
 * channel requests, such as chanId, page and keyword, so the tests show what the app asked for and
 * not only what it drew. Channel order and hidden channels are read from the server by device id,
 * which the panel test sets first. cell and shownList locate the grid cell or card list that the
 * steps act on.
 */
package com.obneza.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.SearchActivity;
import com.obneza.news.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home news tab (J1), the channel panel (J2) and search (J18). */
public class NewsTest extends AppHarness {

    @Test
    public void newsTabShowsTheChannelsCardsAndATappedCardOpensItsArticle() {
        int earlier = server.requests("/api/content_list").size();
        MainActivity main = launchMain();
        // get(earlier) is the first content_list request of this launch: channel 1, page 1, 20
        // items a page.
        Map<String, String> first = server.requests("/api/content_list").get(earlier);
        assertEquals("1", first.get("chanId"));
        assertEquals("1", first.get("page"));
        assertEquals("20", first.get("pcount"));

        tapItem(main, "人工智能助手走进社区服务中心");
        NewsPageActivity page = startedActivity(main);
        assertEquals(202L, page.getIntent().getLongExtra(NewsPageActivity.KEY_CID, 0));
        // The article is loaded from the server's page for that content id.
        assertTrue(loadedUrl(page).startsWith(server.baseUrl() + "/page/202"));
    }

    @Test
    public void closingTheHomeScreenStopsItsFocusImagesTurning() {
        // A controller is used so the activity can be driven through pause, stop and destroy.
        ActivityController<MainActivity> home = launchHome();
        ViewPager focus = (ViewPager) home.get().findViewById(R.id.viewpager_header);
        home.pause().stop().destroy();
        int shown = focus.getCurrentItem();
        // After three seconds of main-thread time, an unchanged focus page shows the auto-turn
        // stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, focus.getCurrentItem());
    }

    @Test
    public void theEndOfAFullPageLoadsTheNextAndASecondNewsTabTapRefreshes() {
        ActivityController<MainActivity> home = launchHome();
        MainActivity main = home.get();
        tapTab(main, "本地");
        tapTab(main, "科技"); // the first channel's view is dropped, two channels away
        int loads = server.requests("/api/content_list").size();
        tapTab(main, "推荐");
        // Coming back rebuilds the channel's view, which fetches its list again.
        waitUntil(() -> server.requests("/api/content_list").size() > loads);
        assertEquals("a new view reloads from page 1", "1", last(server.requests("/api/content_list")).get("page"));
        settle(main);
        RecyclerView list = shownList(main);
        int before = list.getAdapter().getItemCount();
        // Reaching the end of a full first page must request page 2.
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() > before);
        assertEquals("2", last(server.requests("/api/content_list")).get("page"));
        int requests = server.requests("/api/content_list").size();
        // Page 2 held fewer items than a page, so a second scroll to the end must request nothing.
        scrollToEnd(list);
        idle();
        assertEquals("a short page ends the list", requests, server.requests("/api/content_list").size());

        View newsTab = main.findViewById(R.id.tab_bottom).findViewWithTag("tab_one");
        // While the news tab is already shown, one tap alone must not reload.
        newsTab.performClick();
        idle();
        assertEquals(requests, server.requests("/api/content_list").size());
        // A second tap in a row refreshes from page 1.
        newsTab.performClick();
        waitUntil(() -> server.requests("/api/content_list").size() > requests);
        assertEquals("1", last(server.requests("/api/content_list")).get("page"));

        // after the screen turned, a second tap refreshes the restored news tab
        home.recreate();
        // The tab is taken from the recreated activity; a view of the destroyed one would not
        // reach the restored tab.
        View turnedTab = home.get().findViewById(R.id.tab_bottom).findViewWithTag("tab_one");
        waitUntil(() -> hasText(home.get(), "人工智能助手走进社区服务中心"));
        idle();
        // The baseline is taken after the restored tab has loaded, so only the double tap can
        // raise the count.
        int restored = server.requests("/api/content_list").size();
        turnedTab.performClick();
        turnedTab.performClick();
        waitUntil(() -> server.requests("/api/content_list").size() > restored);
    }

    @Test
    public void theGuideShowsOnTheFirstRunOnly() {
        MainActivity main = launchMain();
        // Only a dialog containing the guide's first button counts as the guide.
        Dialog guide = shownDialogWith(R.id.guide_search_know);
        assertNotNull(guide);
        guide.findViewById(R.id.guide_search_know).performClick();
        // Both steps of the guide must be acknowledged before it closes.
        guide.findViewById(R.id.guide_channel_know).performClick();
        idle();
        assertFalse(guide.isShowing());
        // The guide's flag is stored as false, which keeps it off at the next launch.
        assertEquals(false, PrefUtil.getValue(main, "show_guide", true));

        launchMain();
        assertEquals(null, shownDialogWith(R.id.guide_search_know));
    }

    @Test
    public void offlineOrRefusedTheChannelsShowTheErrorAndRetryLoadsThem() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network and a refused channel list together put the home screen on its error
        // page.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.failNext("channel_list_v2", 400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        String offline = main.getString(R.string.network_error);
        waitUntil(() -> hasText(main, offline)); // the channel list was refused
        // The retry loads the channels, but the still-offline content list keeps the error page
        // and no cards.
        tapText(main, offline);
        waitUntil(() -> hasText(main, "科技"));
        assertTrue(hasText(main, offline));
        assertFalse(hasText(main, "人工智能助手走进社区服务中心"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, a single refused content request shows the error again, and the
        // next tap loads cards.
        server.failNext("content_list", 400);
        tapText(main, offline);
        waitUntil(() -> hasText(main, offline)); // the channel's page was refused
        tapText(main, offline);
        waitUntil(() -> hasText(main, "人工智能助手走进社区服务中心"));
        assertFalse(hasText(main, offline));
    }

    @Test
    public void theChannelPanelReordersHidesAndAddsChannelsTheServerKeepsTheOrderAndAnEmptyChannelSaysSo() {
        // The device id keys the channel order the server keeps, so the check below reads this
        // test's own order.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "jobsnews-channel-panel");
        MainActivity main = launchMain();
        main.findViewById(R.id.channel_select_arrow_down).performClick();
        idle();
        GridView shown = (GridView) main.findViewById(R.id.dynamic_grid);
        GridView hidden = (GridView) main.findViewById(R.id.fix_grid);
        assertTrue(shown.isShown());

        // drag 科技 onto 本地
        View tech = cell(shown, "科技");
        // A long press starts dragging 科技; the ACTION_UP at the middle of 本地 drops it there.
        shown.getOnItemLongClickListener().onItemLongClick(shown, tech, shown.indexOfChild(tech), 0);
        View local = cell(shown, "本地");
        shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                local.getLeft() + local.getWidth() / 2f, local.getTop() + local.getHeight() / 2f, 0));
        idle();
        // 推荐 has no delete button, so it cannot be removed from the shown channels.
        assertEquals(View.GONE, cell(shown, "推荐").findViewById(R.id.delete_btn).getVisibility());
        cell(shown, "体育").findViewById(R.id.delete_btn).performClick();
        idle();
        main.onBackPressed(); // ends edit mode, the panel stays
        idle();
        assertTrue(hidden.isShown());
        // Each tap in the hidden grid adds that channel to the end of the shown ones.
        for (String name : new String[]{"汽车", "公益"}) {
            View add = cell(hidden, name);
            hidden.performItemClick(add, hidden.indexOfChild(add), 0);
            idle();
        }
        // 8 is the id of 公益, as the chanId check below shows; waiting for it means both additions
        // reached the server.
        waitUntil(() -> server.channelOrder("jobsnews-channel-panel", 2).contains(8));
        View charity = cell(shown, "公益"); // a channel with nothing in it yet
        // Tapping a shown channel closes the panel and opens that channel's list.
        shown.performItemClick(charity, shown.indexOfChild(charity), 0);
        waitUntil(() -> server.requests("/api/content_list").stream().anyMatch(r -> "8".equals(r.get("chanId"))));
        settle(main);
        // An empty channel shows this prompt instead of cards.
        waitUntil(() -> hasText(main, "暂无内容，点击刷新"));
        assertFalse(shown.isShown());

        // The order the server keeps reflects the drag, the removal and both additions.
        assertEquals(Arrays.asList(1, 3, 2, 4, 7, 8), server.channelOrder("jobsnews-channel-panel", 2));
        assertTrue(server.hiddenChannels("jobsnews-channel-panel", 2).containsAll(Arrays.asList(5, 6)));
        List<String> texts = texts(main);
        assertFalse(texts.contains("体育"));
        // The tab bar must show the channels in the same order as the server keeps them.
        assertTrue(texts.indexOf("推荐") < texts.indexOf("科技") && texts.indexOf("科技") < texts.indexOf("本地")
                && texts.indexOf("财经") < texts.indexOf("汽车") && texts.indexOf("汽车") < texts.indexOf("公益"));
    }

    @Test
    public void aSwipeOnTheNewsTabOpensSearchWhichFindsHighlightsAndRemembersTheKeyword() {
        MainActivity main = launchMain();
        // A horizontal swipe from x 20 to x 300 at the same height on the news tab opens search.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 300, 0));
        SearchActivity search = startedActivity(main);

        search.findViewById(R.id.tv_search).performClick();
        // Searching with an empty box shows a toast and sends no request.
        assertEquals(search.getString(R.string.search_key_null), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_view)).setText("城市");
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> hasText(search, "城市绿道新增二十公里"));
        assertEquals("城市", last(server.requests("/api/search_list")).get("keyword"));
        Spanned title = (Spanned) textView(search.getWindow().getDecorView(), "城市绿道新增二十公里").getText();
        // Exactly one colored span must cover the keyword inside the result title.
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("城市", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());
        // A successful search stores its keyword in the history.
        assertEquals(Arrays.asList("城市"), PrefUtil.loadStringList(search, "history"));

        tapItem(search, "城市绿道新增二十公里");
        NewsPageActivity page = startedActivity(search);
        assertEquals(214L, page.getIntent().getLongExtra(NewsPageActivity.KEY_CID, 0));
    }

    @Test
    public void searchHistoryKeepsTheFiveNewestFirstAndShowsThemBeforeASearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // Seven searches with 电网 twice: the five newest stay, the oldest (公交) is dropped, and a
        // repeated keyword keeps its place.
        for (String keyword : new String[]{"公交", "电网", "高校", "足球", "量子", "电网", "汽车"}) {
            ((EditText) search.findViewById(R.id.search_view)).setText(keyword);
            int before = server.requests("/api/search_list").size();
            search.findViewById(R.id.tv_search).performClick();
            waitUntil(() -> server.requests("/api/search_list").size() > before);
            idle();
        }
        // Trace: after five searches the list is 量子, 足球, 高校, 电网, 公交; the second 电网 changes
        // nothing; 汽车 goes first and pushes out 公交.
        List<String> newestFirst = Arrays.asList("汽车", "量子", "足球", "高校", "电网");
        assertEquals(newestFirst, PrefUtil.loadStringList(search, "history"));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        ListView history = (ListView) again.findViewById(R.id.ll_serch_history);
        assertTrue(history.isShown());
        List<String> texts = texts(again);
        assertEquals(newestFirst, texts.subList(texts.indexOf("汽车"), texts.indexOf("汽车") + 5));
        // Row 3 of the newest-first list is 高校, so tapping it searches that keyword.
        history.performItemClick(history.getChildAt(3), 3, 0);
        waitUntil(() -> hasText(again, "本地高校发布新一年招生计划"));
        assertEquals("高校", last(server.requests("/api/search_list")).get("keyword"));
        assertEquals("a keyword from the history stays where it was", newestFirst, PrefUtil.loadStringList(again, "history"));
    }

    // ---------------------------------------------------------------- helpers

    /** The grid cell that shows this channel name. */
    private static View cell(GridView grid, String name) {
        // Only cells laid out at the moment are searched, and the title must match exactly; no
        // match fails the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The first list on screen: on the news tab, the card list of the channel shown now. */
    private static RecyclerView shownList(Activity activity) {
        // The first list found on screen is returned, or null when none is shown.
        for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (onScreen(list)) {
                return list;
            }
        }
        return null;
    }
}
