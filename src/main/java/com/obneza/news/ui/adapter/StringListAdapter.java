/*
 * Shows plain strings in a dialog list. BaseListAdapter holds the items in the empty ArrayList
 * that createItemList returns, and getView turns each string into its own TextView row.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneza.news.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseListAdapter<String> {

    public StringListAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<String> createItemList() {
        return new ArrayList<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated on every call. The layout's root view
        // must be a TextView for this cast.
        TextView itemLayout = (TextView) LayoutInflater
                .from(context)
                .inflate(R.layout.vw_dialog_list_item, parent, false);
        itemLayout.setText(getItem(position));
        return itemLayout;
    }
}
