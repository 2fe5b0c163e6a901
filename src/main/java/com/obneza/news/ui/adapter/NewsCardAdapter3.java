/*
 * Shows a list of news cards in a RecyclerView, with a layout picked for each item from the card's
 * card type and one load-more footer after the last card. Cards arrive through setCards or
 * appendCards, which copy them into the adapter's own list and redraw everything. getItemCount and
 * getItemViewType make the footer the final position, onCreateViewHolder inflates a layout for
 * each type, and onBindViewHolder picks a bind method by holder class. Each bind method fills the
 * title (highlighted when a search keyword is set), images, tag badges and divider, and all but
 * bindSmallImage then finish with bindMetaInfo, which settles author, time alignment and the read
 * and comment counts. The footer text follows loadState, and every card holder passes taps, with
 * their adapter position, to the listener set on the adapter.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.util.Logger;
import com.obneza.news.util.SpanUtils;
import com.obneza.news.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions 0 to cards.size()-1 map straight onto cards indexes and the footer sits one past them,
 * which is why the bind code can call cards.get(position) without any offset.
 */
public class NewsCardAdapter3 extends RecyclerView.Adapter {
    /**
     * Returned by getItemViewType for the footer position only, and onCreateViewHolder compares
     * against it. Its value differs from every card type that onCreateViewHolder checks.
     */
    private static final int VIEW_TYPE_LOAD_MORE = -1;
    /**
     * Equal to the card types 1 and 2, which onCreateViewHolder compares as plain numbers.
     * Changing these constants would not change which layout those types get.
     */
    public static final int VIEW_TYPE_SMALL_IMAGE = 1;
    public static final int VIEW_TYPE_BIG_IMAGE = 2;

    /**
     * Used for every ImageLoader.load call in the bind methods; the inflater below is derived once
     * from this same context in the constructor.
     */
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Footer mode read in onBindViewHolder: 1 shows the loading text with the progress view, 2
     * shows the end text without it. It starts at 1, so a footer shown for the first time reads as
     * loading.
     */
    private int loadState = 1;
    /**
     * Search term. When it is non-empty, every bind method highlights it in the title through
     * SpanUtils; when it is null or empty, titles are set as plain text.
     */
    private String keyword;
    /**
     * Null until the first setCards or appendCards call. While it is null or empty, getItemCount
     * reports 0, so not even the footer is shown.
     */
    private List<BaseCard> cards = null;

    /**
     * Only keeps the context and derives the inflater. The list stays null, so the adapter shows
     * nothing until cards are supplied.
     */
    public NewsCardAdapter3(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Each holder reads this field at tap time, so setting or replacing the listener after holders
     * exist still takes effect; with null, taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Triggers no redraw. Titles already on screen keep their old highlighting until they are
     * bound again, so set the keyword before setCards or notify the adapter afterwards.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Replaces the shown cards by copying newCards into the adapter's own list, so later changes
     * to newCards are not seen until setCards or appendCards is called again.
     */
    public void setCards(List<BaseCard> newCards) {
        // Passing the very list already held, such as the one returned by getCards, does nothing
        // and skips the redraw. In-place edits to that list therefore need the caller to notify
        // the adapter itself.
        if (cards != newCards) {
            // The backing list is created lazily here even when newCards is null, which leaves an
            // empty list and a count of 0.
            if (cards == null) {
                cards = new ArrayList<>();
            }
            // A null argument keeps the current cards and skips notifyDataSetChanged. An empty
            // list clears them, after which getItemCount drops to 0 and the footer disappears too.
            if (newCards != null) {
                if (cards.size() > 0) {
                    cards.clear();
                }
                cards.addAll(newCards);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds newCards after the current cards; a null argument is ignored, and the whole list is
     * redrawn rather than only the new range.
     */
    public void appendCards(List<BaseCard> newCards) {
        if (newCards != null) {
            if (cards == null) {
                cards = new ArrayList<>();
            }
            cards.addAll(newCards);
            // Because the footer is counted after the cards, appending moves it down by
            // newCards.size() positions. For example, 4 cards plus 3 new ones put the footer at
            // position 7.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, or null before any cards were set. Changing it
     * alters what each position maps to without any notify call.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * The last position is the footer; every other position takes its card's getCardType as the
     * view type. Example: with 4 cards getItemCount is 5, so position 4 gives VIEW_TYPE_LOAD_MORE
     * and positions 0 to 3 give the types of cards 0 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        // Runs on every type lookup, which RecyclerView performs for each position it lays out.
        Logger.log(position + "=====" + getItemCount());
        return (position + 1 == getItemCount()) ? VIEW_TYPE_LOAD_MORE : cards.get(position).getCardType();
    }

    /**
     * Inflates one layout per card type and wraps it in the matching holder. The holder class
     * chosen here is what onBindViewHolder later dispatches on, so types that share a holder also
     * share a bind method.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log(viewType + "=======================");
        RecyclerView.ViewHolder viewHolder;
        // These literals must equal the values getCardType returns. Types 3 and 10 share
        // MultiImagesHolder and pass viewType along, so only type 10 looks up a fourth image view.
        if (viewType == 1) {//小图文类型
            View view = inflater.inflate(R.layout.vw_card_small_image, parent, false);
            viewHolder = new SmallImageHolder(view);

        } else if (viewType == 0) {//无图文类型
            View view = inflater.inflate(R.layout.vw_card_no_img, parent, false);
            viewHolder = new NoImageHolder(view);

        } else if (viewType == 2) {//大图類型
            View view = inflater.inflate(R.layout.vw_card_big_image, parent, false);
            viewHolder = new BigImageHolder(view);

        } else if (viewType == 3) {//3圖文類型
            View view = inflater.inflate(R.layout.vw_card_small_images, parent, false);
            viewHolder = new MultiImagesHolder(view, viewType);

        } else if (viewType == 10) {//4圖文類型
            View view = inflater.inflate(R.layout.vw_card_four_images, parent, false);
            viewHolder = new MultiImagesHolder(view, viewType);

        } else if (viewType == 4 || viewType == 11) {//組圖類型
            View view = inflater.inflate(R.layout.vw_card_big_images, parent, false);
            viewHolder = new BigImagesHolder(view);

        } else if (viewType == 5) {//視頻類型
            View view = inflater.inflate(R.layout.vw_card_big_video, parent, false);
            viewHolder = new BigVideoHolder(view);

        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            viewHolder = new LoadMoreHolder(view);

        } else {
            View view = inflater.inflate(R.layout.vw_card_no_img, parent, false);
            viewHolder = new NoImageHolder(view);
        }
        return viewHolder;
    }


    /**
     * Chooses the bind method from the holder's class, not from the view type. Each card branch
     * reads cards.get(position), which is in range because only the footer sits at position
     * cards.size(), and the footer takes the LoadMoreHolder branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SmallImageHolder) {
            BaseCard card = cards.get(position);
            bindSmallImage((SmallImageHolder) holder, card);
        } else if (holder instanceof NoImageHolder) {
            BaseCard card = cards.get(position);
            bindNoImage((NoImageHolder) holder, card);
        } else if (holder instanceof BigImageHolder) {
            BaseCard card = cards.get(position);
            bindBigImage((BigImageHolder) holder, card);
        } else if (holder instanceof MultiImagesHolder) {
            BaseCard card = cards.get(position);
            bindMultiImages((MultiImagesHolder) holder, card);
        } else if (holder instanceof BigImagesHolder) {
            BaseCard card = cards.get(position);
            bindBigImages((BigImagesHolder) holder, card);
        } else if (holder instanceof BigVideoHolder) {
            BaseCard card = cards.get(position);
            bindBigVideo((BigVideoHolder) holder, card);
        } else if (holder instanceof LoadMoreHolder) {
            // The footer reads no card; it renders only from the adapter's loadState field.
            final LoadMoreHolder loadHolder = ((LoadMoreHolder) holder);
            // The footer only changes text and progress for states 1 and 2; other states keep what
            // the reused view last showed, and state 1 makes the progress visible again after
            // state 2 hid it.
            switch (loadState) {
                case 1:// 正在加載更多
                    loadHolder.progress.setVisibility(View.VISIBLE);
                    loadHolder.text.setText("正在加载更多数据");
                    break;
                case 2:// 没有更多数据
                    loadHolder.progress.setVisibility(View.GONE);
                    loadHolder.text.setText("没有更多数据了");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one item for the footer whenever there is at least one card. For example, 3 cards give
     * 4 items, while 0 cards or a null list give 0, so an empty feed shows no loading footer.
     */
    @Override
    public int getItemCount() {
        return cards == null || cards.isEmpty() ? 0 : cards.size() + 1;
    }

    /**
     * Fills the small-image card. Unlike the other binders it does not end with bindMetaInfo, so
     * its count and author rules are applied inline and differ: here the read count stays hidden
     * even when the card has no tags.
     */
    private void bindSmallImage(final SmallImageHolder viewholder, BaseCard card) {
        // The third argument of highlight is the highlight colour, and every binder passes the
        // same literal, so a change of colour has to be made in each of them.
        if (!TextUtils.isEmpty(keyword)){
            viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.title.setText(card.getTitle());
        }
        viewholder.author.setText(card.getSrc());
        viewholder.time.setText(card.getPub_time());
        // A missing or empty image URL still goes through ImageLoader.load, as an empty string, so
        // the recycled ImageView is handed to the loader on every bind.
        if (card.getImage() != null && !card.getImage().isEmpty()) {
            ImageLoader.load(context, card.getImage(), viewholder.image);
        } else {
            ImageLoader.load(context, "", viewholder.image);
        }
        // The small video marker is shown only when the card's type equals ChannelType.VIDEOS.code
        // and is hidden explicitly otherwise, so a recycled view never keeps it from an earlier
        // video card.
        if (card.getType() == ChannelType.VIDEOS.code) {
            viewholder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            viewholder.videoIcon.setVisibility(View.GONE);
        }
        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            // With no tags, both badges are hidden and the comment count shows in their place. The
            // read count's text is still filled, but its view stays hidden in this layout.
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.GONE);
            viewholder.readNum.setText("" + card.getViews());
            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());

            // The comment label is blanked, though its view stays visible, when show_comment or
            // the count itself is the string "0". Example: comments "0" gives an empty label,
            // while comments "8" with show_comment "1" keeps "8".
            if (card.getShow_comment().equals("0") || card.getComments().equals("0"))
                viewholder.commentNum.setText("");

        } else {
            // With at least one tag, the counts give way to the badges. Both badge views are made
            // visible first, and the code below hides any badge whose tag is missing.
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);
            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            // At most two tags are shown. With two or more, tag 0 goes to firstTag and tag 1 to
            // secondTag, so in a list of three the third tag goes unused.
            if (card.getTags().size() > 1) {
                // A null entry hides only its own badge; for example, tags [null, x] show x alone
                // in secondTag.
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    // The badge background is cast to GradientDrawable and restyled in place with
                    // a 1 pixel stroke in the tag's border colour. Color.parseColor throws
                    // IllegalArgumentException for a colour string it cannot parse, and that
                    // exception would abort the whole bind.
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    // The font colour goes through the same parseColor step, so a tag needs both
                    // colour strings in a form parseColor accepts.
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                // With exactly one tag, firstTag is hidden and that tag is drawn in secondTag, so
                // a lone badge always takes the second slot.
                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }

        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        // A splited value of 1 selects the full-width divider, and any other value, 0 or 2 for
        // example, selects the short one. Exactly one of the two is visible after each bind.
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);

        //設置作者信息
        viewholder.author.setVisibility(StringUtils.isEmpty(card.getSrc()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the text-only card, which also serves every unrecognized card type. The tag block
     * below only sets visibilities and raw count texts; bindMetaInfo at the end has the final say
     * on counts and time.
     */
    private void bindNoImage(final NoImageHolder viewholder, BaseCard card) {

        if (!TextUtils.isEmpty(keyword)){
            viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.title.setText(card.getTitle());
        }

        if (!TextUtils.isEmpty(keyword)){
            viewholder.desc.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.desc.setText(card.getTitle());
        }

        viewholder.author.setText(card.getSrc());
        viewholder.time.setText(card.getPub_time());
        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            // With no tags, both counts are made visible here with their raw values; bindMetaInfo
            // may still hide or blank them afterwards.
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.VISIBLE);
            viewholder.readNum.setText("" + card.getViews());

            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());
        } else {
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);

            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            // Same two-slot mapping as the small card. A tag list of size 1 is the only case that
            // reaches the else branch, because the size-0 case was handled above.
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }
        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);


        // Must stay after the tag block, because bindMetaInfo builds on the visibility set above
        // and only overrides it. For example, it hides both counts when views and comments are
        // both "0".
        bindMetaInfo(card, viewholder.author, viewholder.time, viewholder.readNum, viewholder.commentNum);
    }

    /**
     * Fills the big-image card, which also carries live-broadcast status when the card's type is
     * ChannelType.LIVES.code.
     */
    private void bindBigImage(final BigImageHolder viewholder, BaseCard card) {

        // A null or empty title hides the title view. Otherwise the view is made visible again
        // explicitly, so a recycled view that had hidden it shows the next title.
        if (card.getTitle() == null || "".equals(card.getTitle())) {
            viewholder.title.setVisibility(View.GONE);
        } else {
            viewholder.title.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(keyword)){
                viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
            }else {
                viewholder.title.setText(card.getTitle());
            }
        }

        //直播信息类型解析
        if (card.getType() == ChannelType.LIVES.code) {
            // Live cards show the live label and status, and the status number picks the text: 1
            // and 2 each show a fixed label with no time, while any other value shows the replay
            // label plus the duration.
            viewholder.liveText.setVisibility(View.VISIBLE);
            viewholder.liveStatus.setVisibility(View.VISIBLE);

            if (card.getStatus() == 1) {
                viewholder.liveStatus.setText("直播预告");

                viewholder.liveTime.setVisibility(View.GONE);
            } else if (card.getStatus() == 2) {
                viewholder.liveStatus.setText("直播中");

                viewholder.liveTime.setVisibility(View.GONE);

            } else {
                // The duration is turned into text by string concatenation with no formatting, so
                // it appears exactly as getDuration returns it.
                viewholder.liveStatus.setText("回顾");
                viewholder.liveTime.setVisibility(View.VISIBLE);
                viewholder.liveTime.setText(card.getDuration() + "");
            }
        } else {
            // Non-live cards hide all three live views, undoing what an earlier live card may have
            // shown in this recycled holder.
            viewholder.liveText.setVisibility(View.GONE);
            viewholder.liveStatus.setVisibility(View.GONE);
            viewholder.liveTime.setVisibility(View.GONE);
        }

        viewholder.author.setText(card.getSrc());
        viewholder.time.setText(card.getPub_time());
        // Same image rule as the small card: a missing or empty URL is still passed to the loader
        // as an empty string.
        if (card.getImage() != null && !card.getImage().isEmpty()) {
            ImageLoader.load(context, card.getImage(), viewholder.image);
        } else {
            ImageLoader.load(context, "", viewholder.image);
        }
        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.VISIBLE);
            viewholder.readNum.setText("" + card.getViews());

            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());
        } else {
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);

            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }

        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);

        // Runs last so that its visibility choices for counts and time override the defaults set
        // by the tag block.
        bindMetaInfo(card, viewholder.author, viewholder.time, viewholder.readNum, viewholder.commentNum);
    }

    /**
     * Fills the three- and four-image layouts from the card's image list by index, loading an
     * empty string into each slot the list cannot fill.
     */
    private void bindMultiImages(final MultiImagesHolder viewholder, BaseCard card) {

        if (!TextUtils.isEmpty(keyword)){
            viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.title.setText(card.getTitle());
        }

        viewholder.author.setText(card.getSrc());
        viewholder.time.setText(card.getPub_time());
        // With two URLs, image1 and image2 get indexes 0 and 1 and image3 gets an empty string.
        // With five URLs, a type 3 card uses only the first three and a type 10 card the first
        // four.
        if (card.getImages() != null && !card.getImages().isEmpty()) {
            ImageLoader.load(context, card.getImages().get(0), viewholder.image1);
            if (card.getImages().size() < 2) {
                ImageLoader.load(context, "", viewholder.image2);
            } else {
                ImageLoader.load(context, card.getImages().get(1), viewholder.image2);
            }

            if (card.getImages().size() < 3) {
                ImageLoader.load(context, "", viewholder.image3);
            } else {
                ImageLoader.load(context, card.getImages().get(2), viewholder.image3);
            }

            // image4 is touched only for card type 10, because MultiImagesHolder looks it up only
            // for view type 10 and leaves it null otherwise.
            if (card.getCardType() == 10) {
                if (card.getImages().size() < 4) {
                    ImageLoader.load(context, "", viewholder.image4);
                } else {
                    ImageLoader.load(context, card.getImages().get(3), viewholder.image4);
                }
            }

        } else {
            // A null or empty list sends an empty string to every slot, again including image4
            // only for type 10.
            ImageLoader.load(context, "", viewholder.image1);
            ImageLoader.load(context, "", viewholder.image2);
            ImageLoader.load(context, "", viewholder.image3);
            if (card.getCardType() == 10) {
                ImageLoader.load(context, "", viewholder.image4);
            }
        }

        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.VISIBLE);
            viewholder.readNum.setText("" + card.getViews());

            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());
        } else {
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);

            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }

        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);

        bindMetaInfo(card, viewholder.author, viewholder.time, viewholder.readNum, viewholder.commentNum);
    }

    /**
     * Fills the gallery and vote cards, which share one layout and differ only in the badge drawn
     * over the cover image.
     */
    private void bindBigImages(final BigImagesHolder viewholder, BaseCard card) {
        viewholder.author.setText(card.getSrc());
        viewholder.time.setText(card.getPub_time());

        if (!TextUtils.isEmpty(keyword)){
            viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.title.setText(card.getTitle());
        }
        // The cover URL is passed straight to the loader, without the substitution of an empty
        // string that the other binders apply to a null or empty value.
        ImageLoader.load(context, card.getImage(), viewholder.image);
        // Type 4 shows the gallery icon with the image count as its text, and type 11 shows the
        // vote icon with no text. These are the only two types that reach this holder.
        if (card.getCardType() == 4) { //图集
            viewholder.imagesNum.setBackgroundResource(R.drawable.home_img_icon);
            viewholder.imagesNum.setText("" + card.getImg_num());
        } else if (card.getCardType() == 11) { //投票
            viewholder.imagesNum.setBackgroundResource(R.drawable.home_vote_icon);
            viewholder.imagesNum.setText("");
        }

        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.VISIBLE);
            viewholder.readNum.setText("" + card.getViews());

            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());
        } else {
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);

            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }

        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);

        bindMetaInfo(card, viewholder.author, viewholder.time, viewholder.readNum, viewholder.commentNum);
    }

    /**
     * Fills the big video card: cover image, a corner icon chosen by the card's type, and the
     * duration text.
     */
    private void bindBigVideo(final BigVideoHolder viewholder, BaseCard card) {


        if (!TextUtils.isEmpty(keyword)){
            viewholder.title.setText(SpanUtils.highlight(card.getTitle(), keyword, 0xFFFF4F53));
        }else {
            viewholder.title.setText(card.getTitle());
        }

        // Only the VIDEOS and VR types set the corner icon; for any other type the icon keeps
        // whatever the layout or an earlier bind left in it.
        if (card.getType() == ChannelType.VIDEOS.code) { //视频
            viewholder.videoIcon.setImageResource(R.drawable.home_video_icon);
        } else if (card.getType() == ChannelType.VR.code) { //vr
            viewholder.videoIcon.setImageResource(R.drawable.home_vr_icon);
        }

        viewholder.author.setText(card.getSrc());
        // The duration is written as plain text through concatenation; nothing here formats it
        // into minutes or seconds.
        viewholder.videoTime.setText(card.getDuration() + "");
        viewholder.time.setText(card.getPub_time());
        if (card.getImage() != null && !card.getImage().isEmpty()) {
            ImageLoader.load(context, card.getImage(), viewholder.image);
        } else {
            ImageLoader.load(context, "", viewholder.image);
        }

        //設置標簽顯示控件信息
        if (card.getTags() == null || card.getTags().size() == 0) {
            viewholder.firstTag.setVisibility(View.GONE);
            viewholder.secondTag.setVisibility(View.GONE);
            viewholder.readNum.setVisibility(View.VISIBLE);
            viewholder.readNum.setText("" + card.getViews());

            viewholder.commentNum.setVisibility(View.VISIBLE);
            viewholder.commentNum.setText("" + card.getComments());
        } else {
            viewholder.firstTag.setVisibility(View.VISIBLE);
            viewholder.secondTag.setVisibility(View.VISIBLE);

            viewholder.readNum.setVisibility(View.GONE);
            viewholder.commentNum.setVisibility(View.GONE);

            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    viewholder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable = (GradientDrawable) viewholder.firstTag.getBackground();
                    drawable.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.firstTag.setText(card.getTags().get(0).name);
                    viewholder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

                if (card.getTags().get(1) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(1).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }

            } else {

                viewholder.firstTag.setVisibility(View.GONE);

                if (card.getTags().get(0) == null) {
                    viewholder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable drawable1 = (GradientDrawable) viewholder.secondTag.getBackground();
                    drawable1.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    viewholder.secondTag.setText(card.getTags().get(0).name);
                    viewholder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        }

        //设置下划线是全行还是半行显示
        viewholder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        viewholder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);

        bindMetaInfo(card, viewholder.author, viewholder.time, viewholder.readNum, viewholder.commentNum);
    }

    /**
     * 绑定元信息
     */
    private void bindMetaInfo(BaseCard card, TextView authorView, TextView timeView, TextView readNumView, TextView commentNumView) {

        // Settles author, time and counts for five of the six binders, working on views whose
        // visibility the caller has already set. The author shows only when the source is
        // non-empty. The time text, its gravity and the two counts depend on whether a publish
        // time exists and whether the card has tags.
        authorView.setVisibility(StringUtils.isNotEmpty(card.getSrc())?View.VISIBLE:View.GONE);

        // With a publish time, exactly one of three cases applies, checked in order: tags present,
        // nothing to count, or the normal case.
        if (StringUtils.isNotEmpty(card.getPub_time())) {
            timeView.setText(card.getPub_time());
            // Tags win: the time is left-aligned and both counts are hidden, in line with what the
            // tag block already did.
            if (card.getTags() != null && card.getTags().size() > 0){
                timeView.setGravity(Gravity.LEFT);
                readNumView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.GONE);
            }else if((card.getViews().equals("0") && card.getComments().equals("0")) ||
                    (card.getShow_comment().equals("0") && card.getShow_view().equals("0"))){
                // Nothing to count, either because both values are "0" or because both show flags
                // are "0": both counts are hidden and the time moves to the right. Example: views
                // "0" and comments "0" land here even when show_view is "1".
                timeView.setGravity(Gravity.RIGHT);
                readNumView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.GONE);
            }else {
                // Normal case: the counts keep the visibility the caller set, and each is blanked
                // on its own when it is switched off or zero. Example: views "12", comments "0"
                // and show_view "1" keep "12" and blank the comment label.
                timeView.setGravity(Gravity.LEFT);

                if (card.getShow_view().equals("0") || card.getViews().equals("0"))
                    readNumView.setText("");

                if (card.getShow_comment().equals("0") || card.getComments().equals("0"))
                    commentNumView.setText("");
            }
        } else {
            // Without a publish time, the time text is cleared and left-aligned. This path has no
            // right-aligned case, so zero counts are blanked, not hidden.
            timeView.setText("");
            timeView.setGravity(Gravity.LEFT);
            if (card.getTags() != null && card.getTags().size() > 0){
                readNumView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.GONE);
            }else {
                // Same blanking rule as the normal case above: each label is emptied independently
                // when its flag or its value is "0", and its visibility is left as the caller set
                // it.
                if (card.getShow_view().equals("0") || card.getViews().equals("0"))
                    readNumView.setText("");

                if (card.getShow_comment().equals("0") || card.getComments().equals("0"))
                    commentNumView.setText("");
            }
        }
    }

    /**
     * Only stores the state. The footer picks it up the next time it is bound, so a change shows
     * only after a notify or after the footer is rebound by scrolling.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Static because it needs nothing from the adapter instance. It has no click handler, so taps
     * on the footer never reach OnItemClickListener.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        private View progress;
        private TextView text;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            // The progress indicator is kept as a plain View, because onBindViewHolder only
            // toggles its visibility.
            progress = itemView.findViewById(R.id.load_more_progress);
            text = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }


    /**
     * Holds the views of a big-image card with live status and live time fields, and passes taps
     * on like the other card holders.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        TextView liveStatus;
        TextView liveTime;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public LiveHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);
            liveStatus = (TextView) itemView.findViewById(R.id.card_live_status);
            liveTime = (TextView) itemView.findViewById(R.id.card_live_time);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time rather than captured at creation, so
                    // the reported position follows insertions and removals. While a data change
                    // is pending it can be RecyclerView.NO_POSITION, which is passed on unchanged.
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }


    /**
     * Inner, not static, so its click handler can read the adapter's current onItemClickListener.
     * bindBigImage fills its live views only for live cards and hides them for all others.
     */
    public class BigImageHolder extends RecyclerView.ViewHolder {

        TextView liveText;
        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        TextView liveStatus;
        TextView liveTime;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public BigImageHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);
            liveStatus = (TextView) itemView.findViewById(R.id.card_live_status);
            liveText = (TextView) itemView.findViewById(R.id.tv_live_text);

            liveTime = (TextView) itemView.findViewById(R.id.card_live_time);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same tap handling as every card holder: the position is looked up and the
                    // listener null-checked on each tap.
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Serves both view types 3 and 10; the viewType passed in decides whether a fourth image view
     * is looked up.
     */
    public class MultiImagesHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public MultiImagesHolder(View itemView, int viewType) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image1 = (ImageView) itemView.findViewById(R.id.small_image1);
            image2 = (ImageView) itemView.findViewById(R.id.small_image2);
            image3 = (ImageView) itemView.findViewById(R.id.small_image3);

            // For type 3, image4 stays null, and bindMultiImages guards every use of it with a
            // check for card type 10.
            if (viewType == 10)
                image4 = (ImageView) itemView.findViewById(R.id.small_image4);

            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Holds the small-image card views, including the video marker that bindSmallImage shows or
     * hides for each card.
     */
    public class SmallImageHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        ImageView videoIcon;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public SmallImageHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.small_image);
            // The video marker is a separate ImageView over the thumbnail; bindSmallImage only
            // changes its visibility, never its image.
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Created for type 0 and for every unrecognized type, so its bind path has to handle any card.
     */
    public class NoImageHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        TextView desc;
        TextView time;
        TextView commentNum;
        View smallLine;
        View bigLine;

        public NoImageHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            // The description view that bindNoImage fills alongside the title, with the same
            // keyword highlighting.
            desc = (TextView) itemView.findViewById(R.id.card_tv_desc);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Shared by types 4 and 11. imagesNum serves as both the count text and the icon holder
     * through its background.
     */
    public class BigImagesHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        TextView imagesNum;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public BigImagesHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);
            // The badge whose background resource and text bindBigImages switches for each type.
            imagesNum = (TextView) itemView.findViewById(R.id.card_images_num);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Holds the big video card views; its icon and duration are the only fields not shared with
     * the other card holders.
     */
    public class BigVideoHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image;
        ImageView videoIcon;
        TextView videoTime;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public BigVideoHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);
            // videoIcon is an ImageView whose image is swapped by type, and videoTime receives the
            // unformatted duration.
            videoIcon = (ImageView) itemView.findViewById(R.id.card_video_icon);
            videoTime = (TextView) itemView.findViewById(R.id.card_video_time);
            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Looks up all four image views unconditionally, while MultiImagesHolder fetches image4 only
     * for type 10.
     */
    public class FourImagesHolder extends RecyclerView.ViewHolder {

        TextView firstTag;
        TextView secondTag;
        TextView title;
        TextView author;
        TextView readNum;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        //底部信息
        TextView time;
        TextView commentNum;

        View smallLine;
        View bigLine;

        public FourImagesHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            title = (TextView) itemView.findViewById(R.id.card_tv_title);
            author = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNum = (TextView) itemView.findViewById(R.id.card_read_num);
            image1 = (ImageView) itemView.findViewById(R.id.small_image1);
            image2 = (ImageView) itemView.findViewById(R.id.small_image2);
            image3 = (ImageView) itemView.findViewById(R.id.small_image3);
            image4 = (ImageView) itemView.findViewById(R.id.small_image4);

            time = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNum = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);

            //事件的處理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped item view and its adapter position. That position indexes getCards
     * directly, because the footer, the only item that is not a card, never reports taps.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
