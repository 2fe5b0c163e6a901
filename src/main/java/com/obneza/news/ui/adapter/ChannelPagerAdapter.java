/*
 * Feeds a ViewPager with channel fragments and their tab titles, both copied into lists the
 * adapter owns. Pages are identified by channel type rather than index. getItemId returns the type
 * so FragmentPagerAdapter reuses the fragment tagged with it, and getItemPosition finds a
 * fragment's new index by matching type, returning POSITION_NONE when that type is gone.
 * setPrimaryItem records the page currently shown.
 */
package com.obneza.news.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obneza.news.ui.fragment.BaseChannelFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
  
  private List<BaseChannelFragment> fragments = new ArrayList<BaseChannelFragment>();

  private BaseChannelFragment currentFragment;

  protected List<String> titles = new ArrayList<String>();

  public ChannelPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * A null list leaves the current fragments unchanged.
   */
  public void setFragments(List<BaseChannelFragment> fragments) {
    if (fragments != null) {
      this.fragments.clear();
      this.fragments.addAll(fragments);
    }
  }
  
  public void setTitles(List<String> titleList) {
    titles.clear();
    if (titleList != null && !titleList.isEmpty()) {
      titles.addAll(titleList);
    }
  }

  @Override
  public int getCount() {
    return fragments == null ? 0 : fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments == null || fragments.isEmpty() ? null : fragments.get(position);
  }

  @Override
  public long getItemId(int position) {
    return fragments.get(position).getChannelType();
  }

  @Override
  public int getItemPosition(Object object) {
    // With fragments of types 3, 7 and 9, a fragment of type 7 maps to index 1, and one of type 5
    // stays POSITION_NONE so the pager removes it.
    int result = POSITION_NONE;
    BaseChannelFragment fragment = (BaseChannelFragment)object;
    for (int i = 0; i < fragments.size(); i++) {
      BaseChannelFragment f = fragments.get(i);
      if (fragment.getChannelType() == f.getChannelType()) {
        result = i;
        break;
      }
    }
    return result;
  }
  
  @Override
  public CharSequence getPageTitle(int position) {
    // Titles are indexed the same way as fragments, so both lists have to stay the same length.
    return titles.get(position);
  }
  
  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    currentFragment = (BaseChannelFragment) object;
    super.setPrimaryItem(container, position, object);
  }
  
  public BaseChannelFragment getCurrentFragment() {
    return currentFragment;
  }

}
