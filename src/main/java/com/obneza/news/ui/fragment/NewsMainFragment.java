/*
 * Hosts the news section: a ViewPager of per-channel NewsChildFragment pages under a title
 * indicator, a channel-selection panel, and a swipe gesture that opens search. initViews adds a
 * progress view, builds the pager and indicator, then asks ChannelSelectionManager for channels,
 * which answers through onSuccess or onError. refreshChannelTabs rebuilds every page and title
 * from cateChannels on first load and whenever the panel is hidden, reselecting the previous
 * channel when it is still shown. Panel events arrive through EventHub and touches through a
 * listener added to MainActivity; onDestroyView undoes both.
 */
package com.obneza.news.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ContentType;
import com.obneza.news.data.modle.CateChannels;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.event.HideChannelSelectEvent;
import com.obneza.news.event.ShowChannelSelectEvent;
import com.obneza.news.manager.ChannelSelectionManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UserManager;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.SearchActivity;
import com.obneza.news.ui.adapter.ChannelPagerAdapter;
import com.obneza.news.ui.widget.ColorTitleView;
import com.obneza.news.ui.widget.HackyViewPager;
import com.obneza.news.util.DensityUtil;
import com.obneza.news.util.Logger;
import com.obneza.news.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 新闻主页
 */
public class NewsMainFragment extends BaseFragment implements View.OnClickListener, ChannelSelectionManager.ChannelSelectionCallback {

    /**
     * Package-private view fields, found in initViews.
     */
    HackyViewPager viewPager;
    MagicIndicator magicIndicator;
    LinearLayout tabContainer;

    private View contentView;
    /**
     * Added to rootView's parent, not to rootView, and hidden once channels arrive or fail.
     */
    private View progressView;
    private CateChannels cateChannels;
    private List<String> pendingTitles = new ArrayList<>();
    private UserManager userManager;

    ChannelPagerAdapter pagerAdapter;
    private TaskRunner handler = new TaskRunner();
    private ChannelSelectFragment channelSelectFragment;
    /**
     * The single list that the indicator adapter reads; refreshChannelTabs clears and refills this
     * same instance and hands it to pagerAdapter.setTitles.
     */
    private List<String> channelTitles = new ArrayList<>();
    private CommonNavigator commonNavigator;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_main, container, false);

        // Registered while the view is created and unregistered in onDestroyView; the onEvent
        // methods below handle the show and hide panel events.
        EventHub.register(this);
        userManager = UserManager.getInstance(activity);

        // setupTouchListener casts the activity to MainActivity, so this fragment expects to be
        // hosted there.
        setupTouchListener();

        return view;
    }

    /**
     * Last down and up coordinates in pixels, recorded by the touch listener and compared in
     * handleSwipe.
     */
    float touchDownX = 0, touchUpX = 0;
    float touchUpY = 0, touchDownY = 0;
    private GestureDetector gestureDetector;
    private MainActivity.TouchListener touchListener;

    private void setupTouchListener() {
        gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener());

        // Each touch goes first to the gesture detector, and its result is what this listener
        // returns. Down and up positions are recorded separately, so the swipe check runs on every
        // up whatever the detector decided.
        touchListener = new MainActivity.TouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                boolean consumed = gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        handleSwipe(touchDownX, touchUpX, touchDownY, touchUpY);
                        break;
                }
                return consumed;
            }
        };

        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    /**
     * Opens search for a left-to-right swipe longer than 150dp whose end Y is beyond 250dp and
     * whose vertical drift is under 50dp, and only while this fragment is visible to the user.
     * Thresholds are converted to pixels; e.g. down (40,600) and up (260,620) in dp gives 220 >
     * 150, 620 > 250 and 20 < 50, so search opens.
     */
    private void handleSwipe(float touchDownX, float touchUpX, float touchDownY, float touchUpY) {
        if (touchDownX < touchUpX) {
            if (touchUpX - touchDownX > DensityUtil.dpToPx(150) && touchUpY > DensityUtil.dpToPx(250)) {
                    if (Math.abs(touchUpY-touchDownY)<DensityUtil.dpToPx(50)) {
                        if (getUserVisibleHint()) {
                            openSearch();
                        }
                    }
            }
        }
    }

    public void openSearch() {
        // Search opens only from the first channel page, and only while the selection panel is
        // absent or hidden.
        if (viewPager.getCurrentItem() == 0) {
            if ((channelSelectFragment == null) || !channelSelectFragment.isShowing()) {
                startActivity(new Intent(activity, SearchActivity.class));
                getActivity().overridePendingTransition(R.anim.left_enter, R.anim.default_no_anima);
            } else {
                return;
            }
        }
    }

    public void refreshPage() {
    }

    @Override
    public void initViews() {
        // rootView must already have a parent here, since the progress view is added to that
        // parent, filling it and centered.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        progressView = LayoutInflater.from(getActivity()).inflate(R.layout.vw_progress_news, null, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(progressView, lp);

        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager_test);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.pager_tab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootView.findViewById(R.id.channel_select_arrow_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current page's channel id to the selection panel, or 0 while the
                // pager has no pages.
                int pos = viewPager.getCurrentItem();
                int type = 0;
                if (pos >= 0 && pos < pagerAdapter.getCount()) {
                    // The cast holds because refreshChannelTabs fills the pager only with
                    // NewsChildFragment pages.
                    NewsChildFragment fragment = (NewsChildFragment) pagerAdapter.getItem(pos);
                    type = fragment.getChannelType();
                }
                EventHub.post(new ShowChannelSelectEvent(type));
            }
        });

        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        initIndicator();
        fetchChannels(false);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves the panel's edit mode, then hides the panel (with -1, so the current
        // channel stays selected), and only otherwise falls through to the base class.
        if (channelSelectFragment != null) {
            if (channelSelectFragment.isEditMode()) {
                channelSelectFragment.showSecondLayout();
                return true;
            }
            if (channelSelectFragment.isShowing()) {
                EventHub.post(new HideChannelSelectEvent(-1));
                return true;
            }
        }

        return super.onBackPressed();
    }

    /**
     * Both branches send the same request; withCache=false also shows the loading view first. The
     * result comes back through onSuccess or onError.
     */
    public void fetchChannels(boolean withCache) {
        if (withCache) {
            ChannelSelectionManager.getInstance().requestCateChannels(ContentType.News.typeCode, this);
        } else {
            showLoading();
            ChannelSelectionManager.getInstance().requestCateChannels(ContentType.News.typeCode, this);
        }
    }

    private void refreshChannelTabs(int currentKey) {
        if (pagerAdapter != null) {
            // A negative key means keep the current page: the key becomes the id of the channel
            // now showing, e.g. hiding the panel with -1 while channel 7 is shown gives 7. On
            // first load the adapter is empty, so the key stays -1.
            if (currentKey < 0 && pagerAdapter.getCount() > 0) {
                BaseChannelFragment f = (BaseChannelFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                currentKey = f.getChannelType();
            }

            // Each rebuild makes fresh fragments for every shown channel, and the pager adapter is
            // given the new list.
            List<BaseChannelFragment> fragments = new ArrayList<BaseChannelFragment>();
            int pos = 0;
            channelTitles.clear();

            Logger.log("=======" + cateChannels.getShow().size());

            // 根据原有频道，选中相应的item position
            int selectedPosition = -1;
            for (Channel c : cateChannels.getShow()) {
                NewsChildFragment fragment = NewsChildFragment.newInstance(c);
                fragments.add(fragment);
                channelTitles.add(c.getName());
                // Finds the page whose channel id equals the key, e.g. shown ids [3, 7, 9] with
                // key 7 gives position 1; with no match it stays -1.
                if (currentKey >= 0 && c.getId() == currentKey) {
                    selectedPosition = pos;
                }
                pos++;
            }

            pagerAdapter.setTitles(channelTitles);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.notifyDataSetChanged();
            commonNavigator.notifyDataSetChanged();
            // A matching channel is reselected. Otherwise the first page is chosen and an
            // analytics event carries the first shown channel's id; the try block catches the
            // exception from get(0) on an empty list.
            if (selectedPosition >= 0) {
                viewPager.setCurrentItem(selectedPosition);
            } else if (selectedPosition==-1) {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("channel ", "" + cateChannels.getShow().get(0).getId());
                    MobclickAgent.onEvent(getActivity(), "news_channel", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventHub.unregister(this);
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
        super.onDestroyView();
    }

    @Override
    public void onSuccess(CateChannels result) {
        // The progress view is hidden for any result; channels are stored and tabs built only when
        // the shown list is non-empty, so refreshChannelTabs never starts from a null cateChannels
        // here.
        progressView.setVisibility(View.GONE);
        if (result.getShow() != null && !result.getShow().isEmpty()) {
            showContent();
            cateChannels = result;
            refreshChannelTabs(-1);
            showGuideIfNeeded();
        } else {
            showEmpty();
        }
    }
    @Override
    public void onError() {
        progressView.setVisibility(View.GONE);
        showError();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("wl", "NewsMain_onresume");
    }


    @Override
    public void onErrorClick() {
        // Retrying reloads the channels behind the loading view.
        fetchChannels(false);
    }

    public void refreshCurrentChannel() {
        NewsChildFragment f;
        viewPager.getCurrentItem();
        // Starts a pull-to-refresh on the page the pager adapter reports as current and scrolls
        // its list to the top; each child view is checked because it is null when the page has no
        // view.
        f = (NewsChildFragment) pagerAdapter.getCurrentFragment();
        if (f != null) {
            if (f.swipeRefreshLayout != null) {
                f.swipeRefreshLayout.setRefreshing(true);
                f.onRefresh();
            }
            if (f.recyclerView != null) {
                f.recyclerView.scrollToPosition(0);
            }
        }

    }

    /**
     * The first show commits a new ChannelSelectFragment into cate_select_container through
     * getFragmentManager; later shows reuse it and reload its channels with the current id.
     */
    public void onEvent(ShowChannelSelectEvent event) {
        if (channelSelectFragment == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            channelSelectFragment = ChannelSelectFragment.newInstance(event.getCurrentChannelId(), true);
            ft.replace(R.id.cate_select_container, channelSelectFragment);
            ft.commit();
        } else {
            channelSelectFragment.reloadChannels(event.getCurrentChannelId());
        }
    }

    /**
     * Hiding saves the panel's channel order, rereads the channels from the manager and rebuilds
     * the tabs, selecting the event's channel, or the current one when the id is -1.
     */
    public void onEvent(HideChannelSelectEvent event) {
        if (channelSelectFragment != null) {
            channelSelectFragment.saveChannelOrder();
        }
        cateChannels = ChannelSelectionManager.getInstance().getChannels();
        refreshChannelTabs(event.getCurrentChannelId());
    }

    @Override
    public void onClick(View v) {
    }


    private void initIndicator() {

        commonNavigator = new CommonNavigator(getActivity());

        // Titles and their count come from channelTitles, so the notifyDataSetChanged call in
        // refreshChannelTabs picks up a rebuilt list; tapping a title moves the pager to that
        // index.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {

                return channelTitles == null ? 0 : channelTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                ColorTitleView colorTitleView = new ColorTitleView(context);
                colorTitleView.setText(channelTitles.get(index));
                colorTitleView.setNormalColor(Color.parseColor("#1E1E1E"));
                colorTitleView.setSelectedColor(Color.parseColor("#CC2525"));
                colorTitleView.setNormalSize(16);
                colorTitleView.setSelectedSize(18);
                colorTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(UIUtil.dip2px(context, -5));
                indicator.setColors(Color.parseColor("#CD2524"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        commonNavigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 是否显示新闻频道选择提示。
     */
    private void showGuideIfNeeded() {
        // The guide dialog shows whenever the "show_guide" preference is true, which is the
        // default when it was never stored; this method does not change the preference.
        boolean needShow = (Boolean) PrefUtil.getValue(getActivity(), "show_guide", true);
        if (needShow) {
            new GuideNewsDialog().show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Scrolls are never reported as consumed. A fling is reported as consumed when its start and
     * end X differ by more than 289 pixels either way, e.g. 300 px gives true and 200 px gives
     * false; that result is what the touch listener returns. Any exception leaves the result
     * false.
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return super.onDown(motionEvent);
        }

        @Override
        public boolean onScroll(final MotionEvent event1, final MotionEvent event2,
                                final float velocityX, final float velocityY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                if (e1.getX() - e2.getX() < -289.0F || e1.getX() - e2.getX() > 289.0F) {
                    return true;
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }


}
