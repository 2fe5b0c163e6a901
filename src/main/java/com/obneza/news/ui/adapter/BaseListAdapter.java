/*
 * Backs a ListView adapter with a list that subclasses create through createItemList, so incoming
 * data is copied into the adapter's own list rather than held by reference. Each mutator except
 * clear calls notifyDataSetChanged after a change, and getCount and size report zero until a list
 * exists.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing the list already held returns at once. A null argument leaves existing items in
     * place without notifying, though it still creates an empty backing list if none exists.
     */
    public void setItems(List<T> items) {
        if (this.items == items) {
            return;
        }
        if (this.items == null) {
            this.items = createItemList();
        }
        if (items != null) {
            if (this.items.size() > 0) {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Appends to the end of the list, creating it first if none exists yet. A null argument is
     * ignored.
     */
    public void addItems(List<T> items) {
        if (items == null) {
            return;
        }
        if (this.items == null) {
            this.items = createItemList();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike addItems, this does nothing until setItems or addItems has created the backing list.
     */
    public void addItem(T item) {
        if (item == null || this.items == null) {
            return;
        }
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (item == null || this.items == null) {
            return;
        }
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public int size() {
        return this.items != null? this.items.size() : 0;
    }

    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }

    }

    protected abstract List<T> createItemList();

    @Override
    public T getItem(int position) {
        // A position at or past the end yields null instead of an index exception.
        return position < items.size()?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.items != null? this.items.size() : 0;
    }


}
