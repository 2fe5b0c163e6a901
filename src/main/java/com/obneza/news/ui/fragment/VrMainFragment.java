/*
 * Hosts the VR section: it requests the VR category's channel list from ChannelListManager with
 * itself as the callback, then builds one VrChildFragment per channel in a view pager. The number
 * of channels decides the header: one channel shows just its name, two or three use the scaling
 * tab indicator, and more use the sliding indicator with the more button. initViews must run
 * before the callback arrives, since setupChannels uses the pager, adapter and header views found
 * there.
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

import java.util.ArrayList;
import java.util.List;

public class VrMainFragment extends BaseFragment implements ChannelListManager.ChannelListCallback {

    /* Tab切换 */
    ScaleTabVideoPageIndicator tabIndicator;
    /* 下划线切换 */
    SlidingPageIndicator pagerTabIndicator;
    /* 左右切换 */
    HackyViewPager viewPager;
    /* 加号 按钮 */
    ImageView moreButton;
    /* 文字 标题 */
    TextView channelNameView;

    ChannelPagerAdapter pagerAdapter;
    private CateChannels cateChannels;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_main, container, false);
    }

    @Override
    public void initViews() {
        tabIndicator = (ScaleTabVideoPageIndicator) rootView.findViewById(R.id.pager_tab);
        pagerTabIndicator = (SlidingPageIndicator) rootView.findViewById(R.id.pager_tab1);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager_video);
        moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        channelNameView = (TextView) rootView.findViewById(R.id.tv_channel);
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        loadChannels();
    }

    private void loadChannels() {
        // Shows the loading view until onSuccess or onError switches it to content, empty or
        // error.
        showLoading();
        ChannelListManager.getInstance().requestCateChannels(ContentType.Vr.typeCode, this);
    }

    /**
     * Shows the current child's spinner, scrolls its list to the top and calls its onRefresh,
     * which reloads from page 1 when the network is up.
     */
    public void refreshCurrentChannel() {
        int position = viewPager.getCurrentItem();
        VrChildFragment fragment = (VrChildFragment) pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            if (fragment.refreshLayout != null) {
                fragment.refreshLayout.setRefreshing(true);
            }
            fragment.videoList.scrollToPosition(0);
            fragment.onRefresh();
        }
    }

    /**
     * A negative target means keep the current selection: if the pager already holds fragments,
     * the shown fragment's channel id becomes the target, and after the rebuild the pager moves to
     * the position of the channel with that id. If no id matches, targetPosition stays -1 and
     * setCurrentItem is not called. For example, when channel 7 was shown at index 2 and the new
     * list puts it at index 0, the pager moves to 0.
     */
    private void setupChannels(int targetChannel) {
        if (targetChannel < 0 && pagerAdapter.getCount() > 0) {
            targetChannel = ((BaseChannelFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getChannelType();
        }
        List<BaseChannelFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        int i = 0;
        int targetPosition = -1;
        // A fresh fragment is created for each channel on every call, and the new list replaces
        // the adapter's previous one.
        for (Channel channel : cateChannels.getAll()) {
            BaseChannelFragment fragment = VrChildFragment.newInstance(channel);
            fragments.add(fragment);
            titles.add(channel.getName());
            if (targetChannel >= 0 && channel.getId() == targetChannel) {
                targetPosition = i;
            }
            i++;
        }
        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(fragments);
        pagerAdapter.notifyDataSetChanged();

        if (cateChannels.getAll().size() == 1) {
            pagerTabIndicator.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            channelNameView.setVisibility(View.VISIBLE);
            channelNameView.setText(cateChannels.getAll().get(0).getName());
        } else if (cateChannels.getAll().size() == 2 || cateChannels.getAll().size() == 3) {
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
            pagerTabIndicator.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            channelNameView.setVisibility(View.GONE);
            tabIndicator.refresh();
        } else {
            pagerTabIndicator.setViewPager(viewPager);
            moreButton.setVisibility(View.VISIBLE);
            pagerTabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.GONE);
            channelNameView.setVisibility(View.GONE);
            pagerTabIndicator.refresh();

        }
        if (targetPosition >= 0) {
            viewPager.setCurrentItem(targetPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.common.log.LogUtil.e("wl", "vr_fragmet_onresume");

    }

    @Override
    public void onSuccess(CateChannels cateChannels) {
        // An empty list shows the empty view and leaves the previous cateChannels and pages
        // untouched.
        if (cateChannels.getAll().isEmpty()) {
            showEmpty();
        } else {
            showContent();
            this.cateChannels = cateChannels;
            setupChannels(-1);
        }
    }

    @Override
    public void onError() {
        showError();
    }

    @Override
    public void onErrorClick() {
        // Retries the whole channel request, showing the loading view again.
        loadChannels();
    }

}
