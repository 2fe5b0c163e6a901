/*
 * Covers the VR tab and VR player page and the live page against the test server. Tests reach each
 * page from a card on the video or VR tab, wait for detail text from the server, and read the
 * player's source through reflection on private fields. Rotation is played by switching
 * Robolectric's qualifiers and passing the new configuration through the activity controller;
 * refused requests are staged with failNext before the tap that sends them.
 */
package com.obneza.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obneza.news.ui.LivePageActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.adapter.NewsVideoAdapter;
import com.obneza.news.ui.vrplayer.VrPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cn.markmjw.platform.QQManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VR tab and page, and the live page (J9, J10 on VR cards, J11). */
public class VrLiveTest extends AppHarness {

    @Test
    public void aVrChannelRefusedOnRetryShowsTheErrorAgainAndTheNextRetryLoadsIt() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the VR tab's first load fails and shows the network error; the
        // saved info is put back further down.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.getWindow().getDecorView().findViewWithTag("tab_three").performClick();
        String error = main.getString(R.string.network_error);
        waitUntil(() -> hasText(main, error));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The next channel content request is refused, so the first retry shows the error again
        // and only the second retry loads the list.
        server.failNext("content_list", 400);
        tapText(main, error);
        waitUntil(() -> hasText(main, error));
        tapText(main, error);
        waitUntil(() -> hasText(main, "360°游览古城"));
    }

    @Test
    public void vrTabListsTheChannelAndItsPagePlaysTheSourceWithDetailsAndRecommendations() throws Exception {
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 2, "360°游览古城");
        assertTrue(texts(main).containsAll(Arrays.asList("VR精选", "VR旅行")));
        // Row 0 of the VR list is the focus image, so the first card is child 1.
        TextView focusTitle = (TextView) list.getChildAt(0).findViewById(R.id.images_title);
        assertEquals("the focus image heads the list", "360°游览古城", focusTitle.getText().toString());
        assertNotNull("the cards go on below it", itemTap(list, "VR登山体验"));
        // Returns the list to the top and lays it out again so child 1 is once more the first
        // card.
        list.scrollToPosition(0);
        relayout(list);

        // A like on a VR card goes out as type 11.
        int likes = server.likes(1101);
        list.getChildAt(1).findViewById(R.id.video_thumbs_up).performClick();
        waitUntil(() -> server.likes(1101) == likes + 1);
        Map<String, String> sent = last(server.requests("/api/like_index"));
        // VR cards send their likes as type 11, where video cards use 4.
        assertEquals(Arrays.asList("11", "1101", "1"), Arrays.asList(sent.get("type"), sent.get("content_id"), sent.get("is_like")));

        list.getChildAt(1).performClick();
        VrPlayerActivity page = startedActivity(main);
        waitUntil(() -> texts(page).contains("漫步千年古城街巷。"));
        assertTrue(texts(page).containsAll(Arrays.asList("360°游览古城", "相关推荐")));
        // The time label reads position over length, so this text means the source is loaded with
        // its length known.
        waitUntil(() -> "00:00/00:10".equals(((TextView) page.findViewById(R.id.vr_time)).getText().toString()));
        // Reads the source string from the page's private media player by reflection.
        assertTrue(((String) field(field(page, "mediaPlayer"), "source")).endsWith("/media/vr1101.mp4"));

        // The user scrolls the details up to the recommendations.
        RecyclerView recommended = (RecyclerView) page.findViewById(R.id.video_recommend_lv);
        waitUntil(() -> recommended.getChildCount() > 0);
        View firstTitle = recommended.getChildAt(0).findViewById(R.id.card_tv_title);
        // y sums the top offsets of the title and each parent up to the list's direct child,
        // giving the title's distance from the top of row 0; for a title 40 pixels into a block
        // 600 pixels into the row, y is 640 and row 0 is moved up by that much, bringing the
        // recommendations into view.
        int y = 0;
        for (View v = firstTitle; v.getParent() != page.findViewById(R.id.recycler_video); v = (View) v.getParent()) {
            y += v.getTop();
        }
        ((ListView) page.findViewById(R.id.recycler_video)).setSelectionFromTop(0, -y);
        waitUntil(() -> texts(page).contains("VR登山体验"));
        recommended.getChildAt(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VrPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The recommended card opens another VR page with its own id in the cid extra.
        assertEquals(1102, next.getLongExtra("cid", -1));
    }

    @Test
    public void vrPageCommentsInItsOwnDialogCollectsForALoggedInUserAndShares() {
        MainActivity main = launchMain();
        loginByPhone(main, "13900110002");
        RecyclerView list = openTab(main, 2, "360°游览古城");
        list.getChildAt(1).performClick();
        VrPlayerActivity page = startedActivity(main);
        waitUntil(() -> texts(page).contains("漫步千年古城街巷。"));

        page.findViewById(R.id.tv_comment).performClick();
        writeInDialog("古城真美");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.comments(1101).stream().anyMatch(c -> c.content.equals("古城真美")));
        // The comment count label matches the server's total after posting.
        assertEquals("" + server.comments(1101).size(), ((TextView) page.findViewById(R.id.tv_comment_num)).getText().toString());

        page.findViewById(R.id.iv_collect).performClick();
        long uid = server.userByPhone("13900110002").id;
        waitUntil(() -> server.collects(uid).contains(1101L));

        page.findViewById(R.id.iv_share).performClick();
        shareToQq(page);
        assertEquals("360°游览古城", QQManager.lastShared.getTitle());
    }

    /** A VR page whose detail failed takes taps on its bar and a rotation, and stays open. */
    @Test
    public void vrPageWithoutItsDetailTakesTapsAndARotation() {
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 2, "360°游览古城");
        server.failNext("vr_detail", 400);
        list.getChildAt(1).performClick();
        ActivityController<VrPlayerActivity> controller = startedController(main);
        VrPlayerActivity page = controller.get();
        // The 400 refusal of the detail shows its own toast; after it the page has no detail.
        waitUntil(() -> "请求参数错误".equals(ShadowToast.getTextOfLatestToast()));
        // Each bar control is tapped with no detail loaded; none may open another screen or close
        // the page, even after the rotation below.
        for (int id : new int[]{R.id.tv_comment, R.id.iv_comment, R.id.iv_collect, R.id.iv_share}) {
            page.findViewById(id).performClick();
        }
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(page.getResources().getConfiguration());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void livePagePlaysByStatusGoesFullScreenOnRotationAndReloadsRelatedItemsInPlace() throws Exception {
        MainActivity main = launchMain();
        RecyclerView list = openTab(main, 1, "大熊猫的一天");
        NewsVideoAdapter cards = (NewsVideoAdapter) list.getAdapter();
        // Row 0 of the video list comes before the cards, so a card's list row is its index plus
        // one; for 901 at card index 3 the row is 4.
        int row = 1 + cards.getCards().indexOf(cards.getCards().stream().filter(c -> c.getId() == 901).findFirst().get());
        list.scrollToPosition(row);
        // The row is only bound once the scroll is laid out, so its view holder is waited for.
        waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.video_title).performClick();
        ActivityController<LivePageActivity> controller = startedController(main);
        LivePageActivity page = controller.get();

        // Status 2 plays the live stream.
        waitUntil(() -> texts(page).contains("专家共话城市未来。"));
        // The cover view over the video goes once a status 2 item plays.
        waitUntil(() -> page.findViewById(R.id.video_view_shadow).getVisibility() == View.GONE);
        assertTrue(playing(page).endsWith("/media/live901.m3u8"));

        page.findViewById(R.id.media_full).performClick();
        // The full-screen button only asks for landscape; the full-screen window flag and the
        // hidden status view are checked after the rotation is delivered.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(page.getResources().getConfiguration());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, page.findViewById(R.id.view_status).getVisibility());
        // Back in landscape returns to portrait instead of closing the page.
        page.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertFalse(page.isFinishing());
        // Rotating back to portrait keeps the rest of the test in the page's normal layout.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(page.getResources().getConfiguration());

        // A failed load says so; status 1 shows the cover; status 3 plays the review and the cover goes.
        server.failNext("broadcast_detail", 500);
        tapItem(page, "航展开幕式直播预告");
        waitUntil(() -> page.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        tapItem(page, "航展开幕式直播预告");
        waitUntil(() -> texts(page).contains("开幕式明早九点开播。"));
        // A status 1 item keeps the cover image showing; a status 3 item hides it and plays its
        // review file.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_bg).getVisibility());
        tapItem(page, "新品发布会回放");
        waitUntil(() -> texts(page).contains("发布会全程回放。"));
        assertEquals(View.GONE, page.findViewById(R.id.iv_bg).getVisibility());
        assertTrue(playing(page).endsWith("/media/review902.mp4"));
    }

    /** The source the live page's player has. */
    private static String playing(LivePageActivity page) {
        // The video view's private media player is read by reflection and asked for its data
        // source.
        tv.danmaku.ijk.media.player.IMediaPlayer player =
                (tv.danmaku.ijk.media.player.IMediaPlayer) field(page.findViewById(R.id.video_view), "mediaPlayer");
        return player.getDataSource();
    }
}
