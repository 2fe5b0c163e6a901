package com.obneza.news;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.adapter.ChannelPagerAdapter;
import com.obneza.news.ui.widget.JCVideoPlayerKanfa;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoTest extends AppHarness {

    @Test
    public void videoTab() {
        MainActivity main = launchMain();
        main.getWindow().getDecorView().findViewWithTag("tab_two").performClick();
        waitUntil(() -> texts(main).contains("大熊猫的一天"));
        System.out.println("TEXTS " + texts(main));
        RecyclerView list = shownList(main);
        list.smoothScrollBy(0, 1);
        waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        JCVideoPlayerKanfa player = (JCVideoPlayerKanfa) list.getChildAt(1).findViewById(R.id.player);
        System.out.println("STATE " + player.currentState + " views " + server.requests("/api/content_view"));
    }

    private static RecyclerView shownList(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_video);
        Fragment page = ((ChannelPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return (RecyclerView) page.getView().findViewById(R.id.list_video);
    }
}
