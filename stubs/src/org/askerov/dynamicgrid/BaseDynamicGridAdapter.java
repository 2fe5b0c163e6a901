// Stand-in for DynamicGrid's BaseDynamicGridAdapter (org.askerov.dynamicgrid; served only from
// jcenter, now gone): a list adapter whose items a DynamicGridView can reorder.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;

    private final List<Object> items = new ArrayList<>();

    /**
     * @param columnCount the grid's column count (the grid's own layout decides it here)
     */
    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
    }

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position here, unlike DynamicGrid, which keeps one stable id per item.
        return position;
    }

    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Whether the item at this position may be moved; every item may by default.
     */
    public boolean canReorder(int position) {
        return true;
    }

    /**
     * Moves the item at originalPosition to newPosition, shifting the ones between.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }
}
