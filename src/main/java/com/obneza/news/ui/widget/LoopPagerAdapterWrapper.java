/*
 * Wraps a PagerAdapter so a ViewPager can page endlessly: the wrapper reports two more pages than
 * the real adapter, with virtual page 0 showing the last real page and the final virtual page
 * showing the first. Virtual positions are mapped to real ones before calls reach the real
 * adapter, except for fragment adapters, which receive the virtual position as is. Change events
 * from the real adapter are forwarded through this wrapper. Optional boundary caching keeps the
 * pages at the first and last real slots instead of destroying them.
 */
package com.obneza.news.ui.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环PagerAdapter包装器.
 * <p/>
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    private PagerAdapter adapter;

    /**
     * Holds page objects kept back by destroyItem, keyed by virtual position; it is replaced with
     * an empty map on every data change.
     */
    private SparseArray<DestroyedItem> cachedItems = new SparseArray<>();

    private boolean boundaryCaching;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
        // Forwards the real adapter's change and invalidation events so the ViewPager, which only
        // sees this wrapper, recounts its pages.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置边界缓存
     *
     * @param enabled
     */
    void setBoundaryCaching(boolean enabled) {
        this.boundaryCaching = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        cachedItems = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        // Shifts by one for the leading extra page and wraps around; with 3 real pages, virtual 0
        // gives -1 % 3 = -1, corrected to 2, and virtual 4 gives 3 % 3 = 0.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toWrappedPosition(int position) {
        return position + 1;
    }

    private int firstPosition() {
        return 1;
    }

    private int lastPosition() {
        return firstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        // One extra page on each side of the real ones, so an empty real adapter still yields 2.
        return adapter.getCount() + 2;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return this.adapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int virtualPosition = position;
        if (!(adapter instanceof FragmentPagerAdapter) &&
                !(adapter instanceof FragmentStatePagerAdapter)) {
            position = toRealPosition(position);
        }
        // A cached object is handed back only for the same virtual position it was stored under,
        // and it is removed from the cache when reused.
        if (boundaryCaching) {
            DestroyedItem destroyed = cachedItems.get(virtualPosition);
            if (destroyed != null) {
                cachedItems.remove(virtualPosition);
                return destroyed.item;
            }
        }
        return adapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int first = firstPosition();
        int last = lastPosition();
        int virtualPosition = position;
        if (!(adapter instanceof FragmentPagerAdapter) &&
                !(adapter instanceof FragmentStatePagerAdapter)) {
            position = toRealPosition(position);
        }
        // Only the first and last real slots, virtual 1 and the real count, are cached; every
        // other page goes to the real adapter's destroyItem.
        if (boundaryCaching && (virtualPosition == first || virtualPosition == last)) {
            cachedItems.put(virtualPosition, new DestroyedItem(container, position, object));
        } else {
            adapter.destroyItem(container, position, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return adapter.isViewFromObject(view, o);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    static class DestroyedItem {
        ViewGroup container;
        int position;
        Object item;

        public DestroyedItem(ViewGroup container, int position, Object item) {
            this.container = container;
            this.position = position;
            this.item = item;
        }
    }

}
