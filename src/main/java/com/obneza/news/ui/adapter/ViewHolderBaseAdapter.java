/*
 * Base ListView adapter whose rows use a layout chosen per view type and are filled through a
 * CachedViewHolder that looks up child views by id and keeps them. getView inflates the layout for
 * the row's type when no view is offered for reuse and tags it with a new holder, then calls
 * bindView. The updateView flag tells the subclass whether it is refilling a reused view.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderBaseAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();

    LayoutInflater inflater;

    protected Context context;

    public ViewHolderBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and issues no notifyDataSetChanged, so
     * changes show on the next refresh.
     */
    public final void setItems(List<T> items) {
        this.items = items;
    }

    public final List<T> getItems() {
        return items;
    }

    public final int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        CachedViewHolder holder;
        boolean updateView;

        // updateView is false for a freshly inflated view and true for a reused convertView, so
        // bindView can tell the two apart.
        if (convertView == null) {
            updateView = false;
            // The layout depends on the row's type, and the holder is created once per inflated
            // view and kept in its tag.
            view = inflater.inflate(getLayoutId(type), null);
            holder = new CachedViewHolder(view);
            view.setTag(holder);
        } else {
            updateView = true;
            view = convertView;
            holder = (CachedViewHolder) convertView.getTag();
        }
        bindView(view, type, position, items.get(position), holder, updateView);
        return view;
    }

    public abstract int getLayoutId(int viewType);

    public abstract int getItemViewType(int position);

    public abstract void bindView(View view, int viewType, int position, T item,
            CachedViewHolder holder, boolean updateView);

    public static class CachedViewHolder {

        SparseArray<View> views = new SparseArray<View>();

        View itemView;

        public CachedViewHolder(View item) {
            this.itemView = item;
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * A view found for an id is stored and returned directly on later calls. The cast to T is
         * unchecked, so asking for the wrong type fails only where the result is used.
         */
        public <T extends View> T findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        /**
         * Uses the same lookup as findView(int). clazz only fixes T for the caller and is never
         * checked against the view.
         */
        public <T extends View> T findView(int id, Class<T> clazz) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T)view;
        }

    }
}
