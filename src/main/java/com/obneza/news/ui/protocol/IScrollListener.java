/*
 * Base list scroll listener that calls onLoadMore when scrolling stops with the end of the list in
 * view. onScroll keeps a flag that onScrollStateChanged reads on idle.
 */
package com.obneza.news.ui.protocol;

import android.widget.AbsListView;

/**
 * 滚动加载更多
 *
 */
public abstract class IScrollListener implements AbsListView.OnScrollListener {

	protected boolean mScrollLoadEnable = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			if (mScrollLoadEnable) {
				onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 5 rows visible from index 15 of 20 gives 20 >= 20, so the flag is set; index 0
		// never sets it, so a list that fits on one screen never loads more.
		mScrollLoadEnable = (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& (firstVisibleItem > 0);
	}

	public abstract void onLoadMore();
}
