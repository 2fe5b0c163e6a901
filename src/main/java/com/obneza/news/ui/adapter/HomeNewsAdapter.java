/*
 * Feeds a RecyclerView with a home list made of one top row, the news cards, and then a load-more
 * row. The top row is a focus-image ViewPager when focus images exist and a padded placeholder
 * otherwise, so a card row always maps to cards index position minus one. For several images,
 * FocusPagerAdapter adds a copy of the last image in front and a copy of the first at the end. The
 * page listener jumps across those copies without animation, and a task on the shared scheduler
 * advances one page every 2500 ms. bindPager writes autoScrolling and focusCount, which the
 * listener, toFocusIndex and that task then read, and card clicks go to an OnCardActionListener.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.handler.TaskRunner;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FocusImage;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.ui.widget.RoundPointersLineView;
import com.obneza.news.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private static final int VIEW_TYPE_CARD = 2;
    private static final int VIEW_TYPE_HEADER = 3;
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    private static final int VIEW_TYPE_PLACEHOLDER = 4;

    /**
     * Values for setLoadState; each picks what the load-more row shows when it is bound.
     */
    public static final int LOAD_STATE_LOADING = 1;
    public static final int LOAD_STATE_NO_MORE = 2;

    private Context context;
    private LayoutInflater inflater;
    private OnCardActionListener listener;


    /**
     * Starts as loading, so the load-more row shows the spinner until setLoadState reports that
     * there is no more.
     */
    private int loadState = LOAD_STATE_LOADING;

    //文章列表
    private List<BaseCard> cards = null;
    //焦点图
    private List<FocusImage> focusImages = null;


    /**
     * Set only in bindPager, and true only when there are two or more focus images; it also
     * switches toFocusIndex between looped page numbers and plain ones.
     */
    private boolean autoScrolling = false;  //焦点图自动滚动
    /**
     * Image count stored by bindPager; onPageSelected folds page numbers by focusCount + 2.
     */
    private int focusCount;                 //焦点图数量
    //定时任务
    private TaskRunner scheduler = new TaskRunner();
    /**
     * One pager adapter for the whole list, reused by every bind of a header holder.
     */
    private FocusPagerAdapter focusAdapter;

    /**
     * Pixel offset that the placeholder row uses as top padding, after 25dp is taken off in
     * onBindViewHolder.
     */
    private int topPadding;


    /**
     * The focus pager adapter is created once here, so its image list is kept across header
     * rebinds.
     */
    public HomeNewsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        focusAdapter = new FocusPagerAdapter();
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Copies newCards into the adapter's own list and refreshes every row, creating that list on
     * the first call. Passing the list already held (for example the result of getCards) does
     * nothing. Passing null also does nothing and sends no refresh.
     */
    public void replaceCards(List<BaseCard> newCards) {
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
     * Uses the same copy-and-refresh rules as replaceCards; the new list decides at the next
     * getItemViewType call whether row 0 is the pager header or the placeholder.
     */
    public void setFocusImages(List<FocusImage> focusImages) {
        if (this.focusImages != focusImages) {
            if (this.focusImages == null) {
                this.focusImages = new ArrayList<>();
            }

            if (focusImages != null) {
                if (this.focusImages.size() > 0)
                    this.focusImages.clear();
                this.focusImages.addAll(focusImages);
                notifyDataSetChanged();
            }

        }
    }


    /**
     * Appends a page of cards and creates the list on first use; null is ignored. Every row is
     * refreshed, and if the header is rebound, bindPager sets the pager back to its first image.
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
     * Returns the live list, not a copy, and null before any cards are set.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * Returns null for an unknown view type; each value that getItemViewType produces is handled
     * here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_CARD) {
            View view = inflater.inflate(R.layout.vw_vr_item, parent, false);
            holder = new CardViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.vw_header_pager_item, parent, false);
            holder = new FocusHeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        } else if (viewType == VIEW_TYPE_PLACEHOLDER) {
            View view = inflater.inflate(R.layout.vr_top_zhanwei, parent, false);
            holder = new PlaceholderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CardViewHolder) {
            // Row 0 is the header or the placeholder, so card rows are offset by one: position 3
            // shows cards.get(2).
            final BaseCard card = cards.get(position - 1);
            final CardViewHolder vh = (CardViewHolder) holder;

            ImageLoader.load(context, card.getImage(), vh.coverView);
            vh.titleView.setText(card.getTitle());
            vh.durationView.setText(card.getDuration() + "");
            // A show flag of "0" blanks the count text instead of hiding the view.
            if (card.getShow_view().equals("0"))
                vh.readCountView.setText("");
            else
                vh.readCountView.setText(card.getViews() + "");

            if (card.getShow_comment().equals("0"))
                vh.commentCountView.setText("");
            else
                vh.commentCountView.setText(card.getComments() + "");

            // Only an is_liked value of 1 gives the filled thumb; any other value gives the grey
            // one.
            vh.likeIcon.setImageResource(card.getIs_liked() == 1 ? R.drawable.thumbs_up_icon : R.drawable.thumbs_up_gray_icon);

            // These three callbacks pass the position captured at bind time, which is one more
            // than the card's index in cards; onItemClick, set in CardViewHolder, passes the index
            // instead. A data-set refresh rebinds the row and so renews the captured value.
            vh.commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCommentClick(position, card);
                    }
                }
            });
            vh.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareClick(position, card);
                    }
                }
            });
            vh.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onLikeClick(v, position, card);
                    }
                }
            });

        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder vh = (PlaceholderViewHolder) holder;

            // Subtracts 25dp, as converted by DensityUtil.dpToPx, from topPadding. If that gives
            // 75 px, a topPadding of 200 px leaves a top padding of 125 px.
            vh.placeholderView.setPadding(0, topPadding - DensityUtil.dpToPx(25.0F), 0, 0);

        } else if (holder instanceof FocusHeaderViewHolder) {
            final FocusHeaderViewHolder focusHolder = (FocusHeaderViewHolder) holder;
            if (focusImages != null && !focusImages.isEmpty()) {
                focusHolder.viewPager.setVisibility(View.VISIBLE);
                // setImages must run before bindPager, which takes focusCount from the adapter's
                // image list.
                focusHolder.viewPager.setAdapter(focusAdapter);
                focusAdapter.setImages(focusImages);

                // Removes listeners added by earlier binds of this holder, so a rebind does not
                // stack a second listener that would run the same jumps twice.
                focusHolder.viewPager.clearOnPageChangeListeners();
                focusHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Folds the page number into one loop of focusCount + 2 pages, then maps
                        // it to an image. With 3 images, page 0 gives image 2, pages 1 to 3 give
                        // images 0 to 2, and page 4 gives image 0.
                        position = position % (focusCount + 2);
                        int focusPosition = toFocusIndex(position);
                        FocusImage focusImage = focusAdapter.getImage(focusPosition);
                        focusHolder.titleView.setText(focusImage.title);
                        focusHolder.indicator.setCurrentItem(focusPosition);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Once a swipe or an automatic step settles on a padding copy, this jumps
                        // without animation to the real page that shows the same image. With 3
                        // images (5 pages, lastReal 3), page 0 goes to page 3 and page 4 goes to
                        // page 1. It runs only while autoScrolling is true, that is, with two or
                        // more images.
                        if (state == ViewPager.SCROLL_STATE_IDLE && autoScrolling) {
                            int current = focusHolder.viewPager.getCurrentItem();
                            int lastReal = focusHolder.viewPager.getAdapter().getCount() - 2;
                            if (current == 0) {
                                focusHolder.viewPager.setCurrentItem(lastReal, false);
                            } else if (current == lastReal + 1) {
                                focusHolder.viewPager.setCurrentItem(1, false);
                            }
                        }
                    }

                });
                // Runs last, after the adapter, images and listener are in place; it sets the
                // start page and restarts auto scrolling.
                focusHolder.bindPager(focusHolder.viewPager, focusAdapter);
            } else {
                focusHolder.viewPager.setVisibility(View.GONE);
            }

        } else if (holder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
            // Any other state value has no case here, so the row keeps whatever it showed at its
            // last bind.
            switch (loadState) {
                case LOAD_STATE_LOADING:
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.loadMoreText.setText("正在加载更多数据");
                    break;
                case LOAD_STATE_NO_MORE:
                    vh.progressBar.setVisibility(View.GONE);
                    vh.loadMoreText.setText("没有更多数据了");
                    break;
            }
        }
    }

    /**
     * Maps a pager page to an index in the focus image list. While looping, page 0 is the copy of
     * the last image and page focusCount + 1 is the copy of the first. With a single image there
     * are no copies, so the page number is the index.
     */
    private int toFocusIndex(int position) {
        if (autoScrolling) {
            if (position == 0) {
                return focusCount - 1;
            } else if (position > focusCount) {
                return 0;
            } else {
                return position - 1;
            }
        } else {
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give the same count: one top row, every card, and the load-more row, so an
        // empty card list still yields 2 rows. With cards null there are no rows, even if focus
        // images are set.
        if (cards != null) {
            if (focusImages != null && focusImages.size() > 0) {
                return cards.size() + 2;
            } else {
                return cards.size() + 2;
            }
        }
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_CARD;
        // The last row is checked first, so with no cards, row 1 is load-more and row 0 is still
        // the header or placeholder.
        if (position + 1 == getItemCount()) {
            viewType = VIEW_TYPE_LOAD_MORE;
        } else {
            if (focusImages != null && focusImages.size() > 0) {
                if (position == 0) {
                    viewType = VIEW_TYPE_HEADER;
                }
            } else {
                if (position == 0) {
                    viewType = VIEW_TYPE_PLACEHOLDER;
                }
            }
        }

        return viewType;
    }


    /**
     * Views of one card row; tapping the row reports the card index, while the icons report the
     * adapter position.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView durationView;
        View dividerView;
        private TextView readCountView;
        private TextView commentCountView;
        private ImageView shareIcon;
        private ImageView likeIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_focus);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_time);
            dividerView = itemView.findViewById(R.id.view_divider);

            readCountView = (TextView) itemView.findViewById(R.id.video_read_num);
            commentCountView = (TextView) itemView.findViewById(R.id.video_comment);
            shareIcon = (ImageView) itemView.findViewById(R.id.video_share);
            likeIcon = (ImageView) itemView.findViewById(R.id.video_thumbs_up);


            // Reads getAdapterPosition at tap time; both branches subtract the top row and pass
            // the index into cards.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (null != listener) {
                        if (focusImages != null && focusImages.size() > 0) {
                            listener.onItemClick(v, position - 1);
                        } else {
                            listener.onItemClick(v, position - 1);
                        }
                    }
                }
            });
        }
    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        TextView placeholderView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            placeholderView = (TextView) itemView.findViewById(R.id.tv_zhanwei);
        }
    }

    /**
     * Header holding the focus pager, its title and a dot indicator. Each holder has its own
     * autoScrollTask, but it posts that task on the adapter's scheduler and reads the adapter's
     * autoScrolling flag.
     */
    public class FocusHeaderViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        TextView titleView;
        RoundPointersLineView indicator;
        //焦点图头部的整体容器
        RelativeLayout headerContainer;

        /**
         * bindPager removes this task before posting it again, so a rebind does not leave an
         * earlier post running alongside the new one.
         */
        Runnable autoScrollTask;

        public FocusHeaderViewHolder(View itemView) {
            super(itemView);

            headerContainer = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager_header);
            titleView = (TextView) itemView.findViewById(R.id.images_title);
            indicator = (RoundPointersLineView) itemView.findViewById(R.id.ll_round_points);

            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    if (autoScrolling) {
                        // Moves forward one page and runs again after 2500ms, for as long as
                        // autoScrolling stays true and the header is in the window.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        scheduler.postDelayed(autoScrollTask, 2500L);
                    }
                }
            };
            // Hands the shared scheduler and this holder's task to AutoScrollAttachListener. The
            // flag it reads through isAutoScrolling is the adapter-wide one, checked as the header
            // enters or leaves the window.
            itemView.addOnAttachStateChangeListener(new AutoScrollAttachListener(scheduler, autoScrollTask) {
                @Override
                boolean isAutoScrolling() {
                    return autoScrolling;
                }
            });

        }

        /**
         * Resets the header for the current images: it cancels any pending step, stores
         * focusCount, shows dot 0 and the first title, and turns auto scrolling on only for two or
         * more images. With auto scrolling on, the pager starts on page 1, the first real image,
         * which leaves page 0 for the copy of the last one; the first step follows 2500 ms later.
         */
        void bindPager(ViewPager pager, FocusPagerAdapter adapter) {
            scheduler.removeCallbacks(autoScrollTask);
            focusCount = adapter.getImageCount();
            if (adapter != null && focusCount > 0) {

                indicator.populate(focusCount, 0);
                titleView.setText(adapter.getImage(0).title);
                autoScrolling = focusCount > 1;
                viewPager.setCurrentItem(autoScrolling ? 1 : 0, false);
                if (autoScrolling) {
                    scheduler.postDelayed(autoScrollTask, 2500L);
                }
            }
        }

    }

    /**
     * Pager adapter over its own copy of the focus images. For two or more images it reports two
     * extra pages, copies of the last and the first image, so the loop can wrap; one image gives
     * one page and none gives zero.
     */
    class FocusPagerAdapter extends PagerAdapter {

        List<FocusImage> images = new ArrayList<>();
        /**
         * 焦点图张数
         */
        private int imageCount;

        /**
         * Copies the list, so later changes to the caller's list do not reach the pager; null just
         * clears it.
         */
        public void setImages(List<FocusImage> images) {
            this.images.clear();
            if (images != null)
                this.images.addAll(images);
            notifyDataSetChanged();
        }

        /**
         * Returns null only for an empty list; an index past the end still throws.
         */
        public FocusImage getImage(int position) {
            return images != null && images.size() > 0 ? images.get(position) : null;
        }

        @Override
        public int getCount() {
            imageCount = images.size();
            // 0 images give 0 pages, 1 image gives 1 page, and n > 1 images give n + 2 pages, so 3
            // images give 5. This call also refreshes imageCount, which toRealPosition reads.
            return imageCount != 1 ? imageCount > 1 ? imageCount + 2 : 0 : 1;
        }

        public int getImageCount() {
            return images.size();
        }

        /**
         * Relies on imageCount, which is set the last time getCount ran. With 3 images: page 0
         * gives 2, page 4 gives 0, and page 1 gives 0.
         */
        private int toRealPosition(int position) {
            if (getImageCount() > 1) {
                if (position == 0) {
                    return imageCount - 1;
                } else if (position > imageCount) {
                    return 0;
                } else {
                    return position - 1;
                }
            } else {
                return position;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a new ImageView for each page; the two padding pages load the same image as
            // the real pages they copy.
            ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.vw_item_focus_image, container, false);
            final FocusImage focusImage = getImage(toRealPosition(position));
            if (null != focusImage) {
                ImageLoader.load(context, focusImage.image, view);
            }
            // A tap opens the focus item through MyApplication.toOurApp, passing its type, title,
            // url and cid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.toOurApp(context, focusImage.type, focusImage.title,
                            focusImage.url, focusImage.cid);
                }
            });
            container.addView(view);
            return view;
        }

    }


    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);
        }
    }


    /**
     * Only stores the state; the load-more row shows it at its next bind, so the caller has to
     * refresh the row.
     */
    public void setLoadState(int state) {
        loadState = state;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Number of cards, 0 before any are set; unlike getItemCount, it leaves out the top row and
     * the load-more row.
     */
    public int getCardCount() {
        return cards != null ? cards.size() : 0;
    }


    /**
     * onItemClick gets the index into cards; the other three get the adapter position, which is
     * one higher.
     */
    public interface OnCardActionListener {
        void onItemClick(View view, int position);

        void onCommentClick(int position, BaseCard card);

        void onShareClick(int position, BaseCard card);

        void onLikeClick(View view, int position, BaseCard card);
    }
}
