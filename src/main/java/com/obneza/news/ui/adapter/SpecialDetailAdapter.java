/*
 * Drives a special-topic page as one RecyclerView: position 0 is a header with the topic image,
 * description and a nested list of article cards, then one row per comment, then a load-more
 * footer. The nested list is run by the inner CardListAdapter and reads the same cards list, while
 * topFloor numbers the comment rows and loadState picks the footer text. bindSpecialDetail must
 * run before the header is bound, because the header reads specialDetail fields directly. The
 * footer and the comment rows exist only while comments is non-empty.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.comment.CommentUser;
import com.obneza.news.data.modle.detail.SpecialDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.util.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialDetailAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes. Header and footer are public, and types 3 and 4 are used only by the nested
     * card adapter.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    private static final int TYPE_SMALL_IMAGE_CARD = 3;
    private static final int TYPE_NO_IMAGE_CARD = 4;
    private static final int TYPE_COMMENT = 5;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private SpecialDetail specialDetail;
    /**
     * Created once and set as the adapter of the header's nested RecyclerView on every header
     * bind, so setCards can refresh the card list through it.
     */
    private CardListAdapter cardAdapter;
    /**
     * 当前加载数据的状态
     */
    private int loadState = 1;
    /**
     * 该专题包含的文章列表
     */
    private List<BaseCard> cards = null;
    /**
     * 对应文章下的评论信息
     */
    private List<Comment> comments = null;
    /**
     * 最高楼层数
     */
    private long topFloor;

    /**
     * Used for inflating, image loading and colour lookup, and cast to BaseActivity when a card is
     * opened.
     */
    private Context context;

    public SpecialDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        cardAdapter = new CardListAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the topic and copies its news list into cards. Only the nested card list is notified,
     * so the header image and description change on the header's next bind.
     */
    public void bindSpecialDetail(SpecialDetail specialDetail) {
        this.specialDetail = specialDetail;
        setCards(specialDetail.news);
    }

    /**
     * Sets the number given to the first comment row. It does not notify, so rows already bound
     * keep their old numbers.
     */
    public void setTopFloor(long maxFloor) {
        this.topFloor = maxFloor;
    }

    /**
     * Copies the given cards into an internal list that is created on first use and never handed
     * out. A null argument leaves the current cards as they are, and the nested adapter is
     * notified only when new cards are copied in.
     */
    private void setCards(List<BaseCard> cards) {
        if (this.cards != cards) {
            if (this.cards == null) {
                this.cards = new ArrayList<>();
            }
            if (cards != null) {
                if (this.cards.size() > 0) {
                    this.cards.clear();
                }
                this.cards.addAll(cards);
                cardAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 设置帖子下的评论信息
     */
    public void setComments(List<Comment> comments) {
        // The identity check makes passing back the list from getComments a no-op. Without it,
        // clear() would empty that same list before addAll copied from it, and every comment would
        // be lost.
        if (this.comments != comments) {
            if (this.comments == null) {
                this.comments = new ArrayList<Comment>();
            }
            if (comments != null) {
                if (this.comments.size() > 0) {
                    this.comments.clear();
                }
                this.comments.addAll(comments);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Adds to the end and refreshes the whole list, which moves the footer down. A null list is
     * ignored, and the first call creates the internal list if none exists.
     */
    public void appendComments(List<Comment> comments) {
        if (comments != null) {
            if (this.comments == null) {
                this.comments = new ArrayList<Comment>();
            }
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through it reach the adapter
     * without a notify. It is null until comments are first set or appended.
     */
    public List<Comment> getComments() {
        return this.comments;
    }

    /**
     * With 3 comments the count is 5: position 0 is the header, 1 to 3 are comments, and 4 is the
     * footer. With no comments the count is 1, so only the header exists.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : position + 1 == getItemCount() ?
                TYPE_FOOTER : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_COMMENT) {
            View view = inflater.inflate(R.layout.vw_item_thread_detail_comment, parent, false);
            holder = new CommentViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_special_page_header, parent, false);
            holder = new SpecialHeaderViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Comment rows start after the header, so position 1 maps to comments.get(0).
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            Comment comment = comments.get(position - 1);
            bindComment(comment, viewHolder, position - 1);
        } else if (holder instanceof SpecialHeaderViewHolder) {
            SpecialHeaderViewHolder viewHolder = (SpecialHeaderViewHolder) holder;
            ImageLoader.load(context, specialDetail.img, viewHolder.image);
            if (specialDetail.desc == null || TextUtils.isEmpty(specialDetail.desc)) {
                viewHolder.descContainer.setVisibility(View.GONE);
            } else {
                viewHolder.descContainer.setVisibility(View.VISIBLE);
                viewHolder.descText.setText(specialDetail.desc);
            }
            // The nested list gets a fresh LinearLayoutManager on each header bind but always the
            // same cardAdapter.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            viewHolder.newsRecycler.setLayoutManager(llm);
            viewHolder.newsRecycler.setAdapter(cardAdapter);

            // Comment container and divider appear only when at least one comment exists, the same
            // condition that adds comment and footer rows.
            if (comments == null || comments.isEmpty()) {
                viewHolder.commentContainer.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.commentContainer.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            // The progress container is shown only in state 1. State 2 hides only the inner
            // progress bar, which state 1 shows again.
            switch (loadState) {
                // Any loadState other than 1 or 2 leaves the footer exactly as its last bind left
                // it.
                case 1:
                    viewHolder.progressContainer.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                case 2:
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.loadMoreText.setText("没有更多数据了");
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {

        // One header, one row per comment, and one footer, with the footer left out when there are
        // no comments.
        return (comments == null || comments.isEmpty()) ? 1 : comments.size() + 2;
    }

    /**
     * position is the comment's index in comments, not its adapter position. The floor label
     * counts down from topFloor: with topFloor 50, index 0 shows 50 and index 3 shows 47.
     */
    private void bindComment(Comment comment, CommentViewHolder holder, int position) {
        holder.floorText.setText((this.topFloor - position) + "楼");

        // Each branch sets visibility both ways, because recycled holders keep whatever state the
        // last comment left.
        if (TextUtils.isEmpty(comment.content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(comment.content);
        }

        if (comment.user != null) {
            holder.nameText.setText(comment.user.name);
            holder.timeText.setText(comment.create_time);
            if (!TextUtils.isEmpty(comment.user.image)) {
                ImageLoader.loadOvalWithPlaceholder(context, comment.user.image, holder.userImage, R.drawable.icon_default_image);
            } else {
                holder.userImage.setImageResource(R.drawable.icon_default_image);
            }
        } else {
            holder.nameText.setText("");
            holder.timeText.setText("");
            holder.userImage.setImageResource(R.drawable.icon_default_image);
        }
        List<Comment> feedbacks = comment.comment;
        // Only the first reply is shown. A reply with id 0 or below gets a fixed notice instead of
        // its content.
        if (feedbacks != null && feedbacks.size() > 0) {
            Comment reply = feedbacks.get(0);
            holder.feedbackText.setVisibility(View.VISIBLE);
            if (reply.id > 0) {
                CommentUser user = reply.user;
                String username;
                if (user != null) {
                    username = "@" + user.name + "：";
                } else {
                    username = "@：";
                }
                // Colours only the "@name：" prefix. For a user named ab the prefix is "@ab：", 4
                // characters, so indexes 0 to 3 get the feedback colour and the reply text after
                // them keeps the default.
                holder.feedbackText.setText(SpanUtils.applyColor(username + reply.content, 0, username.length(), context.getResources()
                        .getColor(R.color.comment_feedback_text_color)));
            } else {
                holder.feedbackText.setText("该条评论已经被删除");
            }
        } else {
            holder.feedbackText.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for the header's nested article list. It has no data of its own and reads the outer
     * cards list and inflater directly.
     */
    class CardListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_SMALL_IMAGE_CARD) {
                View view = inflater.inflate(
                        R.layout.vw_card_special_small_image, parent, false);
                holder = new SmallImageCardViewHolder(view);
            } else if (viewType == TYPE_NO_IMAGE_CARD) {
                View view = inflater.inflate(
                        R.layout.vw_card_no_img, parent, false);
                holder = new NoImageCardViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SmallImageCardViewHolder) {
                SmallImageCardViewHolder viewHolder = (SmallImageCardViewHolder) holder;
                BaseCard card = cards.get(position);
                bindSmallImageCard(viewHolder, card);
            } else if (holder instanceof NoImageCardViewHolder) {
                NoImageCardViewHolder viewHolder = (NoImageCardViewHolder) holder;
                BaseCard card = cards.get(position);
                bindNoImageCard(viewHolder, card);
            }
        }

        @Override
        public int getItemCount() {

            // Zero when cards is null, so the nested list stays empty until bindSpecialDetail
            // supplies cards.
            return (cards == null || cards.isEmpty()) ? 0 : cards.size();
        }

        @Override
        public int getItemViewType(int position) {
            BaseCard card = cards.get(position);
            // Card type 1 gets the small-image layout, and every other type falls back to the
            // text-only layout.
            if (card.getCardType() == 1) {
                return TYPE_SMALL_IMAGE_CARD;
            } else {
                return TYPE_NO_IMAGE_CARD;
            }
        }
    }

    /**
     * Fills a small-image card: title, source, picture, a video badge for the two video channel
     * types, then either up to two coloured tags or the read count.
     */
    private void bindSmallImageCard(SmallImageCardViewHolder holder, BaseCard card) {

        holder.titleText.setText(card.getTitle());
        holder.authorText.setText(card.getSrc());
        // A null or empty image path is passed to the loader as an empty string instead of null.
        if (card.getImage() != null && !card.getImage().isEmpty()) {
            ImageLoader.load(context, card.getImage(), holder.smallImage);
        } else {
            ImageLoader.load(context, "", holder.smallImage);
        }

        // card types 4 and 9 are video cards
        if ((card.getType() == ChannelType.VIDEOS.code) || card.getType() == ChannelType.LIVES.code) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }


        // With no tags the read count takes their place, so the tags and the count are never
        // visible together.
        if (card.getTags() == null || card.getTags().size() == 0) {
            holder.tagOne.setVisibility(View.GONE);
            holder.tagTwo.setVisibility(View.GONE);
            holder.readNumText.setVisibility(View.VISIBLE);
            holder.readNumText.setText("阅读量：" + card.getViews());
        } else {
            holder.tagOne.setVisibility(View.VISIBLE);
            holder.tagTwo.setVisibility(View.VISIBLE);
            holder.readNumText.setVisibility(View.GONE);
            // With two or more tags only the first two are shown and the rest are ignored. A null
            // entry hides its own slot.
            if (card.getTags().size() > 1) {

                if (card.getTags().get(0) == null) {
                    holder.tagOne.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_one = (GradientDrawable) holder.tagOne.getBackground();
                    // The tag background must be a GradientDrawable, and the colour strings must
                    // be in a form Color.parseColor accepts, or it throws
                    // IllegalArgumentException. The stroke is 1 pixel wide.
                    gd_one.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.tagOne.setText(card.getTags().get(0).name);
                    holder.tagOne.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.tagTwo.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_two = (GradientDrawable) holder.tagTwo.getBackground();
                    gd_two.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.tagTwo.setText(card.getTags().get(1).name);
                    holder.tagTwo.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {
                // A single tag is shown in the second slot, and the first slot is hidden.
                holder.tagOne.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    holder.tagTwo.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_two = (GradientDrawable) holder.tagTwo.getBackground();
                    gd_two.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.tagTwo.setText(card.getTags().get(0).name);
                    holder.tagTwo.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        }

    }

    /**
     * Same tag and read-count rules as bindSmallImageCard, with a description line and no picture
     * or video badge.
     */
    private void bindNoImageCard(NoImageCardViewHolder holder, BaseCard card) {
        holder.titleText.setText(card.getTitle());
        holder.descText.setText(card.getDesc());
        holder.authorText.setText(card.getSrc());
        if (card.getTags() == null || card.getTags().size() == 0) {
            holder.tagOne.setVisibility(View.GONE);

            holder.tagTwo.setVisibility(View.GONE);

            holder.readNumText.setVisibility(View.VISIBLE);
            holder.readNumText.setText("阅读量：" + card.getViews());
        } else {
            holder.tagOne.setVisibility(View.VISIBLE);
            holder.tagTwo.setVisibility(View.VISIBLE);
            holder.readNumText.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {

                if (card.getTags().get(0) == null) {
                    holder.tagOne.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_one = (GradientDrawable) holder.tagOne.getBackground();
                    gd_one.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.tagOne.setText(card.getTags().get(0).name);
                    holder.tagOne.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.tagTwo.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_two = (GradientDrawable) holder.tagTwo.getBackground();
                    gd_two.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.tagTwo.setText(card.getTags().get(1).name);
                    holder.tagTwo.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {
                holder.tagOne.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    holder.tagTwo.setVisibility(View.GONE);
                } else {
                    GradientDrawable gd_two = (GradientDrawable) holder.tagTwo.getBackground();
                    gd_two.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.tagTwo.setText(card.getTags().get(0).name);
                    holder.tagTwo.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        }
    }

    /**
     * Only stores the state. The footer shows it when it is next bound, so callers notify the
     * footer position or the adapter afterwards.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Holds the header's views. noCommentContainer is looked up here, but no bind step changes its
     * visibility.
     */
    class SpecialHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View divider;
        TextView descText;
        RecyclerView newsRecycler;
        RelativeLayout noCommentContainer;
        LinearLayout descContainer;
        View commentContainer;

        public SpecialHeaderViewHolder(View itemView) {
            super(itemView);
            commentContainer = itemView.findViewById(R.id.rl_have_comment);
            divider = itemView.findViewById(R.id.divider);
            image = (ImageView) itemView.findViewById(R.id.iv_special_image);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            descContainer = (LinearLayout) itemView.findViewById(R.id.ll_desc);
            newsRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_news);
            noCommentContainer = (RelativeLayout) itemView.findViewById(R.id.rl_no_comment);
        }
    }

    /**
     * Static and public, so code outside this adapter can refer to the footer holder type.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadMoreText;
        View endContainer;
        View progressContainer;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            progressContainer = itemView.findViewById(R.id.ll_progress);
            endContainer = itemView.findViewById(R.id.rl_have_comment);
            loadMoreText = (TextView)
                    itemView.findViewById(R.id.load_more_text);
        }
    }

    /**
     * 评论的列表
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView timeText;
        TextView nameText;
        TextView contentText;
        TextView feedbackText;
        TextView floorText;
        TextView hiddenText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById(R.id.user_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_comments);
            feedbackText = (TextView) itemView.findViewById(R.id.tv_comment_feedback);
            floorText = (TextView) itemView.findViewById(R.id.tv_floor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts the header row, so the listener gets the same index used for
                    // comments.get.
                    int position = getAdapterPosition() - 1;
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * position is the comment's index in the comment list, not its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SmallImageCardViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView smallImage;
        ImageView videoIcon;
        TextView authorText;
        TextView tagOne;
        TextView tagTwo;
        TextView readNumText;

        public SmallImageCardViewHolder(View itemView) {
            super(itemView);
            tagOne = (TextView) itemView.findViewById(R.id.card_tag1);
            tagTwo = (TextView) itemView.findViewById(R.id.card_tag2);
            titleText = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorText = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumText = (TextView) itemView.findViewById(R.id.card_read_num);
            smallImage = (ImageView) itemView.findViewById(R.id.small_image);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
            // Opens the clicked article through CardNavigator. The adapter's context must be a
            // BaseActivity or the cast throws.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    BaseCard card = cards.get(position);
                    CardNavigator.openCardFromActivity(card, (BaseActivity) context);
                }
            });
        }
    }

    public class NoImageCardViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView authorText;
        TextView descText;
        TextView tagOne;
        TextView tagTwo;
        TextView readNumText;

        public NoImageCardViewHolder(View itemView) {
            super(itemView);
            tagOne = (TextView) itemView.findViewById(R.id.card_tag1);
            tagTwo = (TextView) itemView.findViewById(R.id.card_tag2);
            titleText = (TextView) itemView.findViewById(R.id.card_tv_title);

            authorText = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumText = (TextView) itemView.findViewById(R.id.card_read_num);
            descText = (TextView) itemView.findViewById(R.id.card_tv_desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position in the nested list maps straight to cards, because that list has no
                    // header row.
                    int position = getAdapterPosition();
                    BaseCard card = cards.get(position);
                    CardNavigator.openCardFromActivity(card, (BaseActivity) context);
                }
            });
        }
    }
}
