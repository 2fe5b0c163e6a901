/*
 * Lists the user's own comments in a pull-to-refresh ListView, with page-by-page loading and a
 * delete mode. loadComments posts a signed page request. Its result either replaces the adapter's
 * items (initial load, refresh, retry) or is appended to them (scrolling to the bottom), and the
 * page counter advances after each successful reply. Deletes go through CommentManager, and their
 * outcome comes back as a DelCommentEvent handled in onEvent while the fragment is registered with
 * EventHub. The adapter's loading and has-more flags gate loadMore so that only one extra page is
 * in flight at a time.
 */
package com.obneza.news.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.personal.MyComment;
import com.obneza.news.event.DelCommentEvent;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.MyCommentAdapter;
import com.obneza.news.ui.view.StateLayout;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * This value is sent as pcount. A returned page with at least this many items marks the
     * adapter as having more: 20 items means more may follow, 13 means paging ends.
     */
    public static final int pageSize = 20;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    private MyCommentAdapter commentAdapter;
    /**
     * The next page to request, 1-based. Refresh and retry reset it to 1, and every successful
     * response advances it, including an empty one.
     */
    private int page = 1;
    private TaskRunner handler = new TaskRunner();
    /**
     * toggleDeleteMode keeps this in step with the adapter's edit mode. Item clicks open the
     * delete prompt only while it is true.
     */
    private boolean deleteMode = false;

    @Override
    protected StateLayout.EmptyView createStateView() {
        // Builds the empty-state view from the empty-comment layout and registers this fragment as
        // its click listener.
        StateLayout.EmptyView emptyView = new StateLayout.EmptyView(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.vw_empty_comment, null);
        emptyView.setContentView(view);
        emptyView.setClickListener(this);
        return emptyView;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framment_refresh_list, container, false);
        // This registration is paired with the unregister in onDestroyView, and it is what lets
        // onEvent receive DelCommentEvent posts.
        EventHub.register(this);
        return view;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_child_layout);
        listView = (ListView) rootView.findViewById(R.id.child_list_comment);
        setupRefreshLayout();

        commentAdapter = new MyCommentAdapter(activity);
        listView.setAdapter(commentAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // The first load shows the loading state and passes true. Its result therefore replaces
        // the list, and an empty or failed result switches to the empty or error state.
        showLoading();
        loadComments(true);
    }

    private void setupRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light, android.R.color.holo_green_light);

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 only when the network is up. When offline,
        // checkNetwork stops the spinner instead.
        if (checkNetwork()) {
            page = 1;
            loadComments(true);
        }
    }

    /**
     * Shared loader. With isShowLoading true it does a full reload whose items replace the list;
     * with false it does a load-more whose items are appended. The request body and the signed
     * headers are both built from the same params map, so the map must not change after the
     * request is created.
     */
    private void loadComments(final boolean isShowLoading) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pcount", pageSize + "");
        params.put("type", "2");
        HttpGsonRequest<List<MyComment>> request = new HttpGsonRequest<List<MyComment>>(
                Request.Method.POST, ApiUrls.USER_UNREAD_COUNT_URL, "comment") {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = RequestSigner.signParams(params);
                Logger.log(headerMap.toString());
                return headerMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<List<MyComment>> result) {
                // The spinner and the loading flag are cleared before the result code is checked,
                // so they reset on every response. A non-success code leaves the list and page
                // untouched.
                refreshLayout.setRefreshing(false);
                ResultCode resultCode = ResultCode.handleResultCode(activity, result.code);
                commentAdapter.setLoading(false);
                if (resultCode == ResultCode.SUCCESS) {
                    page++;
                    List<MyComment> list = result.data;
                    if (!list.isEmpty()) {
                        // A full page (size of 20 or more) means more may follow; a shorter page
                        // ends paging.
                        commentAdapter.setHasMore(list.size() >= pageSize);
                        if (isShowLoading) {
                            showContent();
                            commentAdapter.setItems(list);
                        } else {
                            commentAdapter.addItems(list);
                        }
                    } else {
                        // An empty first page shows the empty state. An empty load-more page only
                        // turns off has-more and redraws the list so the adapter reflects it.
                        if (isShowLoading) {
                            showEmpty();
                        } else {
                            commentAdapter.setHasMore(false);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // A failure switches to the error state only on a full reload. A failed load-more
                // keeps the current rows and just clears the loading flag, so a later scroll can
                // try again.
                refreshLayout.setRefreshing(false);
                commentAdapter.setLoading(false);
                if (isShowLoading) {
                    showError();
                }
            }
        };
        request.execute();
    }

    /**
     * Returns false when offline. In that case it also schedules, 200 ms later through the
     * TaskRunner, the network-error toast and the reset of the spinner and the loading flag.
     */
    private boolean checkNetwork() {
        boolean networkOk = NetworkUtils.isNetworkAvailable(activity);
        if (!networkOk) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastRes(R.string.network_error);
                    refreshLayout.setRefreshing(false);
                    commentAdapter.setLoading(false);
                }
            }, 200);
        }
        return networkOk;
    }

    @Override
    public void showError() {
        // The error state replaces the list only when the list has no rows, so a failed refresh
        // over already loaded comments keeps them on screen.
        if (commentAdapter.size() <= 0) {
            super.showError();
        }
    }

    @Override
    public void onEmptyClick() {
        // Tapping the empty state retries from page 1 with the loading state shown, or only shows
        // a toast when offline.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            showLoading();
            loadComments(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onErrorClick() {
        // Performs the same retry from page 1 as onEmptyClick.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            page = 1;
            showLoading();
            loadComments(true);
        } else {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and unregisters from EventHub before the base class tears the view
        // down.
        refreshLayout.setRefreshing(false);
        EventHub.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires when scrolling stops with the last adapter position visible, for example
        // last visible 19 ≥ 20 − 1. Because top must be above 0, a list that fits entirely on
        // screen never pages by scrolling.
        if (scrollState == SCROLL_STATE_IDLE) {
            int top = view.getFirstVisiblePosition();
            if (top > 0 && (view.getLastVisiblePosition() >= commentAdapter.getCount() - 1)) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Clicks do nothing outside delete mode. In delete mode a confirm dialog appears first,
        // the comment's id is read from the adapter only when OK is tapped, and the outcome
        // arrives later through onEvent.
        if (deleteMode) {
            new MaterialDialog.Builder(activity).title(R.string.toast_title)
                    .content("确定要删除评论吗？")
                    .cancelable(true).positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            CommentManager.getInstance().deleteComment(commentAdapter.getItems().get(position).id);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void loadMore() {
        // The adapter's loading flag is set before the request and cleared in both response
        // callbacks, so repeated scroll stops cannot start a second page request.
        if (commentAdapter.hasMore() && !commentAdapter.isLoadingMore()) {
            commentAdapter.setLoading(true);
            loadComments(false);
        }
    }

    public void toggleDeleteMode() {
        // Has no effect while the list is empty. Otherwise it flips deleteMode and the adapter's
        // edit mode together.
        if (commentAdapter.size() > 0) {
            if (deleteMode) {
                commentAdapter.setEditMode(false);
                deleteMode = false;
            } else {
                commentAdapter.setEditMode(true);
                deleteMode = true;
            }
        }
    }

    /**
     * Only events with code 0 are acted on. The server result code then decides between removing
     * the row matching event.cid with a success toast, or showing a failure toast. Removing the
     * last row switches to the empty state.
     */
    public void onEvent(DelCommentEvent event) {
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(activity, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                commentAdapter.removeComment(event.cid);
                showToast("删除评论成功");
                if (commentAdapter.size() <= 0) {
                    showEmpty();
                }
            } else {
                showToast("删除评论失败");
            }
        }
    }
}
