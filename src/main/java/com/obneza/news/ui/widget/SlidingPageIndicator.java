/*
 * Scrolling tab row bound to a ViewPager: the scroll view holds one LinearLayout strip that
 * refresh fills with a padded tab per page. setViewPager registers this view as the pager's page
 * listener. Each page selection recolours the tabs, scrolls the chosen one toward the middle and
 * is then forwarded to the outside listener. A tab click moves the pager, which returns here as
 * onPageSelected.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable tab strip for many pages: the tabs keep their own width, the selected one is red and
 * the strip scrolls to keep it in the middle.
 */
public class SlidingPageIndicator extends HorizontalScrollView implements ViewPagerIndicator, ViewPager.OnPageChangeListener {

    private static final int NORMAL_COLOR = Color.parseColor("#1E1E1E");
    private static final int SELECTED_COLOR = Color.parseColor("#CC2525");

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SlidingPageIndicator(Context context) {
        this(context, null);
    }

    public SlidingPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        // The strip is the scroll view's only child; WRAP_CONTENT width lets it grow wider than
        // the view, which is what makes it scroll.
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any previous pager so its page changes no longer reach this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Rebuilds one tab per page from the pager adapter's page titles.
     */
    @Override
    public void refresh() {
        tabStrip.removeAllViews();
        // setViewPager must have been called with a pager that already has an adapter.
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp in pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colours and scrolls to the pager's current page right after the rebuild.
        select(viewPager.getCurrentItem());
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one outside listener is kept; null stops forwarding.
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // getChildAt gives null for a position outside the strip, e.g. when the pager has no
        // pages, and then only the colours change.
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Posted, so a freshly built strip is laid out before the scroll is measured.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab in the view: a tab at left 600 and 100 wide in a 400-wide
                    // view scrolls to 600 - (400 - 100) / 2 = 450, so its centre 650 sits at 450 +
                    // 200.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
