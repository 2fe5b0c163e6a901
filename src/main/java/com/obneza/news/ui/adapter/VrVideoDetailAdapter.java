/*
 * Feeds a RecyclerView for a VR video detail page: a description header, one row per video card
 * showing cover, title and source, and a load-more row. setVrVideoDetail stores the detail and
 * copies its video list in, and addCards appends further pages; each refreshes every row. Card
 * rows read cards at position minus one.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.detail.VrVideoDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * VR视频 频道详情
 */
public class VrVideoDetailAdapter extends RecyclerView.Adapter {
    /**
     * View type ids used by getItemViewType and onCreateViewHolder; only their distinctness
     * matters.
     */
    private static final int VIEW_TYPE_ITEM = 3;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_LOAD_MORE = 2;

    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    private Context context;
    private LayoutInflater inflater;

    /**
     * The header reads desc from this field, so setVrVideoDetail must run before any cards are
     * added.
     */
    private VrVideoDetail vrVideoDetail;
    private List<BaseCard> cards = null;
    private int loadState = STATE_LOADING;

    private OnItemClickListener onItemClickListener;


    public VrVideoDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Replaces the cards with vrVideoDetail.video; a null video list keeps the current cards and
     * sends no refresh.
     */
    public void setVrVideoDetail(VrVideoDetail vrVideoDetail) {
        this.vrVideoDetail = vrVideoDetail;
        replaceCards(vrVideoDetail.video);
    }


    /**
     * Appends a page of cards and creates the list on first use; null is ignored, and every row is
     * refreshed.
     */
    public void addCards(List<BaseCard> newCards) {
        if (newCards != null) {
            if (cards == null)
                cards = new ArrayList<>();
            cards.addAll(newCards);
            notifyDataSetChanged();
        }
    }


    /**
     * Copies newCards in and refreshes; passing the list already held, or null, changes nothing.
     */
    private void replaceCards(List<BaseCard> newCards) {
        if (cards != newCards) {
            if (cards == null) {
                cards = new ArrayList<>();
            }

            if (newCards != null) {
                if (cards.size() > 0)
                    cards.clear();
                cards.addAll(newCards);
                notifyDataSetChanged();
            }

        }
    }


    /**
     * Returns the live list, not a copy; it is null until cards are set.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is checked first, so a list with no cards shows only the header and no
        // load-more row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_vr_video_page_item, parent, false);
            holder = new VrVideoViewHolder(view);

        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_vr_video_page_header, parent, false);
            holder = new VrVideoHeaderViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            // Dark row background; the no-more state also paints the inner container.
            view.setBackgroundColor(Color.parseColor("#1C1C1C"));
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VrVideoViewHolder) {
            final VrVideoViewHolder vh = (VrVideoViewHolder) holder;
            // Offset by the header row, so position 1 shows cards.get(0).
            BaseCard card = cards.get(position - 1);
            ImageLoader.load(context, card.getImage(), vh.coverView);
            vh.titleView.setText(card.getTitle());
            vh.authorView.setText(card.getSrc());
        } else if (holder instanceof VrVideoHeaderViewHolder) {
            final VrVideoHeaderViewHolder vh = (VrVideoHeaderViewHolder) holder;

            // The divider shows only when there is a description.
            if (TextUtils.isEmpty(vrVideoDetail.desc)) {
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.titleView.setText(vrVideoDetail.desc);
                vh.dividerView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
            // Only the no-more state hides the progress bar; the loading state shows it again.
            switch (loadState) {
                case STATE_LOADING:
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.loadMoreText.setText("正在加载更多数据");
                    break;
                case STATE_NO_MORE:
                    vh.container.setBackgroundColor(Color.parseColor("#1C1C1C"));
                    vh.progressBar.setVisibility(View.GONE);
                    vh.loadMoreText.setText("没有更多数据了");
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // null cards give 0 rows and n cards give n + 2, so 4 cards give 6 rows.
        if (cards != null) {
            if (!cards.isEmpty())
                return cards.size() + 2;

            return 1; // list is empty, only the header item
        }
        return 0;
    }


    class VrVideoHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;


        public VrVideoHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dividerView = itemView.findViewById(R.id.view_divider);
        }
    }


    class VrVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView authorView;

        public VrVideoViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time and reduced by one for the header, so the listener gets the
                    // card index.
                    final int adapterPosition = getAdapterPosition();
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(view, adapterPosition - 1);
                    }
                }
            });
        }
    }

    /**
     * Only stores the state; it shows at the load-more row's next bind.
     */
    public void setLoadState(int state) {
        loadState = state;
    }

    public int getLoadState() {
        return loadState;
    }


    /**
     * container is the inner layout that is painted dark for the no-more state.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadMoreText;
        View container;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_progress);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }

}
