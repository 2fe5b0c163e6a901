/*
 * Feeds search-history strings to a list view. replaceItems swaps the contents of one list that
 * the adapter owns, and getView inflates a row only when no recycled view is given, keeping its
 * TextView in a SearchHistoryHolder stored as the view's tag.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obneza.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录适配器
 */
public class SearchHistoryAdapter extends BaseAdapter {
    /**
     * Created once in the constructor and never reassigned, so replaceItems changes this list in
     * place.
     */
    private List<String> items;

    private Context context;


    public SearchHistoryAdapter(Context context) {

        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * A null argument keeps the current items. notifyDataSetChanged is not called here, so a list
     * already on screen changes only after the caller notifies.
     */
    public void replaceItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryHolder holder;
        // A recycled convertView always carries the holder set as its tag below, so findViewById
        // runs once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_history, null);
            holder = new SearchHistoryHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_search_content);
            convertView.setTag(holder);
        } else {
            holder = (SearchHistoryHolder) convertView.getTag();
        }

        String key = items.get(position);
        // A null entry leaves whatever text the recycled row showed before.
        if (key != null) {
            holder.contentText.setText(key);
        }
        return convertView;
    }


    class SearchHistoryHolder {
        TextView contentText;
    }
}
