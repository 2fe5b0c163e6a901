/*
 * Extends BaseListAdapter with one trailing footer row that shows paging state. The count gains
 * that row only when the list is non-empty and hasMore or showNoMore is set, and getView serves it
 * from a single footer view inflated on first use. Each time the footer is drawn, updateFooter
 * uses loading, hasMore, showNoMore and loadMoreText to pick its text and whether its progress
 * view shows. Subclasses supply the normal rows through getItemView.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneza.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带加载更多的间接者Adapter
 **/
public abstract class LoadMoreListAdapter<T> extends BaseListAdapter<T> {

    protected boolean loading = false;
    protected boolean hasMore = false;
    protected boolean showNoMore = true;
    protected View footerView;
    protected TextView footerText;
    protected View progressView;
    private String loadMoreText;//表尾文字

    public LoadMoreListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        // An empty or absent list yields no rows at all, footer included. Ten items with hasMore
        // set give eleven rows, the last being the footer.
        if (items != null && !items.isEmpty()) {
            count = items.size();
            if (hasMore || showNoMore) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void clear() {
        super.clear();
        // Paging flags are reset together with the items, so a new load begins with loading and
        // hasMore both false.
        loading = false;
        hasMore = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Turning loading on updates an existing footer at once. Turning it off leaves the footer
        // as it is until getView next draws it.
        if (this.loading && footerView != null) {
            progressView.setVisibility(View.VISIBLE);
            footerText.setText(R.string.loading_text);
        }
    }

    public void setShowNoMore(boolean showNoMore) {
        this.showNoMore = showNoMore;
    }

    public void setLoadMoreText(String text) {
        this.loadMoreText = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The row just past the last item is the footer. getCount adds that row only for a
        // non-empty list, so items exists whenever it is requested.
        if (position == items.size()) {
            if (footerView == null) {
                createFooter(parent);
            }
            updateFooter();
            onFooterBound();
            view = footerView;
        } else {
            view = getItemView(position, convertView, parent);
        }
        return view;
    }

    /**
     * 表尾绑定完成
     */
    protected void onFooterBound() {
    }

    /**
     * 返回普通items的显示View
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    // ------private functions-------------

    private void createFooter(ViewGroup parent) {
        footerView = LayoutInflater.from(context).inflate(R.layout.vw_load_more, parent, false);
        progressView = footerView.findViewById(R.id.load_more_progress);
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
    }

    private void updateFooter() {
        if (!loading) {
            progressView.setVisibility(View.GONE);
            // hasMore takes precedence over showNoMore. If neither is set, the footer keeps
            // whatever text it last showed.
            if (hasMore) {
                // An empty custom text falls back to the default load-more string.
                if (TextUtils.isEmpty(loadMoreText)) footerText.setText(R.string.load_more);
                else footerText.setText(loadMoreText);
            } else if (showNoMore) {
                footerText.setText(R.string.load_no_more);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            footerText.setText(R.string.loading_text);
        }
    }

    /**
     * Returns the same flag as isLoading.
     */
    public boolean isLoadingMore() {
        return loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Only stored here. No notifyDataSetChanged is issued, so the row count and footer text change
     * on the next refresh.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * A footer set here skips createFooter; it must hold the same progress and text views as
     * vw_load_more.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        progressView = footerView.findViewById(R.id.load_more_progress);
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
    }

    /**
     * Gives BaseListAdapter an ArrayList to copy incoming items into.
     */
    @Override
    protected List<T> createItemList() {
        return new ArrayList<T>();
    }

}
