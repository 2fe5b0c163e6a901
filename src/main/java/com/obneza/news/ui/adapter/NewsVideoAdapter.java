/*
 * Feeds a RecyclerView list of playable video cards, with a top row and a load-more footer. Row 0
 * is a focus-image banner when focusImages is non-empty, and otherwise a placeholder padded from
 * topPadding. Rows 1 to n show cards 0 to n-1 and the last row is the footer, so the row count is
 * cards.size() + 2 once cards exists. Each video row sends clicks, shares, likes and play events
 * to one VideoActionListener. The banner uses one looping pager adapter, and autoScroll and
 * focusImageCount are shared by HeaderViewHolder.bind, the page listener and toLoopPosition.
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
import com.obneza.news.ui.widget.JCVideoPlayerKanfa;
import com.obneza.news.ui.widget.RoundPointersLineView;
import com.obneza.news.util.DensityUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的适配器
 * <p>
 * 包含焦点图,视频,
 */
public class NewsVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public codes tested in onCreateViewHolder. TYPE_LOAD_MORE equals TYPE_FOOTER and TYPE_VIDEO
     * equals TYPE_ITEM, so the footer and card rows from getItemViewType inflate the load-more and
     * video layouts.
     */
    public static final int TYPE_LOAD_MORE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Load-more states for setLoadMoreState: 1 shows "loading", 2 shows "no more data".
     */
    public static final int LOADING = 1;
    public static final int LOAD_MORE_OVER = 2;

    /**
     * Row kinds returned by getItemViewType. TYPE_HEADER and TYPE_PLACEHOLDER are tested directly
     * in onCreateViewHolder, and an unmatched value leaves the holder null.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_PLACEHOLDER = 4;

    /**
     * Read only when the footer row is bound. setLoadMoreState stores it without refreshing the
     * list.
     */
    private int loadMoreState = LOADING;

    /**
     * The adapter's own copy of the cards. It stays null until the first non-null list arrives,
     * and while it is null the list has no rows.
     */
    private List<BaseCard> cards = null;
    /**
     * Non-empty makes row 0 the banner; null or empty makes row 0 the placeholder.
     */
    private List<FocusImage> focusImages = null;

    private Context context;
    private LayoutInflater inflater;
    private VideoFocusImagePagerAdapter pagerAdapter;

    /**
     * Set by HeaderViewHolder.bind: true only when the banner has more than one image. It turns on
     * the page mapping, the page jumps on idle and the scroll task.
     */
    private boolean autoScroll = false;

    /**
     * Image count from bind, used by onPageSelected and toLoopPosition to undo the two padding
     * pages.
     */
    private int focusImageCount;

    private TaskRunner handler = new TaskRunner();

    public NewsVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        pagerAdapter = new VideoFocusImagePagerAdapter();
    }

    /**
     * Callbacks from the video rows. onCardClick, onShareClick and onLikeClick receive the adapter
     * position. onVideoPlay receives the player's own argument. onItemClick receives the position
     * minus one, but only while a banner exists.
     */
    public interface VideoActionListener {
        void onItemClick(View view, int position);

        void onCardClick(int position, BaseCard card);

        void onShareClick(int position, BaseCard card);

        void onLikeClick(View view, int position, BaseCard card);

        void onVideoPlay(int position);
    }

    private VideoActionListener listener;

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Passed to setPadding, so it is in pixels. setTopPadding does not refresh the list, so a new
     * value applies the next time row 0 is bound.
     */
    private int topPadding;

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * 设置数据列表
     */
    public void setCards(List<BaseCard> list) {
        // Passing the same reference does nothing. A null list keeps the old cards without a
        // refresh. Otherwise the contents are copied into the adapter's list, which is cleared
        // first because addAll appends.
        if (this.cards != list) {
            if (this.cards == null) {
                this.cards = new ArrayList<BaseCard>();
            }
            if (null != list) {
                if (this.cards.size() > 0) {
                    this.cards.clear();
                }

                this.cards.addAll(list);
                notifyDataSetChanged();
            }

        }
    }


    public void setFocusImages(List<FocusImage> focusImages) {
    }


    /**
     * 添加数据
     */
    public void addCards(List<BaseCard> list) {
        // Appends and creates the list on first use. Null is ignored, and the whole list is
        // refreshed.
        if (null != list) {
            if (this.cards == null) {
                this.cards = new ArrayList<BaseCard>();
            }
            this.cards.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the internal list itself. Edits made through it show only after a notify call.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * 根据view类型创建对应的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps row kinds to layouts: 1 (footer) to load-more, 2 (card) to video, 3 to banner, 4 to
        // placeholder.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.item_video_layout, parent, false);
            holder = new VideoCardViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.vw_header_pager_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        } else if (viewType == TYPE_PLACEHOLDER) {
            View view = inflater.inflate(R.layout.vr_top_zhanwei, parent, false);
            holder = new PlaceholderViewHolder(view);
        }


        return holder;
    }

    /**
     * 向view中填充数据
     *
     * @param holder
     * @param position 对应Item的位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoCardViewHolder) {

            // Row p shows card p - 1 because row 0 is always the banner or the placeholder; row 1
            // is card 0. The player is given that card index, while the listeners below are given
            // the adapter position p.
            final BaseCard card = cards.get(position - 1);
            VideoCardViewHolder videoHolder = (VideoCardViewHolder) holder;
            videoHolder.videoPlayer.setThumb(card.getImage());
            videoHolder.videoPlayer.setUp(card.getVideo_source(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "", card
                    .getDuration());
            videoHolder.videoPlayer.setPosition(position - 1);
            // Inside onPlay, the parameter position shadows the bound row position. onVideoPlay
            // therefore receives the player's own argument.
            videoHolder.videoPlayer.setOnShareClickListener(new JCVideoPlayerKanfa.PlayerCallback() {
                @Override
                public void onShare() {
                    if (null != listener) {
                        listener.onShareClick(position, card);
                    }
                }

                @Override
                public void onPlay(int position) {
                    if (null != listener) {
                        listener.onVideoPlay(position);
                    }
                }
            });

            videoHolder.titleText.setText(card.getTitle());

            // A show flag of "0" blanks the counter text; any other value shows the number. The
            // comment counter follows the same rule.
            if (card.getShow_view().equals("0")) {
                videoHolder.readCountText.setText("");
            } else {
                videoHolder.readCountText.setText("" + card.getViews());
            }

            if (card.getShow_comment().equals("0")) {
                videoHolder.commentText.setText("");
            } else {
                videoHolder.commentText.setText("" + card.getComments());
            }

            //点赞
            videoHolder.thumbsUpIcon.setImageResource(card.getIs_liked() == 1 ? R.drawable
                    .thumbs_up_icon : R.drawable.thumbs_up_gray_icon);

            // Title, read count and comment count all open the card through onCardClick. The
            // listeners are replaced on every bind, so each captures the card and position of the
            // latest bind.
            videoHolder.readCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCardClick(position, card);
                    }
                }
            });

            videoHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCardClick(position, card);
                    }
                }
            });

            videoHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCardClick(position, card);
                    }
                }
            });

            videoHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onShareClick(position, card);
                    }
                }
            });

            videoHolder.thumbsUpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onLikeClick(v, position, card);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // With no images only the pager is hidden. Otherwise each bind sets the adapter, the
            // images, a page listener and the timer again.
            if (null != focusImages && !focusImages.isEmpty()) {
                headerHolder.pager.setVisibility(View.VISIBLE);
                headerHolder.pager.setAdapter(pagerAdapter);
                pagerAdapter.setImages(focusImages);
                // Adds a listener on each bind. It keeps the title and dots in step with the page
                // and makes the ends of the loop join up.
                headerHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int
                            positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page is reduced modulo n + 2 and then mapped to an image. With 3
                        // images, pages 0 to 4 show images 2, 0, 1, 2, 0, so page 0 gives image 2.
                        // With one image the page is used unchanged.
                        position = toLoopPosition(position % (focusImageCount + 2));
                        FocusImage image = pagerAdapter.getImage(position);
                        headerHolder.imageTitle.setText(image.title);
                        headerHolder.pointsView.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Once scrolling settles on a padding page, the pager jumps without
                        // animation to the real page with the same image. With 3 images, count is
                        // 5: page 0 jumps to page 3, and page 4 jumps to page 1.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (autoScroll) {
                                int position = headerHolder.pager.getCurrentItem();
                                int count = headerHolder.pager.getAdapter().getCount();
                                if (position == 0) {
                                    headerHolder.pager.setCurrentItem(count - 2, false);
                                } else if (position == count - 1) {
                                    headerHolder.pager.setCurrentItem(1, false);
                                }
                            }
                        }
                    }
                });

                headerHolder.bind(headerHolder.pager, pagerAdapter);
            } else {
                headerHolder.pager.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;

            // Only LOADING and LOAD_MORE_OVER change the footer. LOADING sets only the text, so
            // the progress bar keeps whatever visibility it already has.
            switch (loadMoreState) {
                case LOADING:
                    loadMoreHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                case LOAD_MORE_OVER:
                    loadMoreHolder.progressBar.setVisibility(View.GONE);
                    loadMoreHolder.loadMoreText.setText("没有更多数据了");
                    break;

                default:
                    break;
            }
        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;
            // The top padding is topPadding minus 25dp converted by DensityUtil. For example, if
            // dpToPx(25) gives 50, a topPadding of 200 leaves 150 pixels. A smaller topPadding
            // gives a negative padding.
            placeholderHolder.placeholderText.setPadding(0, topPadding - DensityUtil.dpToPx(25.0F), 0, 0);
        }
    }

    /**
     * Adapter-level page mapping driven by autoScroll and focusImageCount from bind. With n
     * images, page 0 is image n - 1, any page above n is image 0, and page p is image p - 1.
     */
    private int toLoopPosition(int originPosition) {
        if (autoScroll) {
            if (originPosition == 0) {
                return focusImageCount - 1;
            } else if (originPosition > focusImageCount) {
                return 0;
            }
            return originPosition - 1;
        }

        return originPosition;
    }

    /**
     * 取Item的数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Both branches give cards.size() + 2: the top row plus the footer. For example, 4 cards
        // give 6 rows. Null cards give no rows.
        return cards != null ? ((focusImages != null && focusImages.size() > 0) ? cards.size() + 2 :
                cards.size() + 2) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is checked first, so it is always the footer. With no cards, row 0 is the
        // top row and row 1 the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }

        if (null != focusImages && focusImages.size() > 0) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (position == 0) {
                return TYPE_PLACEHOLDER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * 循环播放图片
     */
    class VideoFocusImagePagerAdapter extends PagerAdapter {

        /**
         * Cached by getCount and read by toLoopPosition for the index mapping.
         */
        private int imageCount;
        /**
         * The adapter's own copy of the images. It is never null, only emptied.
         */
        List<FocusImage> images = new ArrayList<FocusImage>();

        public VideoFocusImagePagerAdapter() {
        }

        /**
         * Replaces the contents and refreshes the pager. A null list leaves it empty.
         */
        public void setImages(List<FocusImage> images) {
            this.images.clear();

            if (null != images) {
                this.images.addAll(images);
            }
            notifyDataSetChanged();

        }

        /**
         * Returns null when there are no images. Otherwise the index has to lie in 0 to n - 1.
         */
        public FocusImage getImage(int position) {
            return null != images && images.size() > 0 ? images.get(position) : null;
        }

        @Override
        public int getCount() {
            imageCount = images.size();
            // Page counts: 0 images give 0 pages, 1 image gives 1 page, and n > 1 images give n +
            // 2. For example, 3 images give 5 pages.
            return imageCount == 1 ? 1 : (imageCount > 1 ? imageCount + 2 : 0);
        }

        public int getImageCount() {
            return images.size();
        }

        /**
         * Relies on imageCount, set by getCount.
         */
        private int toLoopPosition(int originPosition) {
            // With more than one image, page 0 maps to the last image, any page above n to image
            // 0, and page p to image p - 1. With 3 images, page 3 is image 2. A single image keeps
            // its page number.
            if (getImageCount() > 1) {
                if (originPosition == 0) {
                    return imageCount - 1;
                } else if (originPosition > imageCount) {
                    return 0;
                }
                return originPosition - 1;
            }

            return originPosition;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes out the view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout
                    .vw_item_focus_image, container, false);

            final FocusImage focusImage = this.getImage(toLoopPosition(position));

            if (null != focusImage) {
                ImageLoader.load(context, focusImage.image, imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.toOurApp(context, focusImage.type, focusImage.title, focusImage.url, focusImage.cid);
                }
            });

            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * ItemView的正常View布局类
     */
    class VideoCardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one video row, looked up once when the holder is created.
         */
        private JCVideoPlayerKanfa videoPlayer;
        private TextView titleText;
        private TextView readCountText;
        private TextView commentText;
        private ImageView shareIcon;
        private ImageView thumbsUpIcon;

        public VideoCardViewHolder(View itemView) {
            super(itemView);
            videoPlayer = (JCVideoPlayerKanfa) itemView.findViewById(R.id.player);
            titleText = (TextView) itemView.findViewById(R.id.video_title);
            readCountText = (TextView) itemView.findViewById(R.id.video_read_num);
            commentText = (TextView) itemView.findViewById(R.id.video_comment);
            shareIcon = (ImageView) itemView.findViewById(R.id.video_share);
            thumbsUpIcon = (ImageView) itemView.findViewById(R.id.video_thumbs_up);

            // Reports the adapter position, minus one only while a banner occupies row 0.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (null != listener) {
                        if (null != focusImages && focusImages.size() > 0) {
                            listener.onItemClick(v, position - 1);
                        } else {
                            listener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 头部
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        ViewPager pager;
        TextView imageTitle;
        RoundPointersLineView pointsView;
        Runnable autoScrollTask;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            pager = (ViewPager) itemView.findViewById(R.id.viewpager_header);
            imageTitle = (TextView) itemView.findViewById(R.id.images_title);
            pointsView = (RoundPointersLineView) itemView.findViewById(R.id.ll_round_points);
            // Moves one page forward with animation and schedules itself again 2.5 seconds later.
            // Once autoScroll is false it stops scheduling itself.
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    if (autoScroll) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        handler.postDelayed(autoScrollTask, 2500L);
                    }
                }
            };
        }

        /**
         * Removes pending posts of this task first, so repeated binds never stack timers. For n >
         * 0 images it then resets the count, the dots, the title of image 0 and the start page.
         * With more than one image the pager starts on page 1 and a scroll is scheduled 2.5
         * seconds later. A single image stays on page 0.
         */
        void bind(ViewPager viewPager, VideoFocusImagePagerAdapter adapter) {
            handler.removeCallbacks(autoScrollTask);
            focusImageCount = adapter.getImageCount();
            if (null != adapter && focusImageCount > 0) {
                pointsView.populate(focusImageCount, 0);
                imageTitle.setText(adapter.getImage(0).title);
                autoScroll = focusImageCount > 1;
                pager.setCurrentItem(autoScroll ? 1 : 0, false);
                if (autoScroll) {
                    handler.postDelayed(autoScrollTask, 2500L);
                }
            }
        }
    }

    /**
     * 加载更多
     */
    public void setLoadMoreState(int state) {
        this.loadMoreState = state;
    }

    public int getLoadMoreState() {
        return this.loadMoreState;
    }

    /**
     * Counts only cards, not the top row or the footer, and gives 0 while the list is null.
     */
    public int getCardCount() {
        return null != cards ? cards.size() : 0;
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
     * Holds the text view whose top padding spaces the first row.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        TextView placeholderText;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            placeholderText = (TextView) itemView.findViewById(R.id.tv_zhanwei);
        }
    }
}
