/*
 * Declares what a ViewPager page indicator offers: bind a pager, redraw, and forward page-change
 * events.
 */
package com.obneza.news.ui.widget;

import android.support.v4.view.ViewPager;

public interface ViewPagerIndicator {

    public void setViewPager(ViewPager viewPager);

    public void refresh();

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
