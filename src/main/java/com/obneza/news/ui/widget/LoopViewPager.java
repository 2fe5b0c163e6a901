/*
 * A ViewPager that loops over its pages by wrapping the given adapter in LoopPagerAdapterWrapper
 * and translating between virtual and real page indexes in both directions. Callers pass and
 * receive real indexes. An internal page change listener watches the two extra end pages and, once
 * a scroll settles on one, jumps without animation to the real page it mirrors. The caller's
 * listener is stored separately and gets real positions from the internal one. setAdapter must run
 * before setCurrentItem(int, boolean), which needs the wrapper.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环ViewPager.
 * <p/>
 */
public class LoopViewPager extends ViewPager {

    private static final boolean DEBUG = false;
    ViewPager.OnPageChangeListener userPageChangeListener;
    private LoopPagerAdapterWrapper adapterWrapper;
    /**
     * Kept so that a value set before setAdapter is applied to the wrapper created there.
     */
    private boolean boundaryCaching = false;
    private ViewPager.OnPageChangeListener internalPageChangeListener = new ViewPager.OnPageChangeListener() {

        private float previousOffset = -1;
        private float lastSelectedPage = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = adapterWrapper.toRealPosition(position);

            // Reports each real page only once, so landing on an end copy and then jumping to the
            // real page it mirrors does not select the same page twice.
            if (lastSelectedPage != realPosition) {
                lastSelectedPage = realPosition;
                if (userPageChangeListener != null) {
                    userPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapterWrapper != null) {

                int offsetPosition = position;
                position = adapterWrapper.toRealPosition(position);

                // 停在首尾的占位页时, 无动画跳转到对应的真实页
                if (positionOffset == 0f && previousOffset == 0f &&
                        (offsetPosition == 0 || offsetPosition == adapterWrapper.getCount() - 1)) {
                    setCurrentItem(position, false);
                }
            }
            previousOffset = positionOffset;
            if (userPageChangeListener != null) {
                // From here position holds the real index. On the last real page, the scroll
                // toward the copy of the first page is reported with offset 0, switching to page 0
                // once past halfway.
                if (position != adapterWrapper.getRealCount() - 1) {
                    userPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        userPageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        userPageChangeListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (adapterWrapper != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = adapterWrapper.toRealPosition(position);

                if (state == ViewPager.SCROLL_STATE_IDLE
                        && (position == 0 || position == adapterWrapper.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (userPageChangeListener != null) {
                userPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Applies the same one-step shift and wraparound as toRealPosition; with length 5, index 0
     * gives 4 and index 6 gives 0.
     */
    public static int wrapIndex(int index, int length) {
        if (--index < 0) {
            return index + length;
        }
        return index % length;
    }

    public void setBoundaryCaching(boolean enabled) {
        this.boundaryCaching = enabled;
        if (adapterWrapper != null) {
            adapterWrapper.setBoundaryCaching(enabled);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        adapterWrapper = new LoopPagerAdapterWrapper(adapter);
        adapterWrapper.setBoundaryCaching(boundaryCaching);
        super.setAdapter(adapterWrapper);
        // Real index 0 becomes virtual 1, so the pager opens on the first real page rather than on
        // the copy of the last.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapterWrapper != null ? adapterWrapper.getRealAdapter() : adapterWrapper;
    }

    @Override
    public int getCurrentItem() {
        return adapterWrapper != null ? adapterWrapper.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        item = adapterWrapper.toWrappedPosition(item);
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.userPageChangeListener = listener;
    }

    private void init() {
        super.setOnPageChangeListener(internalPageChangeListener);
    }

}
