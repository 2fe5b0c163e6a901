/*
 * Adapts a list of Channel objects to a drag-reorderable grid from the dynamic grid library,
 * drawing each one as a titled cell with a delete button. Three pieces of state shape every cell.
 * mode picks one of two search-bar styles, selectedId marks the matching channel as selected, and
 * editable shows the delete button on channels that are not fixed. Pressing delete hands the
 * channel to the OnItemRemoveListener, which is left to change the data.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.Channel;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class ChannelGridAdapter extends BaseDynamicGridAdapter {

    private boolean editable;

    private OnItemRemoveListener removeListener;

    private Context context;

    /**
     * 1 and 2 pick the selected and unchecked search-bar styles in getView. Any other value leaves
     * a recycled cell's previous background and text color untouched.
     */
    private int mode;

    /**
     * -1 by default. Any channel whose id equals this value is drawn as selected.
     */
    private int selectedId = -1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected ChannelGridAdapter(Context context, int columnCount) {
        super(context, columnCount);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;
    }

    public ChannelGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
    }

    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value do
     * nothing.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean canReorder(int position) {
        // Channels flagged as top stay pinned in place, while items that are not Channels can
        // always be moved.
        Object object = getItem(position);
        if (object instanceof Channel) {
            Channel item = (Channel) object;
            return !item.isTop();
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChannelItemHolder holder;

        // A new cell is inflated and tagged with its holder, and a recycled cell reuses the holder
        // kept in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.vw_channel_select_item, null);
            holder = new ChannelItemHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChannelItemHolder) view.getTag();
        }

        final Channel channel = (Channel) getItem(position);

        // 搜索栏的样式
        if (mode == 1) {
            Log.e("dbg", "name===" + channel.getName());
            holder.title.setBackgroundResource(R.drawable.search_selected);
            holder.title.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (mode == 2) {
            holder.title.setBackgroundResource(R.drawable.search_uncheck);
            holder.title.setTextColor(getContext().getResources().getColor(R.color.gray_959595));
        }

        // Both branches set the state because cells are recycled and would otherwise keep the
        // selected state of a channel shown earlier.
        if (selectedId == channel.getId()) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }

        holder.title.setText(channel.getName());
        // Fixed channels never show a delete button, even in edit mode.
        if (editable && !channel.isFixed()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeListener != null) {
                        removeListener.onRemove(channel);
                    }
                }
            });
        } else {
            // Clearing the listener keeps a recycled cell from removing the channel it displayed
            // before.
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Receives the Channel whose delete button was pressed, typed as Object.
     */
    public interface OnItemRemoveListener {

        void onRemove(Object item);

    }

    private class ChannelItemHolder {

        TextView title;

        ImageView deleteButton;

        private ChannelItemHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            deleteButton = (ImageView) view.findViewById(R.id.delete_btn);
        }
    }

}
