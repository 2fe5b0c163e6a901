/*
 * Lists the user's collected cards for one channel type, fetched page by page with a signed POST
 * and shown in a RecyclerView with pull-to-refresh. BaseFragment arms the lazy load in onCreate
 * and calls onLazyLoad once the fragment is visible; that path, refresh, and the error and empty
 * clicks request a page with updateView true, while scrolling to the last item calls loadMore with
 * updateView false. The shared page counter advances on each successful response, and the loading
 * flag keeps load-more requests from overlapping. Un-collecting goes through CollectManager, and
 * its outcome returns as a DelCollectEvent through EventHub, which this class subscribes to from
 * onCreate until onDestroy.
 */
package com.obneza.news.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.news.FavCard;
import com.obneza.news.event.DelCollectEvent;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.CollectManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.NewsCardAdapter;
import com.obneza.news.ui.view.StateLayout;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Fragment class for Collections so that the user can collect cards and get
 * them back @ Collections
 */
public class CollectFragment extends BaseChannelFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key holding the channel type, copied into channelType in createView.
     */
    public static final String EXTRA_CHANNEL_TYPE = "extra_channel_type";
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    private NewsCardAdapter newsAdapter;
    private int channelType;
    private TaskRunner handler = new TaskRunner();
    /**
     * Next page to request: reset to 1 in createView, onErrorClick, onEmptyClick and onRefresh,
     * and incremented after each successful response, so after the first page succeeds the next
     * loadMore asks for page 2.
     */
    private int page = 1;
    /**
     * Sent as pcount and also used to decide whether more pages exist: a response of 20 cards
     * keeps load-more on, while fewer turn it off.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Tracks the adapter edit mode as set through toggleSelectAll.
     */
    private boolean allSelected = false;

    /**
     * Set only by loadMore and cleared by any response, error or failed network check, so only one
     * load-more request runs at a time.
     */
    private boolean loading = false;

    @Override
    public int getChannelType() {
        return channelType;
    }

    public static CollectFragment newInstance(int channelType) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_CHANNEL_TYPE, channelType);
        CollectFragment fragment = new CollectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected StateLayout.EmptyView createStateView() {
        // BaseFragment uses this builder instead of its default one; registering this fragment as
        // click listener routes taps on the error and empty views to onErrorClick and
        // onEmptyClick.
        StateLayout.EmptyView builder = new StateLayout.EmptyView(activity);
        builder.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.vw_empty_collect, null));
        builder.setClickListener(this);
        return builder;
    }

    /**
     * Initialises the adapter and registers for events
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, after onAttach has set activity, so the same adapter and its cards
        // outlive any destruction of the view.
        newsAdapter = new NewsCardAdapter(activity);

        // initially the adapter contains no data so load more should be hidden (2 = hide)
        newsAdapter.setLoadMoreState(2);
        // Subscribes onEvent(DelCollectEvent) to EventHub; the matching unregister happens in
        // onDestroy.
        EventHub.register(this);
    }

    /**
     * Inflates the view
     * NOTE : onCreate Always happens before onCreateView
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // channelType is read here because getChannelType, used when building request parameters,
        // returns this field.
        this.channelType = getArguments().getInt(EXTRA_CHANNEL_TYPE);
        this.page = 1;

        // Not attached to the container; BaseFragment detaches it from any parent and wraps it in
        // the state layout.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_child, container, false);

    }

    @Override
    public void initViews() {

        // rootView was set by BaseFragment.onCreateView before onViewCreated calls initViews, so
        // these lookups find the inflated layout.
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_child_swipe_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_test);

        // setup swipe refresh related listeners
        setupSwipeRefresh();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(newsAdapter);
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
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    }

                    // load the next page once the last item is fully visible
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0
                            && layoutManager.findLastCompletelyVisibleItemPosition() >= newsAdapter.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });

        newsAdapter.setOnItemClickListener(new NewsCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // In edit mode a tap asks for confirmation and then asks CollectManager to
                // un-collect; the result arrives later as a DelCollectEvent. Outside edit mode the
                // card is opened.
                if (newsAdapter.isEditMode()) {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.toast_title)
                            .content("确定要取消收藏吗？")
                            .cancelable(true)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The position captured at tap time is used to look up the
                                    // card when the dialog is confirmed.
                                    CollectManager.getInstance().delCollect(activity, newsAdapter.getCards().get(position).getId());
                                }

                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    materialDialog.dismiss();
                                }
                            }).show();
                } else {
                    CardNavigator.openFavCardFromFragment(newsAdapter.getCards().get(position), CollectFragment.this);
                }
            }
        });
    }

    private void setupSwipeRefresh() {
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the views lets late network callbacks skip them, since every use of swipeLayout
        // is guarded by a null check.
        swipeLayout = null;
        recyclerView = null;
        super.onDestroyView();
    }


    /**
     * The lazy load is armed as soon as the Fragment is created.
     */
    @Override
    protected LoadMode getLoadMode() {
        // Arming only in onCreate makes the lazy load run once per fragment instance instead of
        // again each time the view is recreated.
        return LoadMode.WHEN_CREATED;
    }

    @Override
    protected void onLazyLoad() {
        // With a network, an empty list loads at once, while a list that already has cards reloads
        // after the medium animation duration; without one, the error state is shown only when
        // there are no cards.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (newsAdapter.getCardCount() <= 0) {
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }
                loadData(true);
            } else {
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(true);
                    }
                }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        } else {
            if (newsAdapter.getCardCount() <= 0) {
                showError();
            }
        }
    }

    /**
     * Requests a page of collected cards; updateView is true for the first page, false when loading more
     */
    private void loadData(final boolean updateView) {
        // The same map supplies both the POST body and the signed headers, so both always describe
        // the same type, page and pcount values.
        final Map<String, String> params = new HashMap<>();
        params.put("type", getChannelType() + "");
        params.put("page", page + "");
        params.put("pcount", PAGE_SIZE + "");
        HttpGsonRequest<List<FavCard>> request = new HttpGsonRequest<List<FavCard>>(
                Request.Method.POST, ApiUrls.FAV_LIST_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<List<FavCard>> result) {
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                // loading is cleared before the result is checked, so even a failed response lets
                // the next loadMore run.
                ResultCode resultCode = ResultCode.handleResultCode(activity, result.code);
                loading = false;
                if (resultCode == ResultCode.SUCCESS) {
                    Logger.log(String.valueOf(result.data));
                    // The page advances on any successful code, even when the returned list is
                    // null or empty.
                    page++;
                    List<FavCard> newsCards = result.data;

                    if (newsCards != null) {
                        if (updateView) {
                            showContent();
                            if (!newsCards.isEmpty()) {
                                // With a first page of 20 cards the load-more footer is shown;
                                // with 7 cards it is hidden.
                                if (newsCards.size() >= PAGE_SIZE) {
                                    // 1 = show, since there are more elements to load
                                    newsAdapter.setLoadMoreState(1);
                                } else {
                                    // 2 = hide, since there are no more elements to load
                                    newsAdapter.setLoadMoreState(2);
                                }

                                // The first page replaces any cards already in the adapter.
                                newsAdapter.setCards(newsCards);
                            } else {
                                // since returned list is empty..
                                showEmpty();
                            }
                        } else {
                            // loading more
                            if (newsCards.size() >= PAGE_SIZE) {
                                newsAdapter.setLoadMoreState(1);
                                newsAdapter.addCards(newsCards);
                            } else {
                                newsAdapter.setLoadMoreState(2);
                                newsAdapter.addCards(newsCards);
                                newsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // no cards returned
                        if (updateView) {
                            showEmpty();
                        } else {
                            newsAdapter.setLoadMoreState(2);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (updateView) {
                    // A failed code only changes the screen for first-page loads; a failed
                    // load-more leaves the list as it is.
                    showError();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                loading = false;
                if (updateView) {
                    showError();
                }
            }
        };

        request.execute();
    }

    @Override
    public void showError() {
        // The error state is shown only when there are no cards, and this holds for every caller,
        // including onLazyLoad and the network callbacks.
        if (newsAdapter.getCardCount() <= 0) {
            super.showError();
        }
        // else -> some data is already present so no need to show Error state
    }

    @Override
    public void onErrorClick() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Retrying starts again from page 1 and shows the loading state until the response
            // arrives.
            page = 1;
            showLoading();
            loadData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onEmptyClick() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            showLoading();
            loadData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }


    private void loadMore() {
        // Runs only while the footer is in the "more" state and no request is in flight; a second
        // idle scroll at the bottom finds loading true and does nothing.
        if (newsAdapter.getLoadMoreState() == 1 && !loading) {
            loading = true;
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Without a network, checkNetwork schedules the toast and stops the spinner after 200 ms
        // instead of sending a request.
        if (checkNetwork()) {
            page = 1;
            loadData(true);
        }
    }

    private boolean checkNetwork() {
        boolean networkOk = NetworkUtils.isNetworkAvailable(activity);
        if (!networkOk) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastRes(R.string.network_error);
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    // Also clears loading, so a load-more can be tried again once the network
                    // returns.
                    loading = false;
                }
            }, 200L);
        }

        return networkOk;
    }

    public void toggleSelectAll() {
        // Does nothing when there are no cards; otherwise it flips the adapter edit mode and keeps
        // allSelected in step.
        if (newsAdapter.getCardCount() > 0) {
            if (allSelected) {
                newsAdapter.setEditMode(false);
                allSelected = false;
            } else {
                newsAdapter.setEditMode(true);
                allSelected = true;
            }
        }
    }

    public int getSelectionState() {
        // Returns 0 when there are no cards, 1 in edit mode and 2 otherwise.
        if (newsAdapter.getCardCount() <= 0) {
            return 0;
        } else if (newsAdapter.isEditMode()) {
            return 1;
        } else {
            return 2;
        }
    }

    public void onEvent(DelCollectEvent event) {
        // A code of 0 means the request completed, and the server result code is then checked; on
        // success the card is removed by id and the empty state replaces the list once the last
        // card is gone.
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(activity, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                newsAdapter.removeCard(event.id);
                showToast("已取消收藏");
                if (newsAdapter.getCardCount() <= 0) {
                    showEmpty();
                }
            }
        } else {
            showToast("取消收藏失败");
        }

    }
}
