/*
 * Shows one VR channel's content list under a header image scaled to the screen width, fetches
 * pages of cards with signed POST requests, and opens the VR player when a card is tapped. A fetch
 * starts from the lazy-load hook, pull-to-refresh, the error and empty views, or scrolling to the
 * bottom, and each goes through loadData, where reset true replaces the list and false appends to
 * it. The page field, the loading flag and the adapter's load state are shared by these paths:
 * page grows only after a successful response, and loading blocks a second append while one is
 * running. Like toggles update the card locally and report to the server without waiting for the
 * reply.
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
import com.obneza.news.ui.adapter.HomeNewsAdapter;
import com.obneza.news.ui.vrplayer.VrPlayerActivity;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.ShareHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VrChildFragment extends BaseChannelFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Expected number of cards per page; a response with fewer cards than this is taken as the
     * last page.
     */
    public static final int PAGE_SIZE = 20;
    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    public static final String EXTRA_CHANNEL = "extra_channel";

    SwipeRefreshLayout refreshLayout;
    RecyclerView videoList;
    private ImageView titleImage;
    private HomeNewsAdapter adapter;
    private TaskRunner handler = new TaskRunner();
    private int page = 1;
    private boolean loading = false;
    private Channel channel;

    /**
     * Stores both the channel id and the whole parcelable channel, so getChannelType can fall back
     * to the id if the channel cannot be read.
     */
    public static VrChildFragment newInstance(Channel channel) {

        Bundle args = new Bundle();
        args.putInt(EXTRA_CHANNEL_ID, channel.getId());
        args.putParcelable(EXTRA_CHANNEL, channel);

        VrChildFragment fragment = new VrChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before any view exists, so it outlives view recreation and
        // onLazyLoad can check whether cards are already held. It starts in the no-more state so
        // the scroll listener requests no extra page before the first load has set the state.
        adapter = new HomeNewsAdapter(activity);
        adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_NO_MORE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        channel = getArguments().getParcelable(EXTRA_CHANNEL);
        // Each new view starts again from the first page.
        page = 1;
        return inflater.inflate(R.layout.fragment_vr_child, container, false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void initViews() {
        int windowWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        titleImage = (ImageView) rootView.findViewById(R.id.iv_title);
        // The header keeps a 1500:360 aspect ratio; on a 1080-pixel-wide screen this is
        // 360*1080/1500 = 259 after integer division. The same height becomes the adapter's top
        // padding so the first card starts below the header, and the refresh spinner stops 100
        // pixels below it (359 in that example).
        int titleImageHeight = 360 * windowWidth / 1500;
        ViewGroup.LayoutParams layoutParams = titleImage.getLayoutParams();
        layoutParams.width = windowWidth;
        layoutParams.height = titleImageHeight;
        titleImage.setLayoutParams(layoutParams);
        adapter.setTopPadding(titleImageHeight);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        videoList = (RecyclerView) rootView.findViewById(R.id.list_video);
        refreshLayout.setProgressViewEndTarget(false, titleImageHeight + 100);
        initRefreshLayout();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only once scrolling stops. The first fully visible item must be past
                // position 0, so a list short enough to fit on screen does not page on its own,
                // and the last fully visible position must reach the final adapter item; with 21
                // items, position 20 fully shown triggers loadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItem > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() >= (adapter.getItemCount() - 1)) {
                        loadMore();
                    }
                }
            }
        });
        adapter.setListener(new HomeNewsAdapter.OnCardActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                VrPlayerActivity.start(activity, adapter.getCards().get(position).getId());
            }

            @Override
            public void onLikeClick(View view, int position, BaseCard data) {
                // The icon and the card's flag change before the request is sent, so the UI flips
                // at once and is not rolled back if the request fails.
                if (data.getIs_liked() == 0) {
                    ((ImageView) view).setImageResource(R.drawable.thumbs_up_icon);
                    data.setIs_liked(1);
                    sendLikeState(data, 1);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.thumbs_up_gray_icon);
                    data.setIs_liked(0);
                    sendLikeState(data, 0);
                }
            }

            @Override
            public void onCommentClick(int position, BaseCard data) {
                VrPlayerActivity.start(activity, adapter.getCards().get(position - 1).getId());
            }

            @Override
            public void onShareClick(int position, BaseCard data) {
                ShareHelper.shareDialogWithPermission(getActivity(), data.getTitle(), data.getDesc(), data.getShare_url(), data.getShare_img());
            }
        });
    }

    private void sendLikeState(BaseCard data, int isLike) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "11");
        params.put("content_id", String.valueOf(data.getId()));
        params.put("is_like", String.valueOf(isLike));
        // The session id is added only when a user with a session exists; otherwise the like is
        // sent without it.
        if (UserManager.getInstance(getActivity()).getUser() != null && UserManager.getInstance(getActivity()).getUser().sessionid != null) {
            params.put("sessionid", UserManager.getInstance(getActivity()).getUser().sessionid);
        }
        new HttpGsonRequest<ChannelContents>(Request.Method.POST, ApiUrls.LIKE_INDEX_URL, "") {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are computed from the same params map that getParams returns, so both
                // carry the same values.
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected void onResponse(HttpResult response) {
                Logger.log("TAG", response.message);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                Logger.log("TAG", error.getMessage());
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that responses and delayed tasks arriving after the view is gone see null and
        // skip the refresh widget.
        refreshLayout = null;
        videoList = null;
        super.onDestroyView();
    }

    private void initRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_green_light);
        }
    }

    @Override
    protected LoadMode getLoadMode() {
        return LoadMode.WHEN_VIEW_CREATED;
    }

    @Override
    protected void onLazyLoad() {
        // With cards already shown, the spinner appears at once but the fetch waits for the system
        // medium animation duration; with no cards the fetch starts immediately. Without network
        // the error view is shown only when there is nothing to display.
        boolean hasNet = NetworkUtils.isNetworkAvailable(activity);

        if (hasNet) {
            if (adapter.getCardCount() <= 0) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                loadData(true);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(true);
                    }
                }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        } else {
            if (adapter.getCardCount() <= 0) {
                showError();
            }
        }
    }

    /**
     * reset true replaces the focus images and cards and drives the empty and error views; reset
     * false appends a page and only updates the load state. The caller sets page beforehand: 1 for
     * a reset, the last stored value for an append.
     */
    private void loadData(final boolean reset) {
        Map<String, String> params = new HashMap<>();
        params.put("chanId", getChannelType() + "");
        params.put("page", page + "");
        params.put("pcount", String.valueOf(PAGE_SIZE));
        new HttpGsonRequest<ChannelContents>(Request.Method.POST, ApiUrls.CONTENT_LIST_URL, "") {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected void onResponse(HttpResult<ChannelContents> response) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                ResultCode resultCode = ResultCode.handleResultCode(activity, response.code);
                // Cleared on every response, whatever the result code, so a later scroll can
                // request the next page.
                loading = false;
                if (resultCode == ResultCode.SUCCESS) {
                    Logger.log(String.valueOf(response.data));
                    // Advanced only on success, so a failed append retries the same page next
                    // time.
                    page++;
                    ChannelContents contents = response.data;
                    if (contents != null) {
                        List<BaseCard> cards = contents.data;
                        List<FocusImage> focusImages = contents.focus;
                        if (reset) {
                            showContent();
                            // The empty view is shown only when both the focus images and the
                            // cards are missing; focus images alone still count as content.
                            boolean empty = false;
                            if (focusImages == null || focusImages.isEmpty()) {
                                empty = true;
                            } else {
                                adapter.setFocusImages(focusImages);
                            }
                            if (cards != null && !cards.isEmpty()) {
                                // A full page of 20 means another may follow, so the adapter stays
                                // in the loading state; a page of, say, 12 marks the end.
                                if (cards.size() >= PAGE_SIZE) {
                                    adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_LOADING);
                                } else {
                                    adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_NO_MORE);
                                }
                                adapter.replaceCards(cards);
                            } else if (empty) {
                                showEmpty();
                            }
                        } else {
                            // An append with fewer than 20 cards, or none, ends paging; the extra
                            // notify refreshes the footer for the changed load state.
                            if (cards != null && cards.size() >= PAGE_SIZE) {
                                adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_LOADING);
                                adapter.addCards(cards);
                            } else {
                                adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_NO_MORE);
                                adapter.addCards(cards);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (reset) {
                            showEmpty();
                        } else {
                            adapter.setLoadState(HomeNewsAdapter.LOAD_STATE_NO_MORE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (reset) {
                    // A non-success code on an append leaves the list as it is; only a reset may
                    // show the error view.
                    showError();
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;
                if (reset) {
                    showError();
                }
            }
        }.execute();
    }

    @Override
    public void showError() {
        // The base error view appears only when no cards are held, so a failed refresh keeps the
        // existing list on screen.
        if (adapter.getCardCount() <= 0) {
            super.showError();
        }
    }

    @Override
    public void onErrorClick() {
        boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
        if (hasNet) {
            page = 1;
            showLoading();
            loadData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onEmptyClick() {
        boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
        if (hasNet) {
            page = 1;
            showLoading();
            loadData(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    private void loadMore() {
        // load state 1 means more pages can be loaded
        if (adapter.getLoadState() == HomeNewsAdapter.LOAD_STATE_LOADING && !loading) {
            // Set before the request so repeated idle scroll events start only one append.
            loading = true;
            loadData(false);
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
    public void onRefresh() {
        if (checkNetworkBeforeRefresh()) {
            page = 1;
            loadData(true);
        }
    }

    private boolean checkNetworkBeforeRefresh() {
        boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
        // Without network, the toast and the reset of the spinner and loading flag are posted 200
        // ms later rather than run at once.
        if (!hasNet) {
            handler.postDelayed(new Runnable() {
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
        return hasNet;
    }

    @Override
    public int getChannelType() {
        // Uses the parcelled channel when present, otherwise the id stored in the arguments, with
        // this fragment's hash code as the last default.
        return channel != null ? channel.getId() : getArguments().getInt(EXTRA_CHANNEL_ID, hashCode());
    }

}
