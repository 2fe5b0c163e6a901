package com.obneza.news.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Non-scrolling list: one child per adapter item, stacked in this LinearLayout, with an optional
 * divider layout between items. The items are built once, when the adapter is set.
 */
public class LinearLayoutListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Object parent, View view, int position);
    }

    private int dividerLayout;
    private OnItemClickListener onItemClickListener;

    public LinearLayoutListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Layout inflated between two items; set it before the adapter.
     */
    public void setDividerView(int layoutRes) {
        this.dividerLayout = layoutRes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        // Clears the old items and dividers, so calling this again with the same adapter is how
        // changed data is shown.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Dividers go only between items: 3 items get 2 dividers. Dividers are not counted as
            // positions.
            if (i > 0 && dividerLayout != 0) {
                LayoutInflater.from(getContext()).inflate(dividerLayout, this, true);
            }
            final int position = i;
            // No view is reused: every item is built fresh with a null convertView.
            View item = adapter.getView(i, null, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // adapter.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(LinearLayoutListView.this, v, position);
                    }
                }
            });
            addView(item);
        }
    }
}
