/*
 * Serves a caller-supplied list of fragments to a ViewPager, with tab titles taken from a parallel
 * array, so entry i of the array labels fragment i.
 */
package com.obneza.news.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainFragment2Adapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public MainFragment2Adapter(FragmentManager fm, List<Fragment> fragments,
            String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
