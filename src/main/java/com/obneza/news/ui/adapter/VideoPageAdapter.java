/*
 * Builds a RecyclerView list made of one header row, the cards of a LiveDetail, and a load-more
 * footer at the end. setLiveDetail keeps the detail for the header's description and fills the
 * card list through replaceCards, and addCards appends later pages. The header shifts every card
 * by one adapter position, so the card index is position - 1, both in binding and in the click
 * callback. The footer text follows loadMoreState, which callers set but which does not refresh
 * anything by itself.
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
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.detail.LiveDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频类型的适配器
 */
public class VideoPageAdapter extends RecyclerView.Adapter {

    /**
     * The header and footer view types are public, and the item type is private. The three values
     * only need to be distinct.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 3;

    /**
     * Footer states. For any other value given to setLoadMoreState, the footer keeps whatever it
     * was last bound with.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until the first setLiveDetail or a non-null addCards. While it is null, getItemCount is
     * 0 and not even the header is shown.
     */
    private List<BaseCard> cards = null;
    private OnItemClickListener listener;
    private LiveDetail liveDetail;

    private int loadMoreState = STATE_LOADING;

    public VideoPageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The detail is stored before replaceCards so that it is already set when the refresh rebinds
     * the header, which reads liveDetail.desc.
     */
    public void setLiveDetail(LiveDetail liveDetail) {
        this.liveDetail = liveDetail;
        this.replaceCards(liveDetail.bind);
    }

    private void replaceCards(List<BaseCard> newCards) {
        // Passing the list already held does nothing. The identity check also stops clear() from
        // emptying the very list that would then be copied from.
        if (this.cards != newCards) {
            if (this.cards == null) {
                this.cards = new ArrayList<>();
            }
            // A null newCards keeps the old cards and skips the refresh. If no list existed yet,
            // an empty one is still created, which makes getItemCount return 1, the header only.
            if (newCards != null) {
                if (cards.size() > 0) {
                    cards.clear();
                }
                cards.addAll(newCards);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends a page without removing earlier cards. Cards repeated in the new page are kept as
     * well.
     */
    public void addCards(List<BaseCard> newCards) {
        if (newCards != null) {
            if (this.cards == null) {
                this.cards = new ArrayList<>();
            }
            cards.addAll(newCards);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it appear after the next
     * refresh.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * 头部部分View的ViewHolder
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the LiveDetail description at position 0. The divider is shown only when there is
         * a description.
         */
        TextView descText;
        View divider;

        public HeaderHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    /**
     * 尾部部分View的ViewHolder
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        /**
         * Its background is set to the dark colour in the no-more state.
         */
        View progressLayout;
        private View progressBar;
        private TextView loadMoreText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressLayout = itemView.findViewById(R.id.ll_progress);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }

    /**
     * 视频item的ViewHolder
     */
    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        ImageView playBackIcon;
        ImageView liveIcon;
        ImageView previewIcon;
        TextView titleText;
        TextView authorText;
        TextView leftDurationText;
        TextView rightDurationText;

        public VideoHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
            playBackIcon = (ImageView) itemView.findViewById(R.id.iv_status_play_back);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_status_live);
            previewIcon = (ImageView) itemView.findViewById(R.id.iv_status_preview);
            titleText = (TextView) itemView.findViewById(R.id.tv_video_title);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            leftDurationText = (TextView) itemView.findViewById(R.id.tv_duration_left);
            rightDurationText = (TextView) itemView.findViewById(R.id.tv_duration_right);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null) {
                        // Subtracting one turns the adapter position into a cards index. For
                        // example, the first card sits at position 1 and is reported as 0.
                        listener.onItemClick(view, position - 1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so when cards is empty the count is 1 and the single row is
        // the header, not the footer. With 3 cards the count is 5: positions 1 to 3 are items and
        // position 4 is the footer.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;

        // Any other view type returns null. getItemViewType only ever produces these three.
        if (viewType == TYPE_ITEM) {
            view = inflater.inflate(R.layout.item_video_page_item, parent, false);
            holder = new VideoHolder(view);
        } else if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.item_vr_video_page_header, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = inflater.inflate(R.layout.vw_load_more, parent, false);
            view.setBackgroundColor(Color.parseColor("#1C1C1C"));
            holder = new LoadMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // Position 1 maps to cards index 0, because the header takes position 0.
            final BaseCard card = cards.get(position - 1);

            ImageLoader.load(context, card.getImage(), videoHolder.coverImage);
            videoHolder.titleText.setText(card.getTitle());
            videoHolder.authorText.setText(card.getSrc());
            // video
            if (card.getType() == ChannelType.VIDEOS.code) {
                videoHolder.leftDurationText.setVisibility(View.GONE);
                videoHolder.rightDurationText.setVisibility(View.VISIBLE);
                videoHolder.playBackIcon.setVisibility(View.INVISIBLE);
                videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                videoHolder.rightDurationText.setText(card.getDuration());
            } else if (card.getType() == ChannelType.LIVES.code) { // live room
                videoHolder.rightDurationText.setVisibility(View.INVISIBLE);
                // Statuses 1, 2 and 3 each show one indicator: preview, live, or playback plus the
                // left duration. Any other status is styled the same as 3.
                if (card.getStatus() == 1) {
                    videoHolder.leftDurationText.setVisibility(View.GONE);
                    videoHolder.playBackIcon.setVisibility(View.INVISIBLE);
                    videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                    videoHolder.previewIcon.setVisibility(View.VISIBLE);
                } else if (card.getStatus() == 2) {
                    videoHolder.leftDurationText.setVisibility(View.GONE);
                    videoHolder.playBackIcon.setVisibility(View.INVISIBLE);
                    videoHolder.liveIcon.setVisibility(View.VISIBLE);
                    videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                } else if (card.getStatus() == 3) {
                    videoHolder.leftDurationText.setVisibility(View.VISIBLE);
                    videoHolder.playBackIcon.setVisibility(View.VISIBLE);
                    videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                    videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                    videoHolder.leftDurationText.setText(card.getDuration());
                } else {
                    videoHolder.leftDurationText.setVisibility(View.VISIBLE);
                    videoHolder.playBackIcon.setVisibility(View.VISIBLE);
                    videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                    videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                    videoHolder.leftDurationText.setText(card.getDuration());
                }
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // With a null or empty description, only the divider is hidden and descText is not
            // written.
            if (TextUtils.isEmpty(liveDetail.desc)) {
                headerHolder.divider.setVisibility(View.GONE);
            } else {
                headerHolder.descText.setText(liveDetail.desc);
                headerHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder footViewHolder = (LoadMoreHolder) holder;
            // Only the no-more state hides the progress bar and darkens the progress layout. The
            // loading state changes only the text.
            switch (loadMoreState) {
                case STATE_LOADING:
                    footViewHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                case STATE_NO_MORE:
                    footViewHolder.progressLayout.setBackgroundColor(Color.parseColor("#1C1C1C"));
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    footViewHolder.loadMoreText.setText("没有更多数据了");
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while cards is null, 1 (the header only) when it is empty, and otherwise the
        // card count plus the header and footer, so 10 cards give 12 rows.
        return (this.cards != null) ? (!this.cards.isEmpty() ? this.cards.size() + 2 : 1) : 0;
    }

    /**
     * Does not notify the adapter. The footer picks up the new state only when it is next bound.
     */
    public void setLoadMoreState(int loadMoreState) {
        this.loadMoreState = loadMoreState;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }
}
