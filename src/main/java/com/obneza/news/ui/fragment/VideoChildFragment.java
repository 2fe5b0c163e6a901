/*
 * Shows one video channel as a pull-to-refresh list of cards, filled page by page from the
 * content-list endpoint. A full refresh starts again from page 1. When a scroll comes to rest with
 * the last item fully on screen, the next page is requested. The shared page counter and loading
 * flag keep these requests in order, and requestData's callbacks set the adapter's load-more state
 * that loadMore checks. After each scroll settles, the first fully visible player below the header
 * starts on its own, or every video is released; card taps, shares, likes and plays open screens
 * or send signed POST requests.
 */
package com.obneza.news.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.data.modle.ChannelContents;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FocusImage;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.LivePageActivity;
import com.obneza.news.ui.VideoPageJieCaoActivity;
import com.obneza.news.ui.adapter.NewsVideoAdapter;
import com.obneza.news.ui.widget.JCVideoPlayerKanfa;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.ShareHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel comes from the arguments set by newInstance. Views are bound in initViews and
 * cleared in onDestroyView, so callbacks that touch refreshLayout check it for null first.
 */
public class VideoChildFragment extends BaseChannelFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    public static final String EXTRA_CHANNEL = "extra_channel";

    /**
     * Cards asked for per page; a reply with at least this many cards is taken as a sign that
     * another page may exist.
     */
    public static final int PAGE_SIZE = 20;

    SwipeRefreshLayout refreshLayout;
    RecyclerView videoList;
    private NewsVideoAdapter adapter;

    /**
     * Runs the delayed work in onLazyLoad and checkNetworkAvailable.
     */
    private TaskRunner taskRunner = new TaskRunner();
    /**
     * Next page to request; set to 1 by createView and by the refresh and retry paths, and
     * incremented after every successful reply, both refresh and load-more.
     */
    private int page = 1;
    /**
     * True while a load-more request is pending; cleared by both requestData callbacks and by
     * checkNetworkAvailable's offline path, it stops loadMore from sending a second request for
     * the same page.
     */
    private boolean loading = false;
    SensorManager sensorManager;
    JCVideoPlayerKanfa.AutoFullscreenListener fullscreenListener;
    private Channel channel;

    private ImageView titleImage;
    /**
     * Header image height in pixels, also used as the list's top padding and as the base of the
     * autoplay position rule.
     */
    private int titleImageHeight;

    /**
     * Stores both the id and the parcel, so getChannelType can still answer from the id when the
     * channel has not been read yet.
     */
    public static VideoChildFragment newInstance(Channel channel) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CHANNEL_ID, channel.getId());
        arguments.putParcelable(EXTRA_CHANNEL, channel);
        VideoChildFragment fragment = new VideoChildFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewsVideoAdapter(activity);
        // Starts in the over state, so loadMore sends nothing until a full first page arrives.
        adapter.setLoadMoreState(NewsVideoAdapter.LOAD_MORE_OVER);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is built, and page goes back to 1 with it, so a rebuilt view
        // starts from the first page.
        channel = getArguments().getParcelable(EXTRA_CHANNEL);
        page = 1;
        return inflater.inflate(R.layout.fragment_video_child, container, false);
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        videoList = (RecyclerView) rootView.findViewById(R.id.list_video);

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        titleImage = (ImageView) rootView.findViewById(R.id.iv_title);
        // Keeps the header at a 1500:360 ratio of the screen width; for a 1080 px screen, 360 *
        // 1080 / 1500 = 259 after integer division. Multiplying before dividing keeps precision
        // that dividing first would lose.
        titleImageHeight = (360 * screenWidth) / 1500;
        ViewGroup.LayoutParams layoutParams = titleImage.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = titleImageHeight;
        titleImage.setLayoutParams(layoutParams);

        // The list is padded by the header height so the first card starts below the image, and
        // the refresh spinner ends 100 px past the header so it is not hidden behind it; with a
        // 259 px header it ends at 359.
        adapter.setTopPadding(titleImageHeight);
        refreshLayout.setProgressViewEndTarget(false, titleImageHeight + 100);
        setupRefresh();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");

                        break;
                    }
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        Log.e("videoTest", "SCROLL_STATE_FLING");

                        break;
                    }
                    case RecyclerView.SCROLL_STATE_IDLE: {

                        Log.e("videoTest", "SCROLL_STATE_IDLE");

                        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Uses completely visible positions: loading more needs the last item
                        // fully shown, and firstVisibleItem > 0 needs the list to be scrolled past
                        // its first item.
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                        if (firstVisibleItem > 0 && lastVisibleItem >= adapter.getItemCount() - 1) {
                            loadMore();
                        }

                        // Runs after every idle, whether or not a load-more was sent.
                        autoPlayVisibleVideo(recyclerView);

                        break;
                    }
                }
            }
        });


        adapter.setListener(new NewsVideoAdapter.VideoActionListener() {
            @Override
            public void onCardClick(int position, BaseCard card) {
                // Type 4 opens the video page with its thumbnail and source, type 9 opens the live
                // page, and other types do nothing.
                if (card.getType() == 4) {
                    VideoPageJieCaoActivity.startWithThumb(getActivity(), card.getId(), card.getImage(), card.getVideo_source());
                } else if (card.getType() == 9) {
                    LivePageActivity.start(getActivity(), card.getId());
                }
            }

            @Override
            public void onShareClick(int position, BaseCard card) {
                ShareHelper.shareDialogWithPermission(getActivity(), card.getTitle(), card.getDesc(), card.getShare_url(), card.getShare_img());
            }

            @Override
            public void onLikeClick(View view, int position, BaseCard card) {
                // The icon and is_liked flag flip before the request is sent, so the row shows the
                // new state at once; sendLike's reply is only logged.
                if (card.getIs_liked() == 0) {
                    ((ImageView) view).setImageResource(R.drawable.thumbs_up_icon);
                    card.setIs_liked(1);
                    sendLike(card, 1);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.thumbs_up_gray_icon);
                    card.setIs_liked(0);
                    sendLike(card, 0);
                }
            }

            @Override
            public void onVideoPlay(int position) {
                // Each play reports the card at that adapter position to the view endpoint.
                reportCardClick(adapter.getCards().get(position));
            }

            @Override
            public void onItemClick(View view, int position) {

                if (adapter.getCards().get(position).getType() == 4 || adapter.getCards().get(position).getType() != 9)
                    return;

            }

        });

        // Created once per view; the listener is registered only between onResume and onPause.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        fullscreenListener = new JCVideoPlayerKanfa.AutoFullscreenListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Feeds accelerometer readings to the player's auto-fullscreen listener while the fragment
        // is resumed; onPause unregisters it so readings stop in the background.
        sensorManager.registerListener(fullscreenListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(fullscreenListener);
    }


    @Override
    public void onDestroyView() {
        // Requests and delayed runnables that finish after this find refreshLayout null and skip
        // it.
        refreshLayout = null;
        videoList = null;
        super.onDestroyView();
    }

    private void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    @Override
    protected LoadMode getLoadMode() {
        return LoadMode.WHEN_VIEW_CREATED;
    }

    @Override
    protected void onLazyLoad() {
        // With cards already shown, the spinner starts at once and the request waits the
        // platform's medium animation time; an empty list requests at once. Offline, the error
        // view appears only when there is nothing to show.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (adapter.getCardCount() > 0) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                taskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true);
                    }
                }, getResources().getInteger(
                        android.R.integer.config_mediumAnimTime));
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                requestData(true);
            }
        } else {
            if (adapter.getCardCount() <= 0) {
                showError();
            }
        }
    }

    /**
     * Posts chanId, page and pcount. With refresh set, the reply replaces the adapter's cards and
     * focus images; otherwise it is appended. The same params map is signed into the headers and
     * sent as the body, so the two always match.
     */
    private void requestData(final boolean refresh) {
        final Map<String, String> params = new HashMap<>();
        params.put("chanId", "" + getChannelType());
        params.put("page", "" + page);
        params.put("pcount", "" + PAGE_SIZE);
        HttpGsonRequest<ChannelContents> request = new HttpGsonRequest<ChannelContents>(
                Request.Method.POST, ApiUrls.CONTENT_LIST_URL, "") {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<ChannelContents> result) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // The spinner and the loading flag are cleared before the result is looked at, so
                // a later pull or scroll can start a new request whatever the outcome.
                ResultCode rc = ResultCode.handleResultCode(activity, result.code);
                loading = false;
                if (rc == ResultCode.SUCCESS) {
                    Logger.log(String.valueOf(result.data));
                    // Advances on any success code, even when the reply carries no data.
                    page++;
                    ChannelContents channelContents = result.data;
                    if (channelContents != null) {
                        List<BaseCard> cards = channelContents.data;
                        List<FocusImage> images = channelContents.focus;
                        if (refresh) {
                            showContent();
                            // The empty view appears only when the reply has neither cards nor
                            // focus images; focus images alone count as content.
                            boolean noFocusImages = true;
                            if (images != null && !images.isEmpty()) {
                                adapter.setFocusImages(images);
                                noFocusImages = false;
                            }
                            if (cards != null && !cards.isEmpty()) {
                                // 是否有更多
                                if (cards.size() >= PAGE_SIZE) {
                                    adapter.setLoadMoreState(NewsVideoAdapter.LOADING);
                                } else {
                                    adapter.setLoadMoreState(NewsVideoAdapter.LOAD_MORE_OVER);
                                }
                                adapter.setCards(cards);
                            } else {
                                if (noFocusImages) {
                                    showEmpty();
                                }
                            }
                        } else {
                            // A full page keeps the footer in the loading state so the next idle
                            // scroll fetches more. For example, 7 cards set the over state, are
                            // appended, and the list is redrawn so the footer change shows.
                            if (cards != null && cards.size() >= PAGE_SIZE) {
                                adapter.setLoadMoreState(NewsVideoAdapter.LOADING);
                                adapter.addCards(cards);
                            } else {
                                adapter.setLoadMoreState(NewsVideoAdapter.LOAD_MORE_OVER);
                                adapter.addCards(cards);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A success reply with no body shows the empty view on refresh, or ends
                        // paging on load-more.
                        if (refresh) {
                            showEmpty();
                        } else {
                            adapter.setLoadMoreState(NewsVideoAdapter.LOAD_MORE_OVER);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (refresh) {
                    showError();
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                loading = false;
                if (refresh) {
                    showError();
                }
            }
        };
        request.execute();
    }

    @Override
    public void showError() {
        // The error screen only replaces an empty list; with cards shown, a failed refresh leaves
        // them in place.
        if (adapter.getCardCount() <= 0) {
            super.showError();
        }
    }

    @Override
    public void onErrorClick() {
        // Retry starts over from page 1 behind the loading view; offline, only a toast is shown.
        // onEmptyClick follows the same path.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            this.showLoading();
            requestData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onEmptyClick() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            this.showLoading();
            requestData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    private void loadMore() {
        // Sends only when the last reply was a full page (LOADING) and no load-more is already
        // pending.
        int loadMoreState = adapter.getLoadMoreState();
        // 请求接口获取更多
        if (loadMoreState == NewsVideoAdapter.LOADING && !loading) {
            loading = true;
            requestData(false);
        }
    }

    @Override
    public void onDestroy() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        super.onDestroy();
    }

    @Override
    public int getChannelType() {
        // Falls back to the id argument, and to this fragment's hash code when that is missing
        // too.
        return channel != null ? channel.getId() :
                getArguments().getInt(EXTRA_CHANNEL_ID, this.hashCode());
    }

    @Override
    public void onRefresh() {
        // Offline, checkNetworkAvailable stops the spinner that the pull gesture started.
        if (checkNetworkAvailable()) {
            page = 1;
            requestData(true);
        }
    }

    /**
     * Returns the network state at once; when offline, it also posts a toast 200 ms later,
     * together with clearing the spinner and the loading flag.
     */
    private boolean checkNetworkAvailable() {
        boolean available = NetworkUtils.isNetworkAvailable(activity);
        if (!available) {
            taskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastRes(R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    loading = false;
                }
            }, 200);
        }
        return available;
    }


    /**
     * Walks the attached rows from the top and starts the first player that is unclipped and whose
     * row top lies at least half the header height below the list top. With a 259 px header, a row
     * at top 129 qualifies and one at 128 does not. If no row qualifies, every video is released,
     * so scrolling all players out of view stops playback.
     */
    public void autoPlayVisibleVideo(RecyclerView recyclerView) {
        //找到屏幕内可见的item，判断videoview是否可见。
        LinearLayoutManager layoutManager = (LinearLayoutManager) videoList.getLayoutManager();
        layoutManager.findLastVisibleItemPosition();
        int childCount = layoutManager.getChildCount();


        int videoheight = 0;
        Rect rect;
        for (int i = 0; i < childCount; i++) {

            // Rows without a player view are skipped.
            if (recyclerView == null || recyclerView.getChildAt(i) == null || recyclerView.getChildAt(i)
                    .findViewById(R.id.player) == null) {
                continue;
            }

            JCVideoPlayerKanfa player = (JCVideoPlayerKanfa) recyclerView.getChildAt(i).findViewById(R.id.player);
            rect = new Rect();
            player.getLocalVisibleRect(rect);
            videoheight = player.getHeight();
            Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);


            int elementTopHeight = recyclerView.getChildAt(i).getTop();
            // rect.top == 0 together with rect.bottom == height means the player is clipped at
            // neither edge.
            if (rect.top == 0 && rect.bottom == videoheight && elementTopHeight >= titleImageHeight / 2) {
                // Starts the player only from the normal or error state; a player already in another
                // state is left alone, but the loop still stops there.
                if (player.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL
                        || player.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                    player.startButton.performClick();
                }
                return;
            }

        }
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Posts the card's id and cate to the view endpoint and only logs the reply or error; a null
     * card sends nothing.
     */
    private void reportCardClick(BaseCard card) {
        if (card == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(card.getId()));
        params.put("cate", String.valueOf(card.getCate()));
        HttpGsonRequest<ChannelContents> request = new HttpGsonRequest<ChannelContents>(
                Request.Method.POST, ApiUrls.CONTENT_VIEW_URL, "") {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult result) {
                Logger.log("TAG", result.message);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                Logger.log("TAG", error.getMessage());
            }
        };
        request.execute();
    }


    /**
     * Posts the like state for this card; the session id is added only when a user with one is
     * signed in, otherwise the request goes out without it.
     */
    private void sendLike(BaseCard card, int isLike) {
        final Map<String, String> params = new HashMap<>();
        params.put("type", "4");//视频4
        params.put("content_id", card.getId() + "");
        params.put("is_like", isLike + "");//点赞1,取消点赞0
        if (UserManager.getInstance(getActivity()).getUser() != null && UserManager.getInstance(getActivity()).getUser().sessionid != null) {
            params.put("sessionid", UserManager.getInstance(getActivity()).getUser().sessionid);
        }
        HttpGsonRequest<ChannelContents> request = new HttpGsonRequest<ChannelContents>(
                Request.Method.POST, ApiUrls.LIKE_INDEX_URL, "") {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult result) {
                Logger.log("TAG", result.message);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                Logger.log("TAG", error.getMessage());
            }
        };
        request.execute();
    }
}
