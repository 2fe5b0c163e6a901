/*
 * Feeds a RecyclerView list of news cards. The list can start with a looping banner of focus
 * images and always ends with a load-more footer. The rows come from two copies the adapter owns,
 * cards and focusImages. When there are focus images, row 0 is the banner and the cards follow,
 * shifted down by one. getItemViewType picks the row kind, onCreateViewHolder inflates a layout
 * for that kind, and onBindViewHolder maps the position back to a card. The banner pager, its
 * repeating scroll task and the fields autoScroll and focusImageCount are shared by
 * HeaderViewHolder.bind, the page listener and toLoopPosition, and bind refreshes those fields
 * from the pager adapter.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的适配器
 * <p>
 * 包含焦点图,视频,
 */
public class NewsCardAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public codes tested in onCreateViewHolder. TYPE_LOAD_MORE has the same value as TYPE_FOOTER,
     * and TYPE_VIDEO the same as TYPE_ITEM. That is how the footer and card rows returned by
     * getItemViewType reach the load-more and video branches.
     */
    public static final int TYPE_LOAD_MORE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Row kinds returned by getItemViewType. Changing a value breaks its pairing with the public
     * codes above, and onCreateViewHolder returns a null holder for any value it does not match.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_HEADER = 3;

    /**
     * Read each time the footer row is bound. setLoadMoreState only stores it, so a new state
     * shows once that row is bound again, for example after notifyDataSetChanged.
     */
    private int loadMoreState = TYPE_LOAD_MORE;

    /**
     * Both lists stay null until the first non-null list arrives. While cards is null the list has
     * no rows. A null or empty focusImages means there is no banner row.
     */
    private List<BaseCard> cards = null;
    private List<FocusImage> focusImages = null;

    private Context context;
    private LayoutInflater inflater;
    /**
     * One pager adapter serves the whole list, and every bind of the banner row attaches it again
     * to that row's ViewPager.
     */
    private FocusImagePagerAdapter pagerAdapter;

    /**
     * True only while the banner has more than one image, as set by HeaderViewHolder.bind. It
     * turns on the padded-page mapping, the page jumps on idle and the repeating scroll task.
     */
    private boolean autoScroll = false;

    /**
     * Image count cached by HeaderViewHolder.bind. onPageSelected and toLoopPosition use it to
     * undo the two padding pages.
     */
    private int focusImageCount;

    /**
     * Runs the banner scroll task. Every header holder of this adapter shares it.
     */
    private TaskRunner handler = new TaskRunner();

    public NewsCardAdapter4(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        pagerAdapter = new FocusImagePagerAdapter();
    }

    /**
     * Receives a card index into cards, not the adapter position; VideoViewHolder does the
     * conversion.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置数据列表
     */
    public void setCards(List<BaseCard> list) {
        // Passing the same reference does nothing, so setCards(getCards()) has no effect. A null
        // list keeps the old cards and skips the refresh. Otherwise the contents are copied into
        // the adapter's own list, which is cleared first because addAll appends.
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


    public void setFocusImages(List<FocusImage> list){
        // Follows the same copy rule as setCards. The whole list is refreshed because the banner
        // row appearing or disappearing shifts every card row by one.
        if (this.focusImages != list) {
            if (this.focusImages == null) {
                this.focusImages = new ArrayList<FocusImage>();
            }
            if (null != list) {
                if (this.focusImages.size() > 0) {
                    this.focusImages.clear();
                }

                this.focusImages.addAll(list);
                notifyDataSetChanged();
            }

        }
    }


    /**
     * 添加数据
     */
    public void addCards(List<BaseCard> list) {
        // Appends to the end of the copy and creates it on first use; a null list is ignored. The
        // whole list is refreshed, not only the inserted range.
        if (null != list) {
            if (this.cards == null) {
                this.cards = new ArrayList<BaseCard>();
            }
            this.cards.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the adapter's own list, not a copy. Changes made through it show only after the
     * adapter is notified.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * 根据view类型创建对应的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps view types to layouts: 1 (footer) to load-more, 2 (card) to video, 3 to banner.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_VIDEO) {
            View view = inflater.inflate(R.layout.vw_video_item, parent, false);
            holder = new VideoViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.vw_header_pager_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a banner, row 0 and the last row (cards.size() + 1) carry no card, and row p shows
        // cards.get(p - 1). For example, 3 cards give rows 0 to 4, and row 2 shows card 1. Without
        // a banner, only the last row, cards.size(), has no card. Only the video branch reads
        // card.
        BaseCard card = null;
        if (null != focusImages && focusImages.size() > 0) {
            if (position == 0 || position == cards.size() + 1) {
                card = null;
            } else {
                card = cards.get(position - 1);
            }
        } else {
            if (position == cards.size()) {
                card = null;
            } else {
                card = cards.get(position);
            }
        }

        // Fills image and title from the card. The time text is written only when the card has a
        // start time.
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            ImageLoader.load(context, card.getImage(), videoHolder.focusImage);
            videoHolder.titleText.setText(card.getTitle());
            if (!TextUtils.isEmpty(card.getStart_time())) {
                videoHolder.timeText.setText(card.getStart_time());
            }

            // Duration visibility set here is overridden for status 1 and 2 below, which always
            // hide it; the other statuses show it only when there is one.
            if (null == card.getDuration() || TextUtils.isEmpty(card
                    .getDuration())) {
                videoHolder.durationText.setVisibility(View.GONE);
            } else {
                videoHolder.durationText.setVisibility(View.VISIBLE);
                videoHolder.durationText.setText(card.getDuration());
            }

            //正在直播，视频回看和预告显示控制
            //预告
            if (card.getStatus() == 1) {
                videoHolder.playbackIcon.setVisibility(View.INVISIBLE);
                videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                videoHolder.previewIcon.setVisibility(View.VISIBLE);
                videoHolder.durationText.setVisibility(View.GONE);
                videoHolder.timeText.setVisibility(View.VISIBLE);
                //直播中
            } else if (card.getStatus() == 2) {
                videoHolder.playbackIcon.setVisibility(View.INVISIBLE);
                videoHolder.liveIcon.setVisibility(View.VISIBLE);
                videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                videoHolder.durationText.setVisibility(View.GONE);
                videoHolder.timeText.setVisibility(View.VISIBLE);
                //回看
            } else if (card.getStatus() == 3) {
                videoHolder.playbackIcon.setVisibility(View.VISIBLE);
                videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                videoHolder.durationText.setVisibility(TextUtils.isEmpty(card.getDuration()) ? View.GONE : View.VISIBLE);
                videoHolder.timeText.setVisibility(View.VISIBLE);
                //无标签
            } else {
                videoHolder.playbackIcon.setVisibility(View.INVISIBLE);
                videoHolder.liveIcon.setVisibility(View.INVISIBLE);
                videoHolder.previewIcon.setVisibility(View.INVISIBLE);
                videoHolder.durationText.setVisibility(TextUtils.isEmpty(card.getDuration()) ? View.GONE : View.VISIBLE);
                videoHolder.timeText.setVisibility(View.GONE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // A null or empty image list hides only the pager inside the banner row.
            if (null != focusImages && !focusImages.isEmpty()) {
                headerHolder.pager.setVisibility(View.VISIBLE);
                // The adapter, the listener and the auto-scroll are all set up again on every bind
                // of the header row. The page-change listener of an earlier bind is dropped first.
                headerHolder.pager.setAdapter(pagerAdapter);
                pagerAdapter.setImages(focusImages);
                headerHolder.pager.clearOnPageChangeListeners();
                // Keeps the title and the dot indicator in step with the selected page, and makes
                // the ends of the loop join up.
                headerHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int
                            positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page is reduced modulo n + 2 and then mapped to an image index. With
                        // 3 images, pages 0 to 4 show images 2, 0, 1, 2, 0. Page 4 gives 4 % 5 =
                        // 4, which is above 3, so it maps to image 0. With one image, autoScroll
                        // is false and the page number is used unchanged.
                        position = toLoopPosition(position % (focusImageCount + 2));
                        FocusImage image = pagerAdapter.getImage(position);
                        headerHolder.imageTitle.setText(image.title);
                        headerHolder.pointsView.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Once scrolling settles on a padding page, the pager jumps without
                        // animation to the real page that shows the same image. With 3 images,
                        // count is 5: page 0 jumps to page 3 (image 2), and page 4 jumps to page 1
                        // (image 0).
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

                // The listener is attached before bind, so the setCurrentItem call inside bind can
                // already reach onPageSelected.
                headerHolder.bind(headerHolder.pager, pagerAdapter);
            } else {
                headerHolder.pager.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;

            // Only states 1 and 2 change the footer. Any other stored value leaves it as it was
            // last drawn.
            switch (loadMoreState) {
                case TYPE_LOAD_MORE:
                    loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                // The literal 2 is the "no more data" state (TYPE_VIDEO). The progress bar is
                // hidden here and made visible again when the state returns to loading.
                case 2:
                    loadMoreHolder.progressBar.setVisibility(View.GONE);
                    loadMoreHolder.loadMoreText.setText("没有更多数据了");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Adapter-level form of the page mapping. It is driven by autoScroll and focusImageCount from
     * bind, not by the pager adapter's fields. With n images, padded page 0 is image n - 1, any
     * page above n is image 0, and page p is image p - 1.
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
        // Card rows plus one footer, plus one banner row when focus images exist. For example, 5
        // cards with a banner give 7 rows. While cards is null the count is 0, even if focus
        // images are set.
        return cards != null ? ((focusImages != null && focusImages.size() > 0) ? cards.size() + 2 :
                cards.size() + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is checked first, so it is always the footer. With no cards and a banner,
        // row 0 is the banner and row 1 the footer; with neither, the only row is the footer.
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
            return TYPE_ITEM;
        }
    }

    /**
     * ItemView的正常View布局类
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one card row, looked up once when the holder is created and reused on every
         * bind.
         */
        ImageView focusImage;
        ImageView playbackIcon;
        ImageView liveIcon;
        ImageView previewIcon;
        TextView timeText;

        TextView titleText;
        TextView durationText;

        View dividerView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            focusImage = (ImageView) itemView.findViewById(R.id.iv_focus);
            playbackIcon = (ImageView) itemView.findViewById(R.id.iv_status_play_back);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_status_live);
            previewIcon = (ImageView) itemView.findViewById(R.id.iv_status_preview);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            dividerView = itemView.findViewById(R.id.view_divider);

            // Reports the card index: while the banner sits at position 0, one is subtracted from
            // the adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (null != onItemClickListener) {
                        if (null != focusImages && focusImages.size() > 0) {
                            onItemClickListener.onItemClick(v, position - 1);
                        } else {
                            onItemClickListener.onItemClick(v, position);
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
        /**
         * Moves one page forward with animation, then schedules itself again 2.5 seconds later.
         * Once autoScroll is false it stops scheduling itself.
         */
        Runnable autoScrollTask;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            pager = (ViewPager) itemView.findViewById(R.id.viewpager_header);
            imageTitle = (TextView) itemView.findViewById(R.id.images_title);
            pointsView = (RoundPointersLineView) itemView.findViewById(R.id.ll_round_points);
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    if (autoScroll) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        handler.postDelayed(autoScrollTask, 2500L);
                    }
                }
            };
            // Gives the shared handler and this row's task to AutoScrollAttachListener, which
            // reads the adapter's current autoScroll through isAutoScrolling.
            itemView.addOnAttachStateChangeListener(new AutoScrollAttachListener(handler, autoScrollTask) {
                @Override
                boolean isAutoScrolling() {
                    return autoScroll;
                }
            });
        }

        /**
         * Removes any pending posts of this task first, so repeated binds never leave several
         * timers running. For n > 0 images it then resets the cached count, the indicator (n dots,
         * the first selected), the title of image 0 and the start page. With more than one image
         * the pager starts on page 1, the first real image, and a scroll is scheduled 2.5 seconds
         * later. A single image stays on page 0 and does not scroll.
         */
        void bind(ViewPager viewPager, FocusImagePagerAdapter adapter) {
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
     * Counts only cards, not the banner or footer rows, and gives 0 while the list is null.
     */
    public int getCardCount(){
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
     * Pager adapter for the banner. With n > 1 images it exposes n + 2 pages, with the last image
     * copied before the first and the first copied after the last. This lets the pager scroll past
     * either end and then jump back.
     */
    class FocusImagePagerAdapter extends PagerAdapter {

        private int imageCount;
        /**
         * The adapter's own copy of the images. It is never null, only emptied.
         */
        List<FocusImage> images = new ArrayList<FocusImage>();

        public FocusImagePagerAdapter() {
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
            // Also caches the image count into imageCount, which toLoopPosition reads. getCount has
            // to run before instantiateItem for that value to be current.
            imageCount = images.size();
            // Page counts: 0 images give 0 pages, 1 image gives 1 page, and n > 1 images give n +
            // 2. For example, 4 images give 6 pages.
            return imageCount == 1 ? 1 : (imageCount > 1 ? imageCount + 2 : 0);
        }

        public int getImageCount() {
            return images.size();
        }

        /**
         * Maps a page to an image index. With one image, page 0 stays image 0.
         */
        private int toLoopPosition(int originPosition) {
            if (getImageCount() > 1) {
                if (originPosition == 0) {
                    // Page 0 maps to the last image and page n+1 maps to image 0.
                    return imageCount - 1;
                } else if (originPosition > imageCount) {
                    return 0;
                }
                return originPosition - 1;
            }

            return originPosition;
        }

        /**
         * The page key is the inflated ImageView itself, so each view matches only its own page.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Takes out the view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates a new page view each time. The image comes from the looped index, and a click
         * passes that image's type, title, url and cid to MyApplication.toOurApp.
         */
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
                    MyApplication.toOurApp(context, focusImage.type, focusImage.title, focusImage.url,focusImage.cid);
                }
            });

            container.addView(imageView);
            return imageView;
        }
    }
}
