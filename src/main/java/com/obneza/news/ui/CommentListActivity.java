/*
 * Lists all comments for one cateId in pages of PAGE_SIZE, with pull-to-refresh and a next-page
 * load when the list is scrolled to its last row. Each load is a signed POST with the form
 * parameters cid, page and pcount. The page counter moves forward only after a successful
 * response, and hasMore is set from whether a full page came back. Writing a comment, or tapping
 * one to reply, first requires login unless tourists may comment. The outcome arrives as a
 * SendCommentListEvent through EventHub, and with comment type 2 a success reloads from page 1.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.CommentResult;
import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.comment.CommentList;
import com.obneza.news.event.SendCommentListEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.CommentAdapter;
import com.obneza.news.ui.view.CommentDialog;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部评论
 */
public class CommentListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String EXTRA_CATE_ID = "ext_cate_id";
    public static final String EXTRA_COMMENT_TOTAL = "ext_comment_total";
    public static final String EXTRA_COMMENT_TO_TOURIST = "ext_comment_to_tourist";
    public static final String EXTRA_COMMENT_TYPE = "ext_comment_type";

    /**
     * Used both as the pcount sent to the server and as the threshold for hasMore: a page of 8
     * means more may follow, fewer means the end.
     */
    public static final int PAGE_SIZE = 8;

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    RelativeLayout emptyView;
    LinearLayout sendCommentLayout;
    private CommentAdapter adapter;
    /**
     * Used only to delay the no-network feedback in checkNetwork.
     */
    private TaskRunner handler = new TaskRunner();
    private long cateId;
    private long commentTotal;
    /**
     * When true, writing a comment and replying skip the login check.
     */
    private boolean commentToTourist;
    /**
     * Only value 2 makes a successful comment reload the list; 2 is also the default.
     */
    private int commentType;

    private String commentText;
    private CommentDialog commentDialog;

    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and on error retry, and goes
     * up by one after each successful page.
     */
    private int page = 1;

    public static void start(Context context, long cateId) {
        // Defaults are a total of 0, no tourist comments and type 2, the same values readExtras
        // falls back to.
        start(context, cateId, 0, false, 2);

    }

    public static void start(Context context, long cateId, long commentTotal,
            boolean commentToTourist, int commentType) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CATE_ID, cateId);
        extras.putLong(EXTRA_COMMENT_TOTAL, commentTotal);
        extras.putBoolean(EXTRA_COMMENT_TO_TOURIST, commentToTourist);
        extras.putInt(EXTRA_COMMENT_TYPE, commentType);
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_child_layout);
        listView = (ListView) findViewById(R.id.list_comment);
        emptyView = (RelativeLayout) findViewById(R.id.ll_empty);
        sendCommentLayout = (LinearLayout) findViewById(R.id.ll_send_comment_layout);
        setupRefresh();
        // Extras must be read before loadComments below, because the request sends cateId.
        readExtras();
        initTitle();
        // The loading page stays up until the first response replaces it with content, empty or
        // error.
        showLoadingView();
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        sendCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Logged-out users go through login first, and the comment dialog opens only if
                // login succeeds.
                if (commentToTourist ||
                        UserManager.getInstance(CommentListActivity.this).isLoggedIn()) {
                    showCommentDialog();
                } else {
                    LoginActivity.start(CommentListActivity.this, new LoginDialog.LoginStatusListener() {
                        @Override public void onLoginSuccess(Context context) {
                            showCommentDialog();
                        }

                        @Override public void onLoginFailed() {

                        }
                    });
                }
            }
        });
        // The first load asks for page 1. From here until onDestroy unregisters,
        // SendCommentListEvent is delivered to onEvent.
        loadComments(true);
        EventHub.register(this);
    }

    @Override
    public void onRefresh() {
        // Without a network, page keeps its value and checkNetwork clears the spinner.
        if (checkNetwork()) {
            page = 1;
            loadComments(true);
        }
    }

    @Override
    public void showErrorView() {
        // The error page replaces the list only when nothing is loaded yet, so a failed refresh or
        // next page leaves the shown comments in place.
        if (adapter.size() <= 0) {
            super.showErrorView();
        }
    }

    @Override public void onErrorClick() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            page = 1;
            showLoadingView();
            loadComments(true);
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void showEmptyView() {
        // Uses this screen's own empty view instead of the StateLayout's. The list is made
        // INVISIBLE, so it still keeps its space.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContentView() {
        // The screen's own empty view is hidden before the state layout shows the content.
        emptyView.setVisibility(View.GONE);
        super.showContentView();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // getExtras is assumed non-null here; both start overloads always set extras.
        cateId = extras.getLong(EXTRA_CATE_ID);
        commentTotal = extras.getLong(EXTRA_COMMENT_TOTAL, 0);
        commentToTourist = extras.getBoolean(EXTRA_COMMENT_TO_TOURIST, false);
        commentType = extras.getInt(EXTRA_COMMENT_TYPE, 2);

    }

    private void initTitle() {
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("评论");
        setTitleDivider(R.color.divider_color);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light,
                android.R.color.holo_green_light);
    }

    private void showCommentDialog() {
        CommentDialog commentDialog = CommentDialog.newInstance(this);
        // A new dialog is built on every call. This local variable shadows the commentDialog
        // field, which only showReplyDialog reuses.
        commentDialog.showForComment(cateId, -1L, true);
        commentDialog.show();
    }

    private void loadComments(boolean isRefresh) {
        fetchComments(isRefresh, false, PAGE_SIZE);
    }

    /**
     * reset replaces the list and decides between the empty and error pages. isShortComment always
     * asks for page 1 and leaves the counter alone, and loadComments always passes false for it.
     */
    private void fetchComments(final boolean reset, final boolean isShortComment,
            long pageSize) {

        // The same map feeds both the signature headers and the form body, so the two always
        // describe the same parameters.
        final Map<String, String> params = new HashMap<>();
        params.put("cid", cateId + "");
        if (isShortComment) {
            params.put("page", "1");
        } else {
            params.put("page", page + "");
        }
        params.put("pcount", pageSize+"");
        HttpGsonRequest<CommentList> request = new HttpGsonRequest<CommentList>(Request.Method.POST, ApiUrls.COMMENT_LIST_URL, "") {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = RequestSigner.signParams(params);
                Logger.log(headerMap.toString());
                return headerMap;
            }

            @Override protected Map<String, String> getParams() {
                return params;
            }

            @Override protected void onResponse(HttpResult<CommentList> result) {
                refreshLayout.setRefreshing(false);
                ResultCode resultCode = ResultCode.handleResultCode(CommentListActivity.this, result.code);
                adapter.setLoading(false);
                if (resultCode == ResultCode.SUCCESS) {
                    if (!isShortComment) {
                        // Example: the first load asks for page 1 and page becomes 2; the next
                        // loadMore then asks for page 2.
                        page = page+1;
                    }
                    CommentList commentList = result.data;
                    List<Comment> comments = commentList.data;
                    adapter.setThreadId(commentList.total);
                    if (!comments.isEmpty()) {
                        // Example: 8 returned comments set hasMore to true, while 5 set it to
                        // false, and scrolling then stops fetching.
                        adapter.setHasMore(comments.size() >= PAGE_SIZE);
                        if (reset) {
                            showContentView();
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setItems(comments);
                            // Jumps back to the top after the list has been replaced.
                            listView.setSelection(0);
                        } else {
                            adapter.addItems(comments);
                        }
                    } else {
                        if (reset) {
                            showContentView();
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        } else {
                            // An empty further page ends paging.
                            adapter.setHasMore(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (reset) {
                    // A refused first load or refresh shows the error page, as a failed request does.
                    showErrorView();
                }
            }


            @Override protected void onErrorResponse(Exception e) {
                // The spinner and the loading flag are cleared on every outcome, so a later
                // refresh or loadMore can start again.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
                if (reset) {
                    showErrorView();
                }
            }
        };
        request.execute();
    }

    private boolean checkNetwork() {
        final boolean connected = NetworkUtils.isNetworkAvailable(this);
        if (!connected) {
            // The caller skips loading when offline, so this delayed task is what clears the
            // refresh spinner and the loading flag.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.network_error);
                    refreshLayout.setRefreshing(false);
                    adapter.setLoading(false);
                }
            }, 200L);
        }
        return connected;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Fires only after the user has scrolled past the first row and the last adapter row
            // is visible; with 8 rows, a last visible position of 7 triggers it.
            if (view.getFirstVisiblePosition() > 0 &&
                    view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
        // Tapping a comment opens a reply to it, behind the same login gate as writing a new
        // comment.
        final Comment comment = adapter.getItem(itemPosition);
        if (comment != null) {
            if (commentToTourist || UserManager.getInstance(this).isLoggedIn()) {
                showReplyDialog(comment);
            } else {
                LoginActivity.start(this, new LoginDialog.LoginStatusListener() {
                    @Override public void onLoginSuccess(Context context) {
                        showReplyDialog(comment);
                    }

                    @Override public void onLoginFailed() {

                    }
                });
            }
        }
    }


    private void loadMore() {
        // Skips when the last page was short or a request is still running, so the same page is
        // never asked for twice; either response handler clears the flag.
        if (adapter.hasMore() && !adapter.isLoadingMore()) {
                adapter.setLoading(true);
                loadComments(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no event reaches the activity during teardown.
        refreshLayout.setRefreshing(false);
        EventHub.unregister(this);
        super.onDestroy();
    }

    public void onEvent(SendCommentListEvent event) {
        // Any pending loading dialog is closed first, whatever the outcome.
        dismissLoading();
        String msg;
        // Code 0 means a response arrived, and its result code then decides success; any other
        // code is reported as a failed send.
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(this, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                // The server's message is preferred, with comment_success as the fallback when it
                // is empty.
                msg = ((CommentResult) event.result.data).msg;
                Toast.makeText(this,
                        TextUtils.isEmpty(msg) ? getString(R.string.comment_success) : msg,
                        Toast.LENGTH_SHORT).show();
                // Only type 2 reloads, and onRefresh starts again from page 1.
                if (commentType == 2) {
                    onRefresh();
                }

            } else {
                if (!TextUtils.isEmpty(event.result.message)) {
                    Toast.makeText(this, event.result.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.comment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.comment_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showReplyDialog(final Comment comment) {
        // A reply needs the author's name, so comments without a user are ignored.
        if (comment == null || comment.user == null) {
            return;
        }
        // One reply dialog is created lazily and reused for later replies.
        if (commentDialog == null) {
            commentDialog = CommentDialog.newInstance(this);
        }
        commentDialog.showForMention(cateId, comment.id, comment.user.name, true);
        commentDialog.show();
    }
}
