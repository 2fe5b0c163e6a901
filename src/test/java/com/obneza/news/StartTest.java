/*
 * Launches the home screen and checks, by its visible texts, the bottom tabs, the channel tabs the
 * server lists, the first cards, and that a hidden channel gets no tab.
 */
package com.obneza.news;

import com.obneza.news.ui.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHarness {

    @Test
    public void homeScreenShowsTabsAndTheServersChannelsAndCards() {
        MainActivity activity = launchMain();
        List<String> texts = texts(activity);
        assertTrue(texts.containsAll(Arrays.asList("视频", "VR", "我的")));
        assertTrue(texts.containsAll(Arrays.asList("推荐", "本地", "科技", "财经", "体育")));
        assertFalse("a hidden channel shows no tab", texts.contains("娱乐"));
        assertTrue(texts.contains("市区新开通三条公交线路"));
        assertTrue(texts.contains("城市更新专题"));
    }
}
