/*
 * Feeds a RecyclerView with news cards, framed by an optional header row and a load-more footer
 * row. getItemViewType turns each position into a card type or a negative header or footer code.
 * onCreateViewHolder picks a layout and holder class from that code, and onBindViewHolder maps the
 * position back to a card index for one bind method per holder class. The header is either a
 * looping ViewPager of focus images or a VR panorama of the first focus image. The pager header
 * shares focusCount, loopEnabled and autoScroller with its page listener and auto-scroll task. In
 * displayMode 1 there is no header or footer row, and several layouts switch to VR-detail
 * variants.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.handler.TaskRunner;
import com.bumptech.glide.Glide;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FocusImage;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.ui.widget.RoundPointersLineView;
import com.obneza.news.util.StringUtils;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NewsCardAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Card type values from BaseCard.getCardType that onCreateViewHolder compares against. The
     * other card types (0, 3, 4, 5, 6, 8, 10, 11) are written as plain numbers there.
     */
    public static final int TYPE_SMALL_IMAGE = 1;
    public static final int TYPE_BIG_IMAGE = 2;

    /**
     * Holder of the most recently bound VR header. It is null until a header whose first focus
     * image has a nonzero fullshot is bound, and resumeVr and pauseVr do nothing while it is null.
     */
    private VrHeaderHolder vrHeaderHolder;
    /**
     * Both row codes are negative, so they can never match the card types onCreateViewHolder
     * handles, which are all zero or positive.
     */
    private static final int TYPE_LOAD_MORE = -1;
    private static final int TYPE_HEADER = -2;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Both lists stay null until the first non-null set or append. After that the adapter keeps
     * its own ArrayList and copies the caller's elements into it, so later changes to the caller's
     * list are not seen.
     */
    private List<BaseCard> cards = null;
    private List<FocusImage> focusImages = null;
    /**
     * Number of focus images, written by HeaderPagerHolder.bindPager. The page listener and the
     * outer toRealPosition read it to turn pager pages into image indexes.
     */
    private int focusCount;
    private OnItemClickListener itemClickListener;
    /**
     * Footer state read by onBindViewHolder: 1 and 2 are the two values it reacts to, and the
     * adapter starts in state 1.
     */
    private int loadMoreState = 1;

    /**
     * One pager adapter for the adapter's whole life. Every header bind attaches this same
     * instance to the holder's ViewPager and refills it.
     */
    private FocusPagerAdapter focusAdapter;
    /**
     * True only when bindPager saw more than one focus image. It switches on the two padding
     * pages, the wrap-around jump, the auto-scroll chain and the index shift in toRealPosition.
     */
    private boolean loopEnabled = false;
    /**
     * Shared by every header holder. bindPager posts and removes autoScrollTask on it, and the
     * attach listener receives it as well.
     */
    private TaskRunner autoScroller = new TaskRunner();
    private int displayMode;//0, general list; 1, vr list

    /**
     * Leaves displayMode at its default of 0, the general list with header and footer rows.
     */
    public NewsCardAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        focusAdapter = new FocusPagerAdapter();
    }

    /**
     * displayMode 1 selects the VR list: no header or footer rows, and VR-detail layouts for the
     * big-image, big-images, big-video and live card types.
     */
    public NewsCardAdapter2(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
        inflater = LayoutInflater.from(context);
        focusAdapter = new FocusPagerAdapter();
    }

    /**
     * Replaces the card contents in place. The identity check makes passing the adapter's own
     * list, such as the one from getCards, a no-op. Without it, clear() would empty that list
     * before addAll copied from it. A null argument only makes sure an internal list exists:
     * current cards stay and no notify is sent.
     */
    public void setCards(List<BaseCard> cards) {
        if (this.cards != cards) {
            if (this.cards == null) {
                this.cards = new ArrayList<BaseCard>();
            }
            if (cards != null) {
                if (this.cards.size() > 0) {
                    this.cards.clear();
                }
                this.cards.addAll(cards);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same replace-in-place rule as setCards, for the header images. Whether the header row exists
     * depends on this list being non-empty, so the notify here can add or remove a row.
     */
    public void setFocusImages(List<FocusImage> focusImages) {
        if (this.focusImages != focusImages) {
            if (this.focusImages == null) {
                this.focusImages = new ArrayList<FocusImage>();
            }
            if (focusImages != null) {
                if (this.focusImages.size() > 0) {
                    this.focusImages.clear();
                }
                this.focusImages.addAll(focusImages);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show only after a notify
     * call.
     */
    public List<BaseCard> getCards() {
        return cards;
    }

    /**
     * Adds to the end of the current cards; a null list is ignored. notifyDataSetChanged rebinds
     * every row, the header and footer included.
     */
    public void appendCards(List<BaseCard> cards) {
        if (cards != null) {
            if (this.cards == null) {
                this.cards = new ArrayList<BaseCard>();
            }
            this.cards.addAll(cards);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SMALL_IMAGE) {
            view = inflater.inflate(R.layout.vw_card_small_image, parent, false);
            holder = new SmallImageHolder(view);
        }else if (viewType == 0) {
            view = inflater.inflate(R.layout.vw_card_no_img, parent, false);
            holder = new NoImageHolder(view);
        } else if (viewType == TYPE_BIG_IMAGE) {
            view = inflater.inflate(R.layout.vw_card_big_image, parent, false);
            if (displayMode == 1) {
                view = inflater.inflate(R.layout.vw_card_big_image_vr_detail, parent, false);
            }
            holder = new LiveHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.vw_card_small_images, parent, false);
            holder = new MultiImagesHolder(view, viewType);
        }else if(viewType==10){
            view = inflater.inflate(R.layout.vw_card_four_images, parent, false);
            holder = new MultiImagesHolder(view, viewType);
        }else if (viewType == 4||viewType==11) {
            view = inflater.inflate(R.layout.vw_card_big_images, parent, false);
            if (displayMode == 1) {
                view = inflater.inflate(R.layout.vw_card_big_images_vr_detail, parent, false);
            }
            holder = new BigImagesHolder(view);
        } else if (viewType == 5) {
            view = inflater.inflate(R.layout.vw_card_big_video, parent, false);
            if (displayMode == 1) {
                view = inflater.inflate(R.layout.vw_card_big_video_vr_detail, parent, false);
            }
            holder = new BigVideoHolder(view);
        } else if (viewType == 6) {
            view = inflater.inflate(R.layout.vw_card_big_image, parent, false);
            if (displayMode == 1) {
                view = inflater.inflate(R.layout.vw_card_big_image_vr_detail, parent, false);
            }
            holder = new LiveHolder(view);
        } else if (viewType == 8) {
            view = inflater.inflate(R.layout.vw_ad_card_big_image, parent, false);
            holder = new AdHolder(view);
        } else if (viewType == TYPE_HEADER) {
            if (focusImages.get(0).getFullshot() == 0) {
                view = inflater.inflate(R.layout.vw_header_pager_item, parent, false);
                holder = new HeaderPagerHolder(view);
            } else {
                view = inflater.inflate(R.layout.top_vr, parent, false);
                holder = new VrHeaderHolder(view);
            }
        } else if (viewType == TYPE_LOAD_MORE) {
            view = inflater.inflate(R.layout.vw_load_more, parent, false);
            holder = new LoadMoreHolder(view);
        } else {
            view = inflater.inflate(R.layout.vw_card_no_img, parent, false);
            holder = new NoImageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseCard card = null;
        if (focusImages != null && focusImages.size() > 0) {
            // head view
            if (position != 0 && position != cards.size() + 1) {
                card = cards.get(position - 1);
            }
        } else {
            if (position != cards.size()) {
                card = cards.get(position);
            }
        }
        // Dispatch is by holder class rather than view type, so types that share a holder, such as
        // 2 and 6, or 3 and 10, share a bind method.
        if (holder instanceof SmallImageHolder) {
            bindSmallImage((SmallImageHolder) holder, card);
        } else if (holder instanceof NoImageHolder) {
            bindNoImage((NoImageHolder) holder, card);
        } else if (holder instanceof LiveHolder) {
            bindLive((LiveHolder) holder, card);
        } else if (holder instanceof MultiImagesHolder) {
            bindMultiImages((MultiImagesHolder) holder, card);
        } else if (holder instanceof BigImagesHolder) {
            bindBigImages((BigImagesHolder) holder, card);
        } else if (holder instanceof BigVideoHolder) {
            bindBigVideo((BigVideoHolder) holder, card);
        } else if (holder instanceof AdHolder) {
            bindAd((AdHolder) holder, card);
        } else if (holder instanceof HeaderPagerHolder) {
            final HeaderPagerHolder headerHolder = (HeaderPagerHolder) holder;
            if (focusImages == null || focusImages.isEmpty()) {
                headerHolder.pager.setVisibility(View.GONE);
            } else {
                headerHolder.pager.setVisibility(View.VISIBLE);
                // The adapter is attached before it is refilled. setImages then notifies it, so
                // the pager recounts its pages from the new list.
                headerHolder.pager.setAdapter(focusAdapter);
                focusAdapter.setImages(focusImages);
                // The listener of an earlier bind is dropped, so one listener runs per page change.
                headerHolder.pager.clearOnPageChangeListeners();
                headerHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // While looping the pager has focusCount + 2 pages, so the modulo keeps
                        // the index in range before the padding pages are folded onto real images.
                        // With 3 images, page 4 stays 4 and becomes image 0, page 0 becomes image
                        // 2, and page 2 becomes image 1. With one image, loopEnabled is false and
                        // page 0 stays image 0.
                        position %= (focusCount + 2);
                        position = toRealPosition(position);
                        FocusImage image = focusAdapter.getFocusImage(position);
                        headerHolder.titleView.setText(image.title);
                        headerHolder.pointsView.setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Runs only after a swipe or auto-scroll has settled, so the jump never
                        // interrupts an animation. lastPosition is the last real page. With 3
                        // images the pager has 5 pages and lastPosition is 3: resting on padding
                        // page 0 jumps to 3, and resting on padding page 4 jumps to 1. The jump
                        // has no animation, and both pages show the same image.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (loopEnabled) {
                                int current = headerHolder.pager.getCurrentItem();
                                int lastPosition = headerHolder.pager.getAdapter().getCount() - 2;

                                if (current == 0) {
                                    headerHolder.pager.setCurrentItem(lastPosition, false);
                                } else if (current == lastPosition + 1) {
                                    headerHolder.pager.setCurrentItem(1, false);
                                }
                            }
                        }
                    }
                });
                // Called after the listener is attached. bindPager sets focusCount before its
                // setCurrentItem call, so an onPageSelected raised by that call already sees the
                // new count.
                headerHolder.bindPager(headerHolder.pager, focusAdapter);
            }
        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder moreHolder = (LoadMoreHolder) holder;
            // Only states 1 (loading) and 2 (no more data) change the footer. Any other value
            // leaves whatever the recycled footer view last showed. State 2 hides the progress
            // view, and state 1 shows it again.
            switch (loadMoreState) {
                case 1:
                    moreHolder.progressView.setVisibility(View.VISIBLE);
                    moreHolder.loadMoreText.setText("正在加载更多数据");
                    break;
                case 2:
                    moreHolder.progressView.setVisibility(View.GONE);
                    moreHolder.loadMoreText.setText("没有更多数据了");
                    break;
            }
        } else if (holder instanceof VrHeaderHolder) {
            // Stored so resumeVr and pauseVr reach the panorama of the latest bound header.
            vrHeaderHolder = (VrHeaderHolder) holder;
            FocusImage focusImage = focusImages.get(0);
            String url = focusImage.getImage();
            String preUrl = focusImage.getPreload_image();
            vrHeaderHolder.titleView.setText("" + focusImage.getTitle());
            // The preview image is loaded at once through ImageLoader, while VrImageLoadTask
            // fetches the same URL as a full bitmap in the background. showBitmap later hides the
            // preview and shows the panorama.
            ImageLoader.load(context, url, vrHeaderHolder.previewView);
            vrHeaderHolder.vrTask = new VrImageLoadTask();
            // The argument order must match the casts in loadBitmap: panorama view, image URL,
            // preview view, preload URL. A new task is started on every bind, and the earlier task
            // is not cancelled.
            vrHeaderHolder.vrTask.execute(vrHeaderHolder.vrView, url, vrHeaderHolder.previewView, preUrl);
            // Setting a listener also marks the preview view clickable. The listener itself does
            // nothing.
            vrHeaderHolder.previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    // Maps a looping pager position (with the extra first and last page) to the focus image index
    private int toRealPosition(int pos) {
        // Folds a page index onto an image index only while looping. With focusCount 3, page 0
        // (padding copy of the last image) gives 2, page 4 (padding copy of the first) gives 0,
        // and pages 1 to 3 give 0 to 2. Without looping the page index is already the image index.
        if (loopEnabled) {
            if (pos == 0) {
                pos = focusCount - 1;
            } else if (pos > focusCount) {
                pos = 0;
            } else {
                pos -= 1;
            }
        }
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        if (displayMode == 1) {
            return cards.get(position).getCardType();
        } else {
            if ((position + 1) == getItemCount()) {
                return TYPE_LOAD_MORE;
            } else {
                if (focusImages != null && focusImages.size() > 0) {
                    if (position == 0) {
                        return TYPE_HEADER;
                    } else {
                        return cards.get(position - 1).getCardType();
                    }
                } else {
                    return cards.get(position).getCardType();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (cards != null) {
            if (displayMode == 1) {
                return cards.size();
            } else {
                if (focusImages != null && focusImages.size() > 0) {
                    return cards.size() + 2;
                }
                return cards.size() + 1;
            }
        }
        return 0;
    }

    /**
     * Only stores the value and sends no notify. The footer text changes the next time the footer
     * row is bound, so the caller must refresh that row itself.
     */
    public void setLoadMoreState(int loadMoreState) {
        this.loadMoreState = loadMoreState;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    /**
     * Counts cards only, leaving out the header and footer rows, and gives 0 before any card list
     * exists.
     */
    public int getCardCount() {
        return cards != null ? cards.size() : 0;
    }

    /**
     * Holders read this field at click time, so a listener set after the holders were created
     * still receives clicks. Null turns clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Acts only on the panorama of the last bound VR header. It does nothing if no such header has
     * been bound yet.
     */
    public void resumeVr() {
        if (vrHeaderHolder != null && vrHeaderHolder.vrView != null) {
            vrHeaderHolder.vrView.resumeRendering();
        }
    }

    public void pauseVr() {
        if (vrHeaderHolder != null && vrHeaderHolder.vrView != null) {
            vrHeaderHolder.vrView.pauseRendering();
        }
    }

    /**
     * Sets the author, time and count row for card layouts that have all three. It only hides
     * counts or blanks their text and never makes them visible again, so it must run after the
     * caller's own count setup. Counts and their show flags are compared with the string "0".
     * getViews, getComments, getShow_view and getShow_comment must therefore be non-null, or
     * equals throws.
     */
    private void bindFooter(BaseCard card, TextView authorView, TextView timeView, TextView readNumView, TextView commentNumView) {
        authorView.setVisibility(StringUtils.isNotEmpty(card.getSrc()) ? View.VISIBLE : View.GONE);
        //发布时间和阅读数量和评论数量编辑
        timeView.setVisibility(View.VISIBLE);

        // With a publish time and no tags, counts stay visible unless both are zero or both are
        // switched off. Otherwise each zero or switched-off count is only blanked.
        if (StringUtils.isNotEmpty(card.getPub_time())) {
            timeView.setText(card.getPub_time());
            if (card.getTags() != null && card.getTags().size() > 0) {
                timeView.setGravity(Gravity.LEFT);
                readNumView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.GONE);
            } else {
                // && binds tighter than ||, so this reads as (views and comments both "0") or
                // (show_comment and show_view both "0"). Views "12", comments "0", both show flags
                // "1": neither pair matches, the time stays left, and only the comment count is
                // blanked.
                if (card.getViews().equals("0") && card.getComments().equals("0") || card.getShow_comment().equals("0") && card.getShow_view().equals("0")) {
                    timeView.setGravity(Gravity.RIGHT);
                    readNumView.setVisibility(View.GONE);
                    commentNumView.setVisibility(View.GONE);
                } else {
                    timeView.setGravity(Gravity.LEFT);
                    if (card.getShow_view().equals("0") || card.getViews().equals("0")) readNumView.setText("");
                    if (card.getShow_comment().equals("0") || card.getComments().equals("0")) commentNumView.setText("");
                }
            }
        } else {
            // Without a publish time the time text is cleared but the view stays visible. Tags
            // still hide the counts, and each zero or switched-off count is blanked.
            timeView.setText("");
            timeView.setGravity(Gravity.LEFT);
            if (card.getTags() != null && card.getTags().size() > 0) {
                readNumView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.GONE);
            } else {
                if (card.getShow_view().equals("0") || card.getViews().equals("0")) readNumView.setText("");
                if (card.getShow_comment().equals("0") || card.getComments().equals("0")) commentNumView.setText("");
            }
        }
    }

    private void bindSmallImage(SmallImageHolder holder, BaseCard card) {
        // Unlike the other card binds, this one sets the count row itself and does not call
        // bindFooter.
        holder.titleView.setText(card.getTitle());
        holder.authorView.setText(card.getSrc());
        holder.timeView.setText(card.getPub_time());
        // An empty URL is still sent to ImageLoader, so a recycled view does not keep the previous
        // card's picture.
        if(card.getImage()!=null && !card.getImage().isEmpty()){
            ImageLoader.load(context, card.getImage(), holder.image);
        }else{
            ImageLoader.load(context, "", holder.image);
        }
        // The play icon appears only for cards from the videos channel; it is hidden for every
        // other type.
        if (card.getType() == ChannelType.VIDEOS.code) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
        // Up to two tags are shown, and they replace the read and comment counts. With two or more
        // tags the first two fill firstTag and secondTag; extra tags are ignored. A single tag
        // goes into secondTag with firstTag hidden. A null entry hides its slot.
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    // The tag background must be a GradientDrawable for this cast. The border is
                    // redrawn 1 pixel wide in the tag's border color. Color.parseColor throws
                    // IllegalArgumentException for color strings it cannot parse, such as an empty
                    // one, so a value like "#FF3300" is needed.
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        } else {
            // Without tags the view count text is filled in, but the view stays hidden. The
            // comment count is shown, and blanked when comments are switched off or zero.
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.GONE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
            if (card.getShow_comment().equals("0") || card.getComments().equals("0")) holder.commentNumView.setText("");
        }
        // getSplited() == 1 picks the big divider; any other value picks the small one. Exactly
        // one of the two is visible.
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        holder.authorView.setVisibility(!StringUtils.isEmpty(card.getSrc()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the text-only card. The description line is hidden when empty, and bindFooter runs
     * last so its hide and blank rules override the count setup above.
     */
    private void bindNoImage(NoImageHolder holder, BaseCard card) {

        holder.titleView.setText(card.getTitle());
        holder.authorView.setText(card.getSrc());
        holder.timeView.setText(card.getPub_time());
        if (StringUtils.isNotEmpty(card.getDesc())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(card.getDesc());
        } else {
            holder.descView.setVisibility(View.GONE);
        }
        // Same tag rules as bindSmallImage: tags replace the counts, one tag goes into the second
        // slot, and null entries hide their slot.
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        } else {
            // Without tags both counts are shown with their raw values, and bindFooter then hides
            // or blanks them.
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
        }
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        //发布时间和阅读数量和评论数量编辑
        bindFooter(card,holder.authorView,holder.timeView,holder.readNumView,holder.commentNumView);
    }

    /**
     * Binds both the big-image and the live card types. Live status text and time appear only for
     * cards from the lives channel.
     */
    private void bindLive(LiveHolder holder, BaseCard card) {
        if (card.getTitle() != null && !"".equals(card.getTitle())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(card.getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if (card.getType() == ChannelType.LIVES.code) {
            // 显示直播的信息
            holder.liveTextView.setVisibility(View.VISIBLE);
            holder.liveStatusView.setVisibility(View.VISIBLE);
            // Status 1 and 2 show their label without a time. Any other status counts as a replay
            // and shows getDuration in the time view.
            if (card.getStatus() == 1) {
                holder.liveStatusView.setText("直播预告");
                holder.liveTimeView.setVisibility(View.GONE);
            } else if (card.getStatus() == 2) {
                holder.liveStatusView.setText("直播中");
                holder.liveTimeView.setVisibility(View.GONE);
            } else {
                holder.liveStatusView.setText("回顾");
                holder.liveTimeView.setVisibility(View.VISIBLE);
                holder.liveTimeView.setText("" + card.getDuration());
            }
        } else {
            holder.liveTextView.setVisibility(View.GONE);
            holder.liveStatusView.setVisibility(View.GONE);
            holder.liveTimeView.setVisibility(View.GONE);
        }

        holder.authorView.setText(card.getSrc());
        holder.timeView.setText(card.getPub_time());
        // As in the other binds, an empty URL is still loaded so a recycled view does not show a
        // stale image.
        if(card.getImage()!=null && !card.getImage().isEmpty()){
            ImageLoader.load(context, card.getImage(), holder.image);
        }else{
            ImageLoader.load(context, "", holder.image);
        }
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        } else {
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
        }
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        //发布时间和阅读数量和评论数量编辑
        bindFooter(card,holder.authorView,holder.timeView,holder.readNumView,holder.commentNumView);
        // displayMode 1 overrides divider, read count and time visibility after bindFooter has
        // run, so this block has to stay last.
        if (displayMode == 1) {
            holder.bigLine.setVisibility(View.GONE);
            holder.smallLine.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Ad cards have no time or comment views, so they get only the read count and the tag row, and
     * no bindFooter.
     */
    private void bindAd(AdHolder holder, BaseCard card) {
        if (card.getTitle() != null && !"".equals(card.getTitle())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(card.getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if(card.getImage()!=null && !card.getImage().isEmpty()){
            ImageLoader.load(context, card.getImage(), holder.image);
        }else{
            ImageLoader.load(context, "", holder.image);
        }
        // Tags hide the read count here as in the other binds, but there is no comment count to
        // hide.
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        } else {
            // Without tags the raw view count is shown with no blanking rule.
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
        }
    }

    /**
     * Binds the three-image and four-image cards. Slots past the end of the image list are loaded
     * with an empty URL to clear recycled pictures.
     */
    private void bindMultiImages(MultiImagesHolder holder, BaseCard card) {
        holder.titleView.setText(card.getTitle());
        holder.authorView.setText(card.getSrc());
        holder.timeView.setText(card.getPub_time());
        // With images [a, b], image1 gets a, image2 gets b, and image3 (and image4 for type 10)
        // are cleared.
        if(card.getImages()!=null && !card.getImages().isEmpty()){
            ImageLoader.load(context, card.getImages().get(0), holder.image1);
            if(card.getImages().size()<2){
                ImageLoader.load(context, "", holder.image2);
            }else{
                ImageLoader.load(context, card.getImages().get(1), holder.image2);
            }
            if(card.getImages().size()<3){
                ImageLoader.load(context, "", holder.image3);
            }else{
                ImageLoader.load(context, card.getImages().get(2), holder.image3);
            }
            // image4 is touched only for card type 10. The holder looks up that view only when its
            // view type is 10, and the view type is the card type.
            if (card.getCardType() == 10) {
                if(card.getImages().size()<4){
                    ImageLoader.load(context, "", holder.image4);
                }else{
                    ImageLoader.load(context, card.getImages().get(3), holder.image4);
                }
            }
        }else{
            ImageLoader.load(context, "", holder.image1);
            ImageLoader.load(context, "", holder.image2);
            ImageLoader.load(context, "", holder.image3);
            if (card.getCardType() == 10) {
                ImageLoader.load(context, "", holder.image4);
            }
        }
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
            }
        } else {
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
        }
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        //发布时间和阅读数量和评论数量编辑
        bindFooter(card,holder.authorView,holder.timeView,holder.readNumView,holder.commentNumView);
    }

    /**
     * Binds card types 4 and 11. The big image URL is passed straight to ImageLoader with no
     * empty-string check.
     */
    private void bindBigImages(BigImagesHolder holder, BaseCard card) {
        holder.titleView.setText(card.getTitle());
        holder.authorView.setText(card.getSrc());
        holder.timeView.setText(card.getPub_time());
        ImageLoader.load(context, card.getImage(), holder.bigImage);
        // Type 4 shows the picture icon with the image count, and type 11 shows the vote icon with
        // no text. Only these two types reach this holder.
        if (card.getCardType() == 4) {
            holder.imagesNumView.setBackgroundResource(R.drawable.home_img_icon);
            holder.imagesNumView.setText("" + card.getImg_num());
        } else if(card.getCardType()==11){
            holder.imagesNumView.setBackgroundResource(R.drawable.home_vote_icon);
            holder.imagesNumView.setText("");
        }
        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        } else {
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
        }
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        //发布时间和阅读数量和评论数量编辑
        bindFooter(card,holder.authorView,holder.timeView,holder.readNumView,holder.commentNumView);
        // Same displayMode 1 override as in bindLive, and likewise it must run after bindFooter.
        if (displayMode == 1) {
            holder.bigLine.setVisibility(View.GONE);
            holder.smallLine.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds card type 5. getDuration goes into the video time view unchanged.
     */
    private void bindBigVideo(BigVideoHolder holder, BaseCard card) {

        holder.titleView.setText(card.getTitle());
        holder.authorView.setText(card.getSrc());
        holder.videoTimeView.setText("" + card.getDuration());
        holder.timeView.setText(card.getPub_time());
        // Picks the video or VR badge by channel. Any other type keeps the icon the view already
        // had.
        if (card.getType() == ChannelType.VIDEOS.code) {
            holder.videoIcon.setImageResource(R.drawable.home_video_icon);
        } else if (card.getType() == ChannelType.VR.code) {
            holder.videoIcon.setImageResource(R.drawable.home_vr_icon);
        }
        if(card.getImage()!=null && !card.getImage().isEmpty()){
            ImageLoader.load(context, card.getImage(), holder.bigImage);
        }else{
            ImageLoader.load(context, "", holder.bigImage);
        }

        if (card.getTags() != null && card.getTags().size() != 0) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.commentNumView.setVisibility(View.GONE);
            if (card.getTags().size() > 1) {
                if (card.getTags().get(0) == null) {
                    holder.firstTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.firstTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.firstTag.setText(card.getTags().get(0).name);
                    holder.firstTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }
                if (card.getTags().get(1) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(1).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(1).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(1).getFont_color()));
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                if (card.getTags().get(0) == null) {
                    holder.secondTag.setVisibility(View.GONE);
                } else {
                    GradientDrawable myGrad = (GradientDrawable) holder.secondTag.getBackground();
                    myGrad.setStroke(1, Color.parseColor(card.getTags().get(0).getBorder_color()));
                    holder.secondTag.setText(card.getTags().get(0).name);
                    holder.secondTag.setTextColor(Color.parseColor(card.getTags().get(0).getFont_color()));
                }

            }
        } else {
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("" + card.getViews());
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText("" + card.getComments());
        }
        holder.bigLine.setVisibility(card.getSplited() == 1 ? View.VISIBLE : View.GONE);
        holder.smallLine.setVisibility(card.getSplited() == 1 ? View.GONE : View.VISIBLE);
        //发布时间和阅读数量和评论数量编辑
        bindFooter(card,holder.authorView,holder.timeView,holder.readNumView,holder.commentNumView);
        if (displayMode == 1) {
            holder.bigLine.setVisibility(View.GONE);
            holder.smallLine.setVisibility(View.VISIBLE);
            holder.readNumView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }

    }

    /**
     * Static because it needs nothing from the adapter. Its two views are updated from
     * loadMoreState in onBindViewHolder.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreText;
        private View progressView;


        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.load_more_progress);
            loadMoreText = (TextView) itemView.findViewById(R.id.load_more_text);

        }
    }

    /**
     * Inner, not static, because its click listener reads the adapter's itemClickListener and
     * focusImages when a click happens.
     */
    public class SmallImageHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        ImageView image;
        ImageView videoIcon;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public SmallImageHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.small_image);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the header offset so the listener gets a card index: with focus
                    // images, row 3 is reported as 2. If the holder has no adapter position at
                    // that moment, getAdapterPosition returns RecyclerView.NO_POSITION (-1), and
                    // -1 or -2 is passed on.
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Click handling follows the same header-offset rule as SmallImageHolder.
     */
    public class NoImageHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        TextView descView;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public NoImageHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            descView = (TextView) itemView.findViewById(R.id.card_tv_desc);
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for card types 4 and 11; imagesNumView carries the picture-count or vote badge.
     */
    public class BigImagesHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        TextView imagesNumView;
        ImageView bigImage;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public BigImagesHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);
            imagesNumView = (TextView) itemView.findViewById(R.id.card_images_num);
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for card type 5, with its own video-duration text and channel badge.
     */
    public class BigVideoHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        TextView videoTimeView;
        ImageView videoIcon;
        ImageView bigImage;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public BigVideoHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            bigImage = (ImageView) itemView.findViewById(R.id.big_img);
            videoIcon = (ImageView) itemView.findViewById(R.id.card_video_icon);
            videoTimeView = (TextView) itemView.findViewById(R.id.card_video_time);
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * image4 stays null unless the view type is 10, so only bindMultiImages' type-10 branches may
     * use it.
     */
    public class MultiImagesHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView readNumView;
        TextView timeView;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public MultiImagesHolder(View itemView, int viewType) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            image1 = (ImageView) itemView.findViewById(R.id.small_image1);
            image2 = (ImageView) itemView.findViewById(R.id.small_image2);
            image3 = (ImageView) itemView.findViewById(R.id.small_image3);
            // The four-image view is looked up only for type 10; the three-image layout is never
            // searched for it.
            if (viewType == 10) {
                image4 = (ImageView) itemView.findViewById(R.id.small_image4);
            }
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for card types 2 and 6. Both the normal and the VR-detail layouts must contain every
     * ID looked up here.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView timeView;
        TextView readNumView;
        TextView liveTimeView;
        TextView liveTextView;
        TextView liveStatusView;
        ImageView image;
        TextView firstTag;
        TextView secondTag;
        TextView commentNumView;
        View smallLine;
        View bigLine;

        public LiveHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);

            liveStatusView = (TextView) itemView.findViewById(R.id.card_live_status);
            liveTextView = (TextView) itemView.findViewById(R.id.tv_live_text);
            liveTimeView = (TextView) itemView.findViewById(R.id.card_live_time);
            timeView = (TextView) itemView.findViewById(R.id.card_tv_time);
            commentNumView = (TextView) itemView.findViewById(R.id.card_comment_num);
            smallLine = itemView.findViewById(R.id.card_small_line);
            bigLine = itemView.findViewById(R.id.card_big_line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ad holder without time, comment or divider views; bindAd touches only the fields found here.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView readNumView;
        ImageView image;
        TextView firstTag;
        TextView secondTag;

        public AdHolder(View itemView) {
            super(itemView);
            firstTag = (TextView) itemView.findViewById(R.id.card_tag1);
            secondTag = (TextView) itemView.findViewById(R.id.card_tag2);
            titleView = (TextView) itemView.findViewById(R.id.card_tv_title);
            authorView = (TextView) itemView.findViewById(R.id.card_tv_author);
            readNumView = (TextView) itemView.findViewById(R.id.card_read_num);
            image = (ImageView) itemView.findViewById(R.id.big_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        if (focusImages != null && focusImages.size() > 0) {
                            itemClickListener.onItemClick(v, position - 1);
                        } else {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for the focus-image pager header. Its pager, title and dot indicator are driven by
     * the page listener set in onBindViewHolder.
     */
    public class HeaderPagerHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerLayout;
        ViewPager pager;
        TextView titleView;
        RoundPointersLineView pointsView;
        /**
         * Keeps moving the pager one page forward while looping is on and the header is in the
         * window. The post-scroll listener wraps it around at the padding pages.
         */
        Runnable autoScrollTask;

        public HeaderPagerHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            pager = (ViewPager) itemView.findViewById(R.id.viewpager_header);
            titleView = (TextView) itemView.findViewById(R.id.images_title);
            pointsView = (RoundPointersLineView) itemView.findViewById(R.id.ll_round_points);
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    // The task reposts itself after each step, so it moves one page every 2500 ms.
                    // The chain ends on the first run after loopEnabled turns false. The forward
                    // step can land on the trailing padding page, which the idle handler then
                    // swaps back to page 1.
                    if (loopEnabled) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        autoScroller.postDelayed(autoScrollTask, 2500);
                    }
                }
            };
            // The attach listener receives the shared runner, this task, and a callback that
            // reports loopEnabled.
            itemView.addOnAttachStateChangeListener(new AutoScrollAttachListener(autoScroller, autoScrollTask) {
                @Override
                boolean isAutoScrolling() {
                    return loopEnabled;
                }
            });
        }

        void bindPager(ViewPager pager, FocusPagerAdapter adapter) {
            // Pending runs are removed first, so rebinding does not start a second self-reposting
            // chain next to the old one.
            autoScroller.removeCallbacks(autoScrollTask);
            // Sets the shared count used by the page listener and by the outer toRealPosition.
            focusCount = adapter.getImageCount();
            if (null != adapter && focusCount > 0) {
                this.pointsView.populate(focusCount, 0);
                this.titleView.setText(adapter.getFocusImage(0).title);
                // Looping needs at least two images. With one image the pager has a single page
                // and nothing is auto-scrolled.
                loopEnabled = focusCount > 1;
                // While looping, page 0 is a padding copy of the last image, so the first real
                // image is page 1. With 3 images the pager opens on page 1 and shows image 0.
                this.pager.setCurrentItem(loopEnabled ? 1 : 0, false);
                if (loopEnabled) {
                    autoScroller.postDelayed(autoScrollTask, 2500);
                }
            }
        }

    }

    /**
     * Supplies the header pages. With looping on, a copy of the last image sits before the first
     * one and a copy of the first sits after the last, so the idle handler can jump without a
     * visible change.
     */
    class FocusPagerAdapter extends PagerAdapter {
        /**
         * Image count cached by getCount and read by toRealPosition. It is correct only after
         * getCount has run since the last setImages, which the ViewPager does before creating
         * pages.
         */
        private int count;
        List<FocusImage> images = new ArrayList<FocusImage>();

        public FocusPagerAdapter() {
            super();
        }

        /**
         * Copies the given images into the adapter's own list. Null leaves it empty. The notify
         * makes the ViewPager call getCount again.
         */
        public void setImages(List<FocusImage> images) {
            this.images.clear();
            if (images != null)
                this.images.addAll(images);
            notifyDataSetChanged();
        }

        /**
         * Returns null only when there are no images; otherwise position must be a valid index
         * into the list.
         */
        public FocusImage getFocusImage(int position) {
            return images != null && images.size() > 0 ? images.get(position) : null;
        }

        @Override
        public int getCount() {
            // 0 images give 0 pages, 1 image gives 1 page, and n > 1 images give n + 2 pages. For
            // 3 images the five pages show images 2, 0, 1, 2, 0.
            count = images.size();
            return count == 1 ? 1 : (count > 1 ? count + 2 : 0);
        }

        public int getImageCount() {
            return images.size();
        }

        private int toRealPosition(int pos) {
            // Same folding as the adapter's outer toRealPosition, based on this adapter's own
            // count. With count 3: page 0 gives 2, page 4 gives 0, and page 2 gives 1.
            if (getImageCount() > 1) {
                if (pos == 0) {
                    pos = count - 1;
                } else if (pos > count) {
                    pos = 0;
                } else {
                    pos -= 1;
                }
            }
            return pos;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused; a removed page view is dropped and a new one is inflated next
            // time.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root of this page layout must be an ImageView, because the view is cast to one
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.vw_item_focus_image, container, false);
            final FocusImage focusImage = getFocusImage(toRealPosition(position));
            ImageView image = (ImageView) view;
            if (focusImage != null) {
                ImageLoader.load(context, focusImage.image, image);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The focus image is captured when the page is created. A click passes that
                    // image's type, title, URL and cid to MyApplication.toOurApp.
                    MyApplication.toOurApp(context, focusImage.type, focusImage.title, focusImage.url, focusImage.cid);
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * position is an index into the card list; the header offset is already removed by the
     * holders.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder for the VR header. vrTask keeps the background load started by the latest bind.
     */
    public class VrHeaderHolder extends RecyclerView.ViewHolder {
        VrImageLoadTask vrTask;
        private VrPanoramaView vrView;
        private ImageView previewView;
        private TextView titleView;

        public VrHeaderHolder(View itemView) {
            super(itemView);
            vrView = (VrPanoramaView) itemView.findViewById(R.id.iv_vr);
            previewView = (ImageView) itemView.findViewById(R.id.iv_pre);
            titleView = (TextView) itemView.findViewById(R.id.tv_vr_title);
        }

    }

    /**
     * Loads the full panorama bitmap off the main thread. The fields are set in loadBitmap during
     * doInBackground and read by showBitmap in onPostExecute.
     */
    private class VrImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        VrPanoramaView vrView;
        ImageView imageView;
        String url;
        String preloadUrl;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * Unpacks the arguments in the order onBindViewHolder passes them; a different order fails
         * on these casts. Glide's future-based into gives a Future, and get() blocks this
         * background thread until the bitmap or an error arrives. Any exception is printed and
         * turns into a null result.
         */
        protected Bitmap loadBitmap(Object... params) {
            vrView = (VrPanoramaView) params[0];
            this.url = (String) params[1];
            imageView = (ImageView) params[2];
            preloadUrl = (String) params[3];
            try {
                Future<Bitmap> future = Glide.with(context).load(url).asBitmap().into(-1, -1);
                return future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after loading. The image is treated as a single mono panorama,
         * only the fullscreen button is left enabled, and the view's own listeners are replaced
         * with ones that do nothing.
         */
        protected void showBitmap(Bitmap bitmap) {
            VrPanoramaView.Options viewOptions = new VrPanoramaView.Options();
            viewOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
            vrView.setInfoButtonEnabled(false);
            vrView.setStereoModeButtonEnabled(false);
            vrView.setFullscreenButtonEnabled(true);
            vrView.loadImageFromBitmap(bitmap, viewOptions);
            vrView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                }
            });
            vrView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {

                    return false;
                }
            });

            // After 600 ms on the panorama view's message queue, the preview image is hidden and
            // the panorama is made visible.
            vrView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.GONE);
                    vrView.setVisibility(View.VISIBLE);
                }
            }, 600);
        }
    }
}
