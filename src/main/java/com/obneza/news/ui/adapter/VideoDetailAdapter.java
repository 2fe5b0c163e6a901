/*
 * Feeds a RecyclerView for a video detail page: a header row with the description, one row per
 * video card, and a load-more row at the end. setVideoDetail stores the detail and copies its
 * video list into the adapter, and addCards appends later pages; both refresh every row. Card rows
 * read cards at position minus one, and live cards choose a status icon from their status code.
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
import com.obneza.news.data.modle.detail.VideoDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频频道adapter
 */
public class VideoDetailAdapter extends RecyclerView.Adapter {


    /**
     * View type ids from getItemViewType; only their distinctness matters.
     */
    private static final int VIEW_TYPE_ITEM = 3;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_LOAD_MORE = 2;

    /**
     * Values for setLoadState, read when the load-more row is bound.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Read when the header is bound, so setVideoDetail must run before any cards are added.
     */
    private VideoDetail videoDetail;
    private List<BaseCard> cards = null;
    private int loadState = STATE_LOADING;

    private OnItemClickListener onItemClickListener;


    public VideoDetailAdapter(Context context) {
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
     * Replaces the cards with videoDetail.video; a null video list leaves the cards as they are
     * and sends no refresh.
     */
    public void setVideoDetail(VideoDetail videoDetail) {
        this.videoDetail = videoDetail;
        replaceCards(videoDetail.video);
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
     * Copies newCards into the adapter's list; passing the list already held, or null, changes
     * nothing.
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

        // Position 0 is checked first, so with an empty card list the single row is the header and
        // no load-more row appears.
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
            View view = inflater.inflate(R.layout.item_video_page_item, parent, false);
            holder = new VideoViewHolder(view);

        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_vr_video_page_header, parent, false);
            holder = new VideoHeaderViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            // Dark background on the row itself; the no-more state also paints the inner
            // container.
            view.setBackgroundColor(Color.parseColor("#1C1C1C"));
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder vh = (VideoViewHolder) holder;
            // Row 0 is the header, so position 2 shows cards.get(1).
            BaseCard card = cards.get(position - 1);
            ImageLoader.load(context, card.getImage(), vh.coverView);
            vh.titleView.setText(card.getTitle());

            vh.authorView.setText(card.getSrc());


            // Plain videos show the duration on the right and no status icon.
            if (card.getType() == ChannelType.VIDEOS.code) {
                vh.durationLeftView.setVisibility(View.GONE);
                vh.durationRightView.setVisibility(View.VISIBLE);
                vh.playBackIcon.setVisibility(View.INVISIBLE);
                vh.liveIcon.setVisibility(View.INVISIBLE);
                vh.previewIcon.setVisibility(View.INVISIBLE);
                vh.durationRightView.setText(card.getDuration());
            } else if (card.getType() == ChannelType.LIVES.code) {
                vh.durationRightView.setVisibility(View.INVISIBLE);
                //直播
                if (card.getStatus() == 1) {
                    vh.durationLeftView.setVisibility(View.GONE);
                    vh.playBackIcon.setVisibility(View.INVISIBLE);
                    vh.liveIcon.setVisibility(View.INVISIBLE);
                    vh.previewIcon.setVisibility(View.VISIBLE);
                } else if (card.getStatus() == 2) {
                    vh.durationLeftView.setVisibility(View.GONE);
                    vh.playBackIcon.setVisibility(View.INVISIBLE);
                    vh.liveIcon.setVisibility(View.VISIBLE);
                    vh.previewIcon.setVisibility(View.INVISIBLE);
                } else if (card.getStatus() == 3) {
                    vh.durationLeftView.setVisibility(View.VISIBLE);
                    vh.playBackIcon.setVisibility(View.VISIBLE);
                    vh.liveIcon.setVisibility(View.INVISIBLE);
                    vh.previewIcon.setVisibility(View.INVISIBLE);
                    vh.durationLeftView.setText(card.getDuration());
                } else {
                    vh.durationLeftView.setVisibility(View.VISIBLE);
                    vh.playBackIcon.setVisibility(View.VISIBLE);
                    vh.liveIcon.setVisibility(View.INVISIBLE);
                    vh.previewIcon.setVisibility(View.INVISIBLE);
                    vh.durationLeftView.setText(card.getDuration());
                }
            }
        } else if (holder instanceof VideoHeaderViewHolder) {
            final VideoHeaderViewHolder vh = (VideoHeaderViewHolder) holder;

            // The divider shows only under a non-empty description.
            if (TextUtils.isEmpty(videoDetail.desc)) {
                vh.dividerView.setVisibility(View.GONE);
            } else {
                vh.titleView.setText(videoDetail.desc);
                vh.dividerView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
            // The state is read only here, so a change made through setLoadState appears after
            // this row is next bound.
            switch (loadState) {
                case STATE_LOADING:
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
        // null cards give 0 rows and n cards give n + 2, so 5 cards give 7 rows, with the
        // load-more row at position 6.
        if (cards != null) {
            if (!cards.isEmpty())
                return cards.size() + 2;

            return 1; // list is empty, only the header item
        }
        return 0;
    }


    class VideoHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;


        public VideoHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dividerView = itemView.findViewById(R.id.view_divider);
        }
    }


    /**
     * Row for one video card; tapping it reports the card index.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView authorView;
        TextView durationLeftView;
        TextView durationRightView;


        //直播或者回放标志或者直播完成
        ImageView playBackIcon;
        ImageView liveIcon;
        ImageView previewIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_image);
            playBackIcon = (ImageView) itemView.findViewById(R.id.iv_status_play_back);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_status_live);
            previewIcon = (ImageView) itemView.findViewById(R.id.iv_status_preview);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            durationLeftView = (TextView) itemView.findViewById(R.id.tv_duration_left);
            durationRightView = (TextView) itemView.findViewById(R.id.tv_duration_right);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time and reduced by one for the header, so the listener gets the
                    // index into cards.
                    final int adapterPosition = getAdapterPosition();
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(view, adapterPosition - 1);
                    }
                }
            });
        }
    }

    /**
     * Only stores the state; the row changes when it is next bound.
     */
    public void setLoadState(int state) {
        loadState = state;
    }

    public int getLoadState() {
        return loadState;
    }


    /**
     * container is the inner layout that gets the dark background in the no-more state.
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
