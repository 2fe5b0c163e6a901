/*
 * Hosts the video section. It fetches the video channel list through ChannelListManager, which
 * answers through onSuccess or onError, then fills a pager with one VideoChildFragment per
 * channel. The header depends on the channel count: one channel shows a plain title, two or three
 * use the scaling tab strip, and more use the sliding strip with a more button. When a new list
 * arrives, the pager keeps the channel that was shown, and refreshCurrentChannel lets outside code
 * reload the visible page.
 */
package com.obneza.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.constants.ContentType;
import com.obneza.news.data.modle.CateChannels;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.manager.ChannelListManager;
import com.obneza.news.ui.adapter.ChannelPagerAdapter;
import com.obneza.news.ui.widget.HackyViewPager;
import com.obneza.news.ui.widget.ScaleTabVideoPageIndicator;
import com.obneza.news.ui.widget.SlidingPageIndicator;
import com.obneza.news.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMainFragment extends BaseFragment implements ChannelListManager.ChannelListCallback {

    ScaleTabVideoPageIndicator tabIndicator;
    SlidingPageIndicator slidingIndicator;
    ImageView moreButton;
    TextView channelTitle;
    HackyViewPager viewPager;
    ChannelPagerAdapter pagerAdapter;
    private CateChannels cateChannels;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_main, container, false);
    }

    @Override
    public void initViews() {
        tabIndicator = (ScaleTabVideoPageIndicator) rootView.findViewById(R.id.pager_tab);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager_video);
        slidingIndicator = (SlidingPageIndicator) rootView.findViewById(R.id.pager_tab1);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        channelTitle = (TextView) rootView.findViewById(R.id.tv_channel);
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so neighbouring channels keep their lists while
        // swiping.
        viewPager.setOffscreenPageLimit(1);

        // Channels are requested as soon as the views are bound; onLazyLoad asks again only when
        // online and the pager is still empty.
        loadChannels();
    }

    @Override
    protected LoadMode getLoadMode() {
        return LoadMode.WHEN_CREATED;
    }

    @Override
    protected void onLazyLoad() {
        boolean online = NetworkUtils.isNetworkAvailable(activity);
        if (online && pagerAdapter.getCount() <= 0) {
            loadChannels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.common.log.LogUtil.e("wl", "video_fragmet_onresume");
    }

    public void refreshCurrentChannel() {
        viewPager.getCurrentItem();
        // Shows the child's spinner, jumps its list to the top and runs its pull-to-refresh path,
        // which starts again from page 1.
        VideoChildFragment curFragment = (VideoChildFragment) pagerAdapter.getCurrentFragment();
        if (curFragment != null) {
            if (curFragment.refreshLayout != null) {
                curFragment.refreshLayout.setRefreshing(true);
            }
            curFragment.videoList.scrollToPosition(0);
            curFragment.onRefresh();
        }
    }

    private void loadChannels() {
        showLoading();
        ChannelListManager.getInstance().requestCateChannels(ContentType.Videos.typeCode, this);
    }

    /**
     * A negative channelId means keep the channel now shown: its id is read from the current page
     * before the fragments are replaced.
     */
    private void showChannels(int channelId) {
        if (channelId < 0 && pagerAdapter.getCount() > 0) {
            BaseChannelFragment curFragment = (BaseChannelFragment) pagerAdapter.getItem(
                    viewPager.getCurrentItem());
            channelId = curFragment.getChannelType();
        }
        // Stays -1 when the wanted id is not in the new list, and then the pager position is not
        // changed. With ids 5, 8 and 12 and channel 8 shown, it becomes 1.
        int targetPageIndex = -1;
        int i = 0;
        List<BaseChannelFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Channel channel : cateChannels.getAll()) {
            VideoChildFragment fragment = VideoChildFragment.newInstance(channel);
            fragments.add(fragment);
            titles.add(channel.getName());
            if (channelId >= 0 && channel.getId() == channelId) {
                targetPageIndex = i;
            }
            i++;
        }

        pagerAdapter.setTitles(titles);
        // Each reload builds new child fragments for all channels, so every page loads its list
        // again.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.notifyDataSetChanged();

        //如果只有一个频道分类,不显示TabSlide,直接显示文字
        if (cateChannels.getAll().size() == 1) {
            slidingIndicator.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            channelTitle.setVisibility(View.VISIBLE);
            String name = cateChannels.getAll().get(0).getName();
            channelTitle.setText(name);
        } else if (cateChannels.getAll().size() == 3
                || cateChannels.getAll().size() == 2) {
            // Two or three channels use the scaling tab strip, which is bound to the pager and
            // then refreshed.
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
            slidingIndicator.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            channelTitle.setVisibility(View.GONE);
            tabIndicator.refresh();
        } else {
            slidingIndicator.setViewPager(viewPager);
            moreButton.setVisibility(View.VISIBLE);
            slidingIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.GONE);
            channelTitle.setVisibility(View.GONE);
            slidingIndicator.refresh();
        }
        if (targetPageIndex >= 0) {
            viewPager.setCurrentItem(targetPageIndex);
        }
    }

    @Override
    public void onSuccess(CateChannels channels) {
        // An empty list shows the empty view and keeps the earlier cateChannels.
        if (channels.getAll().isEmpty()) {
            showEmpty();
        } else {
            showContent();
            cateChannels = channels;
            showChannels(-1);
        }
    }

    @Override
    public void onError() {
        showError();
    }

    @Override
    public void onErrorClick() {
        // Retry repeats the whole channel request behind the loading view.
        loadChannels();
    }


}
