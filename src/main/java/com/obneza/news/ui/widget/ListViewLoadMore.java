/*
 * A ListView that tells a registered OnLoadMoreListener to load more rows when a scroll comes to
 * rest with the last adapter item on screen. Each constructor installs the scroll listener.
 * setLoadMoreListener can supply or replace the callback at any time, and while it is unset the
 * check runs but calls nothing.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 能够检测加载更多的ListView.
 * <p/>
 */
public class ListViewLoadMore extends ListView {

    /**
     * Stays null until setLoadMoreListener is called, and the idle check tests it before each
     * call.
     */
    private OnLoadMoreListener loadMoreListener;

    public ListViewLoadMore(Context context) {
        super(context);
        initScrollListener(context);
    }

    public ListViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener(context);
    }

    public ListViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener(context);
    }

    /**
     * 注册滚动监听, 滚动停止且到达列表底部时触发加载更多
     *
     * @param context
     */
    private void initScrollListener(Context context) {
        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    // 有头部视图时适配器计数已包含头部, 最后一项的位置仍是计数减一
                    int lastPosition = getAdapter().getCount() - 1;
                    // The list must be scrolled past its top item, so a list whose rows all fit on
                    // screen from position 0 never asks for more; with 20 items, first visible 12
                    // and last visible 19, the callback fires.
                    if (view.getFirstVisiblePosition() > 0 && view.getLastVisiblePosition() >= lastPosition
                            && loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 设置加载更多监听
     *
     * @param loadMoreListener the current loadMoreListener
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 加载数据监听器
     */
    public interface OnLoadMoreListener {
        /**
         * On load more
         */
        public void onLoadMore();
    }
}
