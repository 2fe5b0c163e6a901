/*
 * Backs a RecyclerView list of FavCard items, turning each card into one of several row layouts
 * and appending a single load-more footer after the last card. The card list is owned by the
 * adapter: setCards replaces its contents, addCards appends, and removeCard deletes by id, and
 * each of these refreshes the whole list. getItemViewType picks a layout code from the card's type
 * or card type, onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches
 * on the holder class to a bind method that fills text, images, tags and the delete icon. The
 * edit-mode flag, the load-more state and the screen width are shared by every bind, and row
 * clicks are forwarded to one listener with the adapter position.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.news.FavCard;
import com.obneza.news.manager.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes two kinds of rows: card rows at positions 0 to size-1 and one footer row at the final
 * position, so adapter positions and card indices match for every card row.
 */
public class NewsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes are shared with FavCard.getCardType(), which getItemViewType returns
     * unchanged for non-live cards, so these values must stay in step with the card type values in
     * the data.
     */
    public static final int TYPE_SMALL_IMAGE = 1;
    //大图
    public static final int TYPE_BIG_IMAGE = 2;


    /**
     * Negative so it cannot collide with any of the non-negative card type codes handled in
     * onCreateViewHolder.
     */
    private static final int TYPE_LOAD_MORE = -1;

    //加载更多状态：1，正在加载，2，没有更多内容了
    private int loadMoreState = 1;

    /**
     * Used only to hand to ImageLoader.load; it is kept for the adapter's whole lifetime.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by every bind method to decide whether the delete icon is visible; changing it through
     * setEditMode rebinds all rows.
     */
    private boolean editMode = false;
    /**
     * Stays null until setCards or addCards first runs; while null, getItemCount reports 0 rows,
     * so not even the footer is shown.
     */
    private List<FavCard> cards = null;
    private OnItemClickListener onItemClickListener;
    /**
     * Screen width in pixels, read once in the constructor and written into each row's root layout
     * width during binding.
     */
    private float screenWidth;

    /**
     * Requires a Context that has display metrics available, because the screen width is fixed
     * here and never re-read afterwards.
     */
    public NewsCardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Copies the given cards into the adapter's own list rather than keeping the caller's list, so
     * later clears and adds here do not touch the caller's list.
     */
    public void setCards(List<FavCard> newCards) {
        // Passing back the list obtained from getCards would otherwise reach clear() below and
        // empty that very list before addAll, leaving no cards; the identity check makes that call
        // a no-op.
        if (cards == newCards) {
            return;
        }
        // Creating the list even when newCards is null turns the adapter from "no data" (0 rows)
        // into "empty" (1 footer row) once the next notify runs.
        if (cards == null) {
            cards = new ArrayList<>();
        }
        // A null argument leaves the current cards in place and sends no change notification.
        if (newCards != null) {
            if (cards.size() > 0) {
                cards.clear();
            }
            cards.addAll(newCards);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's live internal list, not a copy; editing it directly bypasses
     * notifyDataSetChanged, so callers must notify themselves.
     */
    public List<FavCard> getCards() {
        return cards;
    }

    /**
     * Appends after the existing cards, so the footer moves down; e.g. with 10 cards and 5 new
     * ones, the footer goes from position 10 to position 15.
     */
    public void addCards(List<FavCard> newCards) {
        if (newCards != null) {
            if (cards == null) {
                cards = new ArrayList<>();
            }
            cards.addAll(newCards);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row so each bind method can show or hide its delete icon from the new flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Removes only the first card whose id equals cardId; later duplicates with the same id stay
     * in the list.
     */
    public void removeCard(long cardId) {
        // An id of 0 is treated as "no card" and returns before any notification.
        if (cardId == 0) {
            return;
        }
        if (cards != null) {
            // Index-based loop with a break right after remove(i), so the list is never iterated
            // further after it shrinks.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getId() == cardId) {
                    cards.remove(i);
                    break;
                }
            }
        }
        // Runs even when no card matched or the list is null, so every call refreshes the list.
        notifyDataSetChanged();
    }

    /**
     * Maps each view-type code to a layout and holder: 0 no-image, 1 small image, 2 big image, 3
     * three small images, 4 big images, 5 and 11 big video, 9 VR or live video, -1 footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SMALL_IMAGE) {
            View view = inflater.inflate(R.layout.vw_delete_card_small_image, parent, false);
            holder = new SmallImageViewHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.vw_delete_card_no_img, parent, false);
            holder = new NoImageViewHolder(view);
        } else if (viewType == TYPE_BIG_IMAGE) {
            View view = inflater.inflate(R.layout.vw_delete_card_big_image, parent, false);
            holder = new LiveBigImageViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.vw_delete_card_small_images, parent, false);
            holder = new SmallImagesViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.vw_delete_card_big_images, parent, false);
            holder = new BigImagesViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.vw_delete_card_big_video, parent, false);
            holder = new BigVideoViewHolder(view);
        } else if (viewType == 11) {
            View view = inflater.inflate(R.layout.vw_delete_card_big_video, parent, false);
            holder = new BigVideoViewHolder(view);
        } else if (viewType == 9) {
            View view = inflater.inflate(R.layout.vw_delete_vr_card_big_video, parent, false);
            holder = new VrVideoViewHolder(view);
        } else if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.vw_delete_card_no_img, parent, false);
            holder = new NoImageViewHolder(view);
        }
        return holder;
    }


    /**
     * Chooses the bind method by the holder's class, not by the view-type code; each holder class
     * extends ViewHolder directly, so at most one instanceof test can match and their order does
     * not matter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmallImageViewHolder) {
            FavCard card = cards.get(position);
            bindSmallImageCard((SmallImageViewHolder) holder, card);
        } else if (holder instanceof NoImageViewHolder) {
            FavCard card = cards.get(position);
            bindNoImageCard((NoImageViewHolder) holder, card);
        } else if (holder instanceof LiveBigImageViewHolder) {
            FavCard card = cards.get(position);
            bindLiveBigImageCard((LiveBigImageViewHolder) holder, card);
        } else if (holder instanceof SmallImagesViewHolder) {
            FavCard card = cards.get(position);
            bindSmallImagesCard((SmallImagesViewHolder) holder, card);
        } else if (holder instanceof BigImagesViewHolder) {
            FavCard card = cards.get(position);
            bindBigImagesCard((BigImagesViewHolder) holder, card);
        } else if (holder instanceof BigVideoViewHolder) {
            FavCard card = cards.get(position);
            bindBigVideoCard((BigVideoViewHolder) holder, card);
        } else if (holder instanceof VrVideoViewHolder) {
            FavCard card = cards.get(position);
            bindVrVideoCard((VrVideoViewHolder) holder, card);
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // Any state other than 1 or 2 leaves the footer showing whatever it showed when it was
            // last bound.
            switch (loadMoreState) {
                // State 1 makes the progress view visible again after state 2 hid it.
                case 1:
                    loadMoreViewHolder.progressView.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                case 2:
                    loadMoreViewHolder.progressView.setVisibility(View.GONE);
                    loadMoreViewHolder.loadMoreText.setText("没有更多数据了");
                    break;
            }
        }
    }

    /**
     * The last position is always the footer; for every other position the card's own data decides
     * the layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 cards getItemCount is 4, so position 3 returns TYPE_LOAD_MORE and
        // positions 0-2 read cards.get(position).
        if (position + 1 == getItemCount()) {
            return TYPE_LOAD_MORE;
        } else if (cards.get(position).getType() == ChannelType.LIVES.code) {
            return 9;
        } else {
            return cards.get(position).getCardType();
        }
    }


    /**
     * The extra 1 is the footer row, present whenever the list exists, even when it holds no
     * cards.
     */
    @Override
    public int getItemCount() {
        return cards != null ? cards.size() + 1 : 0;
    }

    /**
     * Does not notify the adapter, so the footer keeps its old text until it is rebound, for
     * example by notifying a change at the last position.
     */
    public void setLoadMoreState(int loadMoreState) {
        this.loadMoreState = loadMoreState;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    /**
     * Counts cards only, without the footer row that getItemCount adds.
     */
    public int getCardCount() {
        return cards != null ? cards.size() : 0;
    }


    /**
     * Holder for layout code 0 and for unknown codes; unlike the other card holders its root is a
     * RelativeLayout, and it has a description field instead of an image.
     */
    public class NoImageViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon;
        RelativeLayout rootLayout;

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        TextView desc;

        public NoImageViewHolder(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_total);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            desc = (TextView) itemView.findViewById(R.id.card_tv_desc);

            // Every card holder sets up the same click forwarding; the footer holder does not, so
            // footer taps never reach the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                    // adapter is updating, and that value is passed to the listener unchanged.
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }


    /**
     * Holder for code 1: one image plus a video icon that bindSmallImageCard shows only for
     * VIDEOS-type cards.
     */
    public class SmallImageViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon;
        LinearLayout rootLayout;

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        ImageView videoIcon;

        public SmallImageViewHolder(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.small_image);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for code 2, with a big image and a live label.
     */
    public class LiveBigImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(itemView) has set itemView, so these lookups see the
         * inflated row just like those in the constructor body.
         */
        ImageView deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView bigImage;
        TextView liveText;

        public LiveBigImageViewHolder(View itemView) {
            super(itemView);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);
            liveText = (TextView) itemView.findViewById(R.id.tv_live_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for code 3 with three image slots, filled in order from the card's image list.
     */
    public class SmallImagesViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image1;
        ImageView image2;
        ImageView image3;

        public SmallImagesViewHolder(View itemView) {
            super(itemView);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image1 = (ImageView) itemView.findViewById(R.id.small_image1);
            image2 = (ImageView) itemView.findViewById(R.id.small_image2);
            image3 = (ImageView) itemView.findViewById(R.id.small_image3);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for code 4: one big image, with the author field reused for the image count.
     */
    public class BigImagesViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon;
        LinearLayout rootLayout;

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView bigImage;

        public BigImagesViewHolder(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for codes 5 and 11, carrying both a normal play icon and a VR play icon, of which
     * bindBigVideoCard shows exactly one.
     */
    public class BigVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);

        TextView tag1;
        TextView tag2;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView bigImage;
        ImageView videoPlayIcon;
        ImageView vrPlayIcon;

        public BigVideoViewHolder(View itemView) {
            super(itemView);
            tag1 = (TextView) itemView.findViewById(R.id.card_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_video_play);
            vrPlayIcon = (ImageView) itemView.findViewById(R.id.iv_vr_play);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for code 9, used for live cards and for any card whose card type is 9; it has no tag
     * or read-count views.
     */
    public class VrVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_total);

        TextView title;
        TextView duration;
        ImageView bigImage;
        ImageView videoPlayIcon;
        ImageView vrPlayIcon;



        /**
         * Three status badges, of which bindVrVideoCard shows at most one at a time for live
         * cards.
         */
        ImageView statusPreview;
        ImageView statusLive;
        ImageView statusPlayBack;

        public VrVideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_video_play);
            vrPlayIcon = (ImageView) itemView.findViewById(R.id.iv_vr_play);
            statusPreview = (ImageView) itemView.findViewById(R.id.iv_status_preview);
            statusLive = (ImageView) itemView.findViewById(R.id.iv_status_live);
            statusPlayBack = (ImageView) itemView.findViewById(R.id.iv_status_play_back);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Static because it reads no adapter state; onBindViewHolder can still reach its private
     * fields, since Java allows an outer class to access a nested class's private members.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private View progressView;
        private TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }

    /**
     * One listener serves all card rows; it may be set or replaced at any time, because each click
     * reads the field when it happens.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * position is the adapter position, which for card rows is also the index into getCards().
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //用新闻类型设置前端显示
    private void bindSmallImageCard(SmallImageViewHolder viewHolder, FavCard newsCard) {
        // The layout params object is changed in place without calling setLayoutParams; the cast
        // requires the root layout's parent to be a LinearLayout, otherwise a ClassCastException
        // is thrown here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        viewHolder.author.setText(newsCard.getSource());


        // A null image and an empty image string both take the second branch, so a card with no
        // image still makes exactly one load call for this view.
        if (newsCard.getImage() != null && !newsCard.getImage().isEmpty()) {
            ImageLoader.load(context, newsCard.getImage(), viewHolder.image);
        } else {
            ImageLoader.load(context, "", viewHolder.image);
        }


        // The video icon is set in both branches, so a recycled row never keeps the icon from a
        // previous card.
        if (newsCard.getType() == ChannelType.VIDEOS.code) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoIcon.setVisibility(View.GONE);
        }
        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            // Both tag slots are hidden and the read count is shown in their place; the count is
            // the card's view number after the fixed prefix.
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            // With two or more tags, only the first two are shown, in tag1 and tag2; a null entry
            // hides only its own slot, and Color.parseColor throws IllegalArgumentException if a
            // color string cannot be parsed.
            if (newsCard.getTags().size() > 1) {
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                // With exactly one tag, tag1 is hidden and that single tag is shown in the tag2
                // slot, so a lone tag always sits in the second position.
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Same steps as bindSmallImageCard but with no image or video icon; it also fills the
     * description text.
     */
    private void bindNoImageCard(NoImageViewHolder viewHolder, FavCard newsCard) {
        // The root here is a RelativeLayout, but the params are still cast to
        // LinearLayout.LayoutParams, because their type depends on the root's parent, not on the
        // root itself.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        viewHolder.desc.setText(newsCard.getDesc());
        viewHolder.author.setText(newsCard.getSource());
        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            if (newsCard.getTags().size() > 1) {

                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Unlike the other binds, it hides the title view entirely when the title is null or empty
     * instead of setting empty text.
     */
    private void bindLiveBigImageCard(LiveBigImageViewHolder viewHolder, FavCard newsCard) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        // Visibility is set in both branches, so a recycled row whose previous card had no title
        // shows the title again when the new card has one.
        if (newsCard.getTitle() != null && !"".equals(newsCard.getTitle())) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(newsCard.getTitle());
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        // The live label depends on the card type, set in both branches so recycling never carries
        // it over.
        if (newsCard.getType() == ChannelType.LIVES.code) {
            viewHolder.liveText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveText.setVisibility(View.GONE);
        }

        viewHolder.author.setText(newsCard.getSource());

        // Null and empty image fields both load an empty string into the big image.
        if (newsCard.getImage() != null && !newsCard.getImage().isEmpty()) {
            ImageLoader.load(context, newsCard.getImage(), viewHolder.bigImage);
        } else {
            ImageLoader.load(context, "", viewHolder.bigImage);
        }

        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            if (newsCard.getTags().size() > 1) {
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Fills up to three image slots from getImages(); extra images beyond the third are ignored.
     */
    private void bindSmallImagesCard(SmallImagesViewHolder viewHolder, FavCard newsCard) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        viewHolder.author.setText(newsCard.getSource());
        // Example: with two images, image1 and image2 load entries 0 and 1 and image3 gets an
        // empty string; with none, all three get empty strings.
        if (newsCard.getImages() != null && !newsCard.getImages().isEmpty()) {
            ImageLoader.load(context, newsCard.getImages().get(0), viewHolder.image1);
            // Each slot is checked against the list size separately, so a one-image card never
            // reads index 1 or 2.
            if (newsCard.getImages().size() < 2) {
                ImageLoader.load(context, "", viewHolder.image2);
            } else {
                ImageLoader.load(context, newsCard.getImages().get(1), viewHolder.image2);
            }
            if (newsCard.getImages().size() < 3) {
                ImageLoader.load(context, "", viewHolder.image3);
            } else {
                ImageLoader.load(context, newsCard.getImages().get(2), viewHolder.image3);
            }
        } else {
            ImageLoader.load(context, "", viewHolder.image1);
            ImageLoader.load(context, "", viewHolder.image2);
            ImageLoader.load(context, "", viewHolder.image3);
        }

        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            if (newsCard.getTags().size() > 1) {

                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Binds code 4 rows, where the author line shows the image count followed by a fixed suffix
     * instead of the source.
     */
    private void bindBigImagesCard(BigImagesViewHolder viewHolder, FavCard newsCard) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        // Image count and big image are tied to the same check; without an image the author text
        // is not touched in this method.
        if (newsCard.getImage() != null && !newsCard.getImage().isEmpty()) {
            viewHolder.author.setText(newsCard.getImage_num() + "张");
            ImageLoader.load(context, newsCard.getImage(), viewHolder.bigImage);
        } else {
            ImageLoader.load(context, "", viewHolder.bigImage);
        }

        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            if (newsCard.getTags().size() > 1) {

                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Binds codes 5 and 11; the card type decides between the VR icon and the normal play icon
     * with a duration line.
     */
    private void bindBigVideoCard(BigVideoViewHolder viewHolder, FavCard newsCard) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        // For VR cards the author line is hidden; for every other type it shows the card's
        // duration string, not its source.
        if (newsCard.getType() == ChannelType.VR.code) {
            viewHolder.author.setVisibility(View.GONE);
            viewHolder.vrPlayIcon.setVisibility(View.VISIBLE);
            viewHolder.videoPlayIcon.setVisibility(View.GONE);
        } else {
            viewHolder.author.setVisibility(View.VISIBLE);
            viewHolder.author.setText(newsCard.getDuration());
            viewHolder.vrPlayIcon.setVisibility(View.GONE);
            viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
        }

        // Image loading is independent of the VR check above, so both kinds of card get their
        // cover image the same way.
        if (newsCard.getImage() != null && !newsCard.getImage().isEmpty()) {
            ImageLoader.load(context, newsCard.getImage(), viewHolder.bigImage);
        } else {
            ImageLoader.load(context, "", viewHolder.bigImage);
        }

        //展示阅读数量,若tag存在则展示tag
        if (newsCard.getTags() == null || newsCard.getTags().size() == 0) {
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.readNum.setVisibility(View.VISIBLE);
            viewHolder.readNum.setText("阅读" + newsCard.getViews());
        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            viewHolder.tag2.setVisibility(View.VISIBLE);
            viewHolder.readNum.setVisibility(View.GONE);
            if (newsCard.getTags().size() > 1) {

                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag1.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag1.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag1.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }

                if (newsCard.getTags().get(1) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(1).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(1).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(1).getFont_color()));
                }
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
                if (newsCard.getTags().get(0) == null) {
                    viewHolder.tag2.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewHolder.tag2.getBackground();
                    drawable.setStroke(1, Color.parseColor(newsCard.getTags().get(0).getBorder_color()));
                    viewHolder.tag2.setText(newsCard.getTags().get(0).name);
                    viewHolder.tag2.setTextColor(Color.parseColor(newsCard.getTags().get(0).getFont_color()));
                }
            }
        }
    }

    /**
     * Binds code 9 rows; in live mode the broadcast status chooses which one badge to show, and
     * only the playback status shows a duration.
     */
    private void bindVrVideoCard(VrVideoViewHolder viewHolder, FavCard newsCard) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        params.width = (int) screenWidth;
        if (editMode) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(newsCard.getTitle());
        if (newsCard.getImage() != null && !newsCard.getImage().isEmpty()) {
            ImageLoader.load(context, newsCard.getImage(), viewHolder.bigImage);
        } else {
            ImageLoader.load(context, "", viewHolder.bigImage);
        }

        // INVISIBLE rather than GONE keeps the badges' and duration's space in the layout, so the
        // row height and arrangement stay the same whichever badge is shown.
        if (newsCard.getType() == ChannelType.VR.code) {
            viewHolder.vrPlayIcon.setVisibility(View.VISIBLE);
            viewHolder.videoPlayIcon.setVisibility(View.GONE);
            viewHolder.statusLive.setVisibility(View.INVISIBLE);
            viewHolder.statusPreview.setVisibility(View.INVISIBLE);
            viewHolder.statusPlayBack.setVisibility(View.INVISIBLE);
            viewHolder.duration.setVisibility(View.INVISIBLE);
        } else if (newsCard.getType() == ChannelType.LIVES.code) {
            viewHolder.vrPlayIcon.setVisibility(View.GONE);
            viewHolder.videoPlayIcon.setVisibility(View.VISIBLE);
            // Status 1 shows only the preview badge, 2 only the live badge, 3 the playback badge
            // plus the duration text.
            if (newsCard.getBroad_status() == 1) {
                viewHolder.statusLive.setVisibility(View.INVISIBLE);
                viewHolder.statusPreview.setVisibility(View.VISIBLE);
                viewHolder.statusPlayBack.setVisibility(View.INVISIBLE);
                viewHolder.duration.setVisibility(View.INVISIBLE);
            } else if (newsCard.getBroad_status() == 2) {
                viewHolder.statusLive.setVisibility(View.VISIBLE);
                viewHolder.statusPreview.setVisibility(View.INVISIBLE);
                viewHolder.statusPlayBack.setVisibility(View.INVISIBLE);
                viewHolder.duration.setVisibility(View.INVISIBLE);
            } else if (newsCard.getBroad_status() == 3){
                viewHolder.statusLive.setVisibility(View.INVISIBLE);
                viewHolder.statusPreview.setVisibility(View.INVISIBLE);
                viewHolder.statusPlayBack.setVisibility(View.VISIBLE);
                viewHolder.duration.setVisibility(View.VISIBLE);
                viewHolder.duration.setText(newsCard.getDuration());
            }
        }
    }
}
