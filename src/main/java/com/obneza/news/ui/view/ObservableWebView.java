/*
 * Extends WebView so that one ScrollListener gets the view's new horizontal and vertical scroll
 * offsets after each scroll change, once the framework has handled it.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports scroll position changes to a listener.
 */
public class ObservableWebView extends WebView {

    private ScrollListener scrollListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener gets only the new offsets (l, t) and not the old ones. Nothing is sent while no
     * listener is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setOnScrollChangedCallback(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScrolled(int x, int y);
    }
}
