/*
 * Covers the video tab, the video page and likes against the test server. Tests open the video
 * tab, take its first video card as child 1 of the list, and watch the server's counters for
 * views, likes, comments and collects to confirm each request landed. Playback is checked through
 * the player's state and URL, which is why the tests that play first report a wifi connection.
 * Refused requests are staged with failNext before the screen that sends them is opened.
 */
package com.obneza.news;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.VideoPageJieCaoActivity;
import com.obneza.news.ui.adapter.MainFragmentAdapter;
import com.obneza.news.ui.widget.JCVideoPlayerKanfa;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cn.markmjw.platform.QQManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tab, the video page and likes (J7, J8, J10). */
public class VideoTest extends AppHarness {

    @Test
    public void videoTabPlaysTheFirstFullyShownVideoReportsTheViewAndOpensItsPage() {
        onWifi();
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        assertTrue(texts(main).containsAll(Arrays.asList("热门", "纪录片", "搞笑")));
        // Opening the tab registers the player's sensor listener that turns rotation into full
        // screen.
        assertTrue(shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).getListeners().stream()
                .anyMatch(l -> l instanceof JCVideoPlayerKanfa.AutoFullscreenListener));
        // Taken before scrolling so the wait below proves playback reports exactly one new view.
        int views = server.views(401);

        // A scroll that comes to rest starts the first player shown whole.
        list.smoothScrollBy(0, 1);
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        JCVideoPlayerKanfa player = (JCVideoPlayerKanfa) list.getChildAt(1).findViewById(R.id.player);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertTrue(player.url.endsWith("/media/v401.mp4"));
        waitUntil(() -> server.views(401) == views + 1);

        list.getChildAt(1).findViewById(R.id.video_title).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPageJieCaoActivity.class.getName(), intent.getComponent().getClassName());
        // The page is told which video to show by the id extra, 401 for this card.
        assertEquals(401, intent.getLongExtra(VideoPageJieCaoActivity.EXTRA_CID, -1));
    }

    @Test
    public void videoPagePlaysTheVideoShowsItsDetailTakesACommentAndReloadsARecommendedOne() {
        onWifi();
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        list.getChildAt(1).findViewById(R.id.video_title).performClick();
        VideoPageJieCaoActivity page = startedActivity(main);
        waitUntil(() -> texts(page).contains("跟随镜头走进熊猫基地。"));
        // The like count is shown as plain digits, so the server's count is turned into text for
        // the match.
        assertTrue(texts(page).containsAll(Arrays.asList("大熊猫的一天", "欧布视频", "" + server.likes(401), "街头美食探店")));
        JCVideoPlayerKanfa player = (JCVideoPlayerKanfa) page.findViewById(R.id.player);
        waitUntil(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING);
        assertTrue(player.url.endsWith("/media/v401.mp4"));

        // 401 takes visitors' comments.
        page.findViewById(R.id.tv_comment).performClick();
        writeInDialog("熊猫好可爱");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.comments(401).stream().anyMatch(c -> c.content.equals("熊猫好可爱")));
        // The count label follows the server's comment total once the new comment is in.
        assertEquals("" + server.comments(401).size(), ((TextView) page.findViewById(R.id.tv_comment_num)).getText().toString());

        ListView recommended = (ListView) page.findViewById(R.id.video_recommend_lv);
        // Picking a recommendation reloads the same page in place, so the same player object ends
        // up on the next video's file.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        waitUntil(() -> texts(page).contains("一条街吃遍地方小吃。"));
        assertTrue(texts(page).contains("大熊猫的一天"));
        waitUntil(() -> player.url.endsWith("/media/v402.mp4"));

        // Back to 401 through 402's recommendations: its top comments hold the new one.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        waitUntil(() -> texts(page).contains("跟随镜头走进熊猫基地。"));
        ((ListView) page.findViewById(R.id.video_list)).setSelection(1);
        waitUntil(() -> texts(page).contains("熊猫好可爱"));
    }

    @Test
    public void videoPageCollectsForALoggedInUserAndSharesFromTheBarAndThePlayer() {
        onWifi();
        MainActivity main = launchMain();
        loginByPhone(main, "13900110001");
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        list.getChildAt(1).findViewById(R.id.video_title).performClick();
        VideoPageJieCaoActivity page = startedActivity(main);
        waitUntil(() -> texts(page).contains("跟随镜头走进熊猫基地。"));

        page.findViewById(R.id.iv_collect).performClick();
        long uid = server.userByPhone("13900110001").id;
        // The collect is confirmed only on the server, under the logged-in user's id.
        waitUntil(() -> server.collects(uid).contains(401L));

        page.findViewById(R.id.iv_share).performClick();
        shareToQq(page);
        assertEquals("大熊猫的一天", QQManager.lastShared.getTitle());
        // The player's own share button (the last one in its top bar) shares the same.
        ViewGroup playerTop = ((JCVideoPlayerKanfa) page.findViewById(R.id.player)).topContainer;
        playerTop.getChildAt(playerTop.getChildCount() - 1).performClick();
        shareToQq(page);
        assertEquals(server.baseUrl() + "/page/401", QQManager.lastShared.getShareUrl());
    }

    @Test
    public void thePlayersShareDoesNothingOnAVideoPageWithoutItsDetail() {
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        // Counted first so the wait can tell when the refused detail request has been made.
        int details = server.requests("/api/video_detail").size();
        server.failNext("video_detail", 400);
        list.getChildAt(1).findViewById(R.id.video_title).performClick();
        VideoPageJieCaoActivity page = startedActivity(main);
        waitUntil(() -> server.requests("/api/video_detail").size() > details);
        // Lets the 400 answer be handled before the tap, so the player's share runs with no detail
        // loaded and must start nothing.
        idle();
        ViewGroup playerTop = ((JCVideoPlayerKanfa) page.findViewById(R.id.player)).topContainer;
        playerTop.getChildAt(playerTop.getChildCount() - 1).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aLikeOnAVideoCardIsCountedShowsOnItsPageAndIsTakenBackThere() {
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        int likes = server.likes(401);
        ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.video_thumbs_up);
        thumb.performClick();
        // The icon switches to the liked drawable at once, before the server confirms the like.
        assertEquals(R.drawable.thumbs_up_icon, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        waitUntil(() -> server.likes(401) == likes + 1);
        Map<String, String> sent = last(server.requests("/api/like_index"));
        // A video like is sent as type 4 with the content id and is_like 1.
        assertEquals(Arrays.asList("4", "401", "1"), Arrays.asList(sent.get("type"), sent.get("content_id"), sent.get("is_like")));

        list.getChildAt(1).findViewById(R.id.video_title).performClick();
        VideoPageJieCaoActivity page = startedActivity(main);
        TextView pageThumb = (TextView) page.findViewById(R.id.video_detail_thumbsUp);
        // The page shows the count with this like included; tapping it again takes the like back,
        // so the label and then the server drop to the earlier count.
        waitUntil(() -> pageThumb.getText().toString().equals("" + (likes + 1)));
        pageThumb.performClick();
        assertEquals("" + likes, pageThumb.getText().toString());
        waitUntil(() -> server.likes(401) == likes);
    }

    @Test
    public void aRefusedChannelListShowsTheErrorOnTheVideoOrVrTabWhichLoadsOnRetry() {
        int earlier = server.requests("/api/channel_list").size();
        server.failNext("channel_list", 400);
        MainActivity main = launchMain();
        // Both the video and VR tabs ask for their channel list at launch, so two new requests
        // must arrive.
        waitUntil(() -> server.requests("/api/channel_list").size() >= earlier + 2);
        // Both tabs ask at once; the first request is the refused one.
        int tab = "4".equals(server.requests("/api/channel_list").get(earlier).get("cate")) ? 1 : 2;
        ViewPager tabs = (ViewPager) main.findViewById(R.id.no_scroll_viewpager);
        // The error is looked for in that tab's own fragment view, since the tab need not be
        // showing yet.
        View page = ((MainFragmentAdapter) tabs.getAdapter()).getItem(tab).getView();
        String error = main.getString(R.string.network_error);
        waitUntil(() -> textsOf(page).contains(error));

        main.getWindow().getDecorView().findViewWithTag(tab == 1 ? "tab_two" : "tab_three").performClick();
        // Tapped only when the error is still on screen after the switch.
        if (hasText(main, error)) {
            tapText(main, error); // the video tab asks again itself when shown
        }
        waitUntil(() -> hasText(main, tab == 1 ? "大熊猫的一天" : "360°游览古城"));
    }

    /** jiecao plays on its own only on wifi; on mobile data it asks first. */
    private static void onWifi() {
        // Gives the app's connectivity shadow an active, connected wifi network, so checks on the
        // connection type see wifi for the rest of the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
