/*
 * Shows the user's collected items as six swipeable CollectFragment pages under a sliding tab
 * indicator, one page per channel type. The title bar's right button drives each page's selection
 * mode. Its label follows the current page's selection state on every page change and every click,
 * so switching pages does not leave the label from the previous page.
 */
package com.obneza.news.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.ui.adapter.ChannelPagerAdapter;
import com.obneza.news.ui.fragment.BaseChannelFragment;
import com.obneza.news.ui.fragment.CollectFragment;
import com.obneza.news.ui.widget.SlidingPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CollectsActivity extends BaseActivity {
    ViewPager viewPager;
    SlidingPageIndicator pageIndicator;

    private ChannelPagerAdapter pagerAdapter;
    private List<BaseChannelFragment> fragments = new ArrayList<BaseChannelFragment>();
    private List<String> titles = new ArrayList<>();

   private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collects);
         viewPager = (ViewPager) findViewById(R.id.view_pager_collect);
        pageIndicator = (SlidingPageIndicator) findViewById(R.id.pager_tab);
        initViews();
    }

    private void initViews() {

        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("我的收藏");
        setTitleRightText("编辑");
        setTitleDivider(R.color.divider_color);

        // The adapter is attached while still empty; the pages are added further down and
        // announced with notifyDataSetChanged.
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 6 with six pages keeps every fragment alive, so each page keeps its selection
        // state when the user swipes away.
        viewPager.setOffscreenPageLimit(6);
        pageIndicator.setViewPager(viewPager);

        // Fragments and titles are added in matching order, so index i of the titles labels index
        // i of the fragments.
        fragments.add(CollectFragment.newInstance(ChannelType.NEWS.code));
        fragments.add(CollectFragment.newInstance(ChannelType.SPECIAL_NEW.code));
        fragments.add(CollectFragment.newInstance(ChannelType.IMAGES.code));
        fragments.add(CollectFragment.newInstance(ChannelType.VIDEOS.code));
        fragments.add(CollectFragment.newInstance(ChannelType.VR.code));
        fragments.add(CollectFragment.newInstance(ChannelType.LIVES.code));
        titles.add("文章");
        titles.add("专题");
        titles.add("图集");
        titles.add("视频");
        titles.add("VR");
        titles.add("直播");
        // Both lists are handed over before the adapter is notified, and the indicator is
        // refreshed afterwards so its tabs are built from the filled adapter.
        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(fragments);
        pagerAdapter.notifyDataSetChanged();
        pageIndicator.refresh();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The cast holds because every page added above is a CollectFragment.
                CollectFragment fragment = (CollectFragment) (pagerAdapter.getItem(position));
                if (fragment != null) {
                    // Selection state 1 shows 完成 and any other state shows 编辑, the same mapping
                    // onRightClick applies after it toggles.
                    if (fragment.getSelectionState() == 1) {
                        setTitleRightText("完成");
                    }else{
                        setTitleRightText("编辑");
                    }
                }
            }
        });

    }


    @Override public void onRightClick() {
        int position = viewPager.getCurrentItem();
        CollectFragment fragment = (CollectFragment) (pagerAdapter.getItem(position));
        if (fragment != null) {
            // State 0 changes nothing. State 1 switches the label to 编辑, any other value switches
            // it to 完成, and toggleSelectAll runs in both cases.
            if (fragment.getSelectionState() != 0) {
                if (fragment.getSelectionState() == 1) {

                    setTitleRightText("编辑");
                    fragment.toggleSelectAll();
                    editing = false;
                } else {
                    setTitleRightText("完成");
                    fragment.toggleSelectAll();
                    editing = true;

                }
            }

        }
    }

}
