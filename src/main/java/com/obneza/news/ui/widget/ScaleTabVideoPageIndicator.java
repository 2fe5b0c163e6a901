/*
 * Row of text tabs bound to a ViewPager: setViewPager registers this view as the pager's page
 * listener, and refresh builds one tab per page. Each page selection recolours and rescales the
 * tabs, then goes on to the one outside listener. A tab click moves the pager, which comes back
 * here as onPageSelected.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a few pages (two or three channels): the tabs share the width equally, and the
 * selected title is red and drawn larger.
 */
public class ScaleTabVideoPageIndicator extends LinearLayout implements ViewPagerIndicator, ViewPager.OnPageChangeListener {

    private static final int NORMAL_COLOR = Color.parseColor("#1E1E1E");
    private static final int SELECTED_COLOR = Color.parseColor("#CC2525");
    private static final float SELECTED_SCALE = 1.2f;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public ScaleTabVideoPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ScaleTabVideoPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from a previous pager so this view no longer receives its page changes.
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
        removeAllViews();
        // Requires setViewPager to have been called with a pager that already has an adapter.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, e.g. three tabs in 300 px get 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page at once, so the new tabs don't wait for the next page
        // change.
        select(viewPager.getCurrentItem());
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one outside listener is kept; a new one replaces the old, and null stops
        // forwarding.
        this.listener = listener;
    }

    /**
     * Every child is cast to TextView, which holds because refresh adds only TextViews. Scaling
     * changes how a tab is drawn, not its measured width, so the selected title grows by 1.2
     * around the tab's centre without shifting its neighbours.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            float scale = i == position ? SELECTED_SCALE : 1f;
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setScaleX(scale);
            tab.setScaleY(scale);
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
