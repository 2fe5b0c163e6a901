/*
 * A ListView whose measured height covers all of its rows rather than a bounded scrolling window.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度完全展开的ListView.
 * <p/>
 */
public class ListViewMost extends ListView {

    public ListViewMost(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewMost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewMost(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a MeasureSpec can
        // carry, and AT_MOST lets ListView grow to the full height of its items.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
