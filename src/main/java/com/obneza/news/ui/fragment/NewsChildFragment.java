/*
 * Shows one news channel as a card list with pull-to-refresh and page-by-page loading. A refresh
 * (lazy load, swipe, or a retry from the error or empty view) calls loadContents(true), which
 * replaces the focus images and cards. Reaching the list bottom while idle calls loadMore, which
 * calls loadContents(false) to append the next page. The shared page counter advances only on a
 * successful response, and loadMore runs only while the adapter reports more pages and loadingMore
 * is false. Card clicks send analytics events and then open the card.
 */
package com.obneza.news.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.Channel;
import com.obneza.news.data.modle.ChannelContents;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FocusImage;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.NewsCardAdapter2;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsChildFragment extends BaseChannelFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys written by newInstance: the whole Channel parcelable, plus its id on its own so
     * getChannelType can answer before createView has read the channel back.
     */
    public static final String EXTRA_CHANNEL = "extra_channel";
    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    /**
     * Package-private so NewsMainFragment can start a refresh and scroll to the top; both are set
     * to null in onDestroyView.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private Channel channel;
    /**
     * Next page to request, starting at 1; reset to 1 before swipe and retry refreshes and
     * incremented after every successful response, so after page 1 arrives it holds 2 for the
     * first load-more.
     */
    private int page = 1;

    /**
     * Posts the delayed reload in onLazyLoad and the delayed offline cleanup in
     * isNetworkAvailable.
     */
    private TaskRunner handler = new TaskRunner();

    /**
     * Sent as pcount; a response with at least this many cards marks more pages available, a
     * shorter one marks the end (e.g. 20 cards gives load-more state 1, 13 cards gives state 2).
     */
    public static final int PAGE_SIZE = 20;

    private NewsCardAdapter2 adapter;

    private boolean hasMore = false;
    //是否处于加载更多的状态，如果loadingMore==true,则过滤滑动到底部的事件
    private boolean loadingMore = false;

    @Override
    public int getChannelType() {
        // Uses the parsed channel's id once createView has run; before that it reads the id
        // argument, and if even that is missing it falls back to this instance's hashCode.
        if (channel != null) {
            return channel.getId();
        } else {
            return getArguments().getInt(EXTRA_CHANNEL_ID, hashCode());
        }
    }

    /**
     * The channel must be non-null, because its id is read at once.
     */
    public static NewsChildFragment newInstance(Channel channel) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_ID, channel.getId());
        args.putParcelable(EXTRA_CHANNEL, channel);

        NewsChildFragment fragment = new NewsChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here rather than in createView, so it lives as long as the fragment
        // and keeps its cards across view recreation. It starts out "all loaded", so scrolling to
        // the bottom cannot call loadMore before the first refresh has set the state.
        adapter = new NewsCardAdapter2(activity);
        // 加载更多状态：1 还有更多，2 已全部加载
        adapter.setLoadMoreState(2);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The channel is read back from the arguments each time the view is created, and page is
        // reset so the next load starts from the first page.
        channel = getArguments().getParcelable(EXTRA_CHANNEL);
        page = 1;

        return inflater.inflate(R.layout.fragment_child, container, false);
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_child_swipe_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_test);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Stops the item animator from cross-fading items that are changed in place.
        animator.setSupportsChangeAnimations(false);
        // setupRefresh needs swipeRefreshLayout, which is found just above.
        setupRefresh();
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {//到达顶部
                    }
                    // Checked only once scrolling stops. The first completely visible item must
                    // not be 0, so a list resting at the top never triggers. The last completely
                    // visible item must be the adapter's last index; e.g. with 21 items, a last
                    // visible position of 20 calls loadMore.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0 && layoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1) {//到达底部
                        loadMore();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new NewsCardAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each click sends three analytics events: channel exposure (news, author and
                // channel ids), exposure (news and author ids) and a plain channel counter. It
                // then opens the card; position is used directly as an index into getCards().
                Map<String, String> channelExposure = new HashMap<>();
                channelExposure.put("news_id", "" + adapter.getCards().get(position).getId());
                channelExposure.put("author_Id", "" + adapter.getCards().get(position).getCreate_uid());
                channelExposure.put("channel_id", "" + getChannelType());
                MobclickAgent.onEvent(getActivity(), "news_exposure_channel", channelExposure);
                Map<String, String> exposure = new HashMap<>();
                exposure.put("news_id", "" + adapter.getCards().get(position).getId());
                exposure.put("author_Id", "" + adapter.getCards().get(position).getCreate_uid());
                MobclickAgent.onEvent(getActivity(), "news_exposure", exposure);
                MobclickAgent.onEvent(getActivity(), "news_channel_all");
                CardNavigator.openCardFromFragment(adapter.getCards().get(position), NewsChildFragment.this);
            }
        });
    }

    private void setupRefresh() {
        if (swipeRefreshLayout != null) {
            // Swipe gestures call this fragment's onRefresh.
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    @Override
    public void onDestroyView() {
        // The views are dropped with the view hierarchy, and the loadContents callbacks and
        // NewsMainFragment check swipeRefreshLayout for null before using it.
        swipeRefreshLayout = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    protected LoadMode getLoadMode() {
        return LoadMode.WHEN_VIEW_CREATED;
    }

    @Override
    protected void onLazyLoad() {
        // If online with no cards, loads at once. If online with cards, shows the spinner and
        // reloads after the platform's medium animation time. If offline with cards, the old list
        // stays. If offline with no cards, shows the error view.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (adapter.getCardCount() <= 0) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                loadContents(true);
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadContents(true);
                    }
                }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        } else if (adapter.getCardCount() <= 0) {
            showError();
        }
    }

    private void loadContents(final boolean refresh) {

        // channel is dereferenced here, so it must already have been set by createView.
        Logger.log("========reqContents:" + channel.getId());
        final Map<String, String> params = new HashMap<>();
        // The channel id, current page and page size are posted as form parameters, and getHeaders
        // computes its headers from this same map.
        params.put("chanId", "" + getChannelType());
        params.put("page", "" + page);
        params.put("pcount", "" + PAGE_SIZE);
        HttpGsonRequest<ChannelContents> contentsRequest = new HttpGsonRequest<ChannelContents>(com.android.volley.Request.Method.POST, ApiUrls.CONTENT_LIST_URL, "") {

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> signedParams = RequestSigner.signParams(params);
                Logger.log(signedParams.toString());
                return signedParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<ChannelContents> hr) {
                // Every response stops the spinner and clears loadingMore, so a page that failed
                // can be requested again by scrolling to the bottom once more.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ResultCode resultCode = ResultCode.handleResultCode(activity, hr.code);
                loadingMore = false;
                if (resultCode == ResultCode.SUCCESS) {
                    Logger.log(String.valueOf(hr.data));
                    // page advances on any success code, even when the response body is null.
                    page++;

                    ChannelContents channelContents = hr.data;

                    if (channelContents != null) {
                        List<BaseCard> cards = channelContents.data;
                        List<FocusImage> images = channelContents.focus;

                        // On refresh, focus images and cards each replace the adapter's only if
                        // they are non-empty, and the empty view appears only when both are
                        // missing. The card count sets the load-more state, e.g. 20 cards gives 1
                        // and 5 gives 2; an empty card list leaves the state as it was.
                        if (refresh) {
                            showContent();
                            boolean isEmpty = true;
                            if (images != null && !images.isEmpty()) {
                                isEmpty = false;
                                adapter.setFocusImages(images);
                            }
                            if (cards != null && !cards.isEmpty()) {
                                if (cards.size() >= PAGE_SIZE) {
                                    adapter.setLoadMoreState(1);
                                } else {
                                    adapter.setLoadMoreState(2);
                                }
                                adapter.setCards(cards);
                                isEmpty = false;
                            }
                            if (isEmpty) {//首页的焦点图和列表内容都是空的情况
                                showEmpty();
                            }
                        } else if (cards != null && cards.size() >= PAGE_SIZE) {
                            adapter.setLoadMoreState(1);
                            adapter.appendCards(cards);
                        } else {
                            adapter.setLoadMoreState(2);
                            adapter.appendCards(cards);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no body, a refresh shows the empty view and a load-more just ends
                        // paging.
                        if (refresh) {
                            showEmpty();
                        } else {
                            adapter.setLoadMoreState(2);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (refresh) {
                    showError();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A transport failure gets the same cleanup as a failure code.
                loadingMore = false;
                if (refresh) {
                    showError();
                }
            }
        };

        contentsRequest.execute();
    }

    @Override
    public void showError() {
        // Shows the base error view only when the list is empty, so a failed refresh keeps the
        // cards already on screen.
        if (adapter.getCardCount() <= 0) {
            super.showError();
        }
    }

    @Override
    public void onErrorClick() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Retrying restarts at page 1 behind the loading view; when offline it only shows a
            // toast. onEmptyClick below works the same way.
            page = 1;
            showLoading();
            loadContents(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onEmptyClick() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            showLoading();
            loadContents(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    private void loadMore() {
        // Only one append runs at a time: loadingMore is set here and cleared in both response
        // callbacks.
        if (adapter.getLoadMoreState() == 1 && !loadingMore) {
            loadingMore = true;
            loadContents(false);
        }
    }

    @Override
    public void onDestroy() {
        if (swipeRefreshLayout != null) {
            // Stops any spinner still running when the fragment is destroyed.
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // When offline, isNetworkAvailable has already scheduled the toast and the spinner stop,
        // so nothing is requested; when online, reloads from page 1.
        if (isNetworkAvailable()) {
            page = 1;
            loadContents(true);
        }
    }

    private boolean isNetworkAvailable() {
        // Returns the connectivity state at once; when offline, a runnable 200 ms later shows the
        // toast, stops the spinner and clears loadingMore.
        boolean isConnected = NetworkUtils.isNetworkAvailable(activity);
        if (!isConnected) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastRes(R.string.network_error);

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadingMore = false;
                }
            }, 200L);
        }
        return isConnected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeVr here and pauseVr in onPause are called only below API level N, in step with the
        // fragment's resume and pause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            adapter.resumeVr();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            adapter.pauseVr();
        }
    }
}
