/*
 * Shows a topic's detail with its comment list and lets a logged-in user reply to a tapped
 * comment. start passes the topic id and title as extras; onCreate checks them with initIntentArgs
 * and either sets up the list and calls loadDetail or finishes. loadDetail fetches the detail,
 * binds it, then requests the first comment page with refresh, and scrolling to the end asks for
 * later pages through loadMoreComments; both paths share page. The activity is registered with
 * EventHub from onCreate to onDestroy, and a successful SendCommentEvent reloads from page 1 when
 * the detail's posts_ops is 2.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.detail.SpecialDetail;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.SpecialDetailAdapter;
import com.obneza.news.ui.view.CommentDialog;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.ui.view.PageBottomBar;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题详情Activity
 */
public class SpecialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Comments per request; a reply with fewer than this many ends paging.
     */
    private static final int PAGE_SIZE = 20;

    PageBottomBar bottomBar;

    RecyclerView commentList;

    /**
     * 专题页的评论列表Adapter
     */
    private SpecialDetailAdapter commentAdapter;
    /**
     * 专题的id
     */
    private long categoryId;
    /**
     * 从Intent的扩展数据中获得的title
     */
    private String title;
    /**
     * 专题的详细内容
     */
    private SpecialDetail detail;
    /**
     * 评论弹窗对话框
     */
    private CommentDialog commentDialog;

    /**
     * Next comment page to request; advanced after each successful comment reply and reset to 1 by
     * onEvent before it reloads.
     */
    private int page = 1;

    /**
     * 启动专题页
     */
    public static void start(Context context, long categoryId, String title) {
        Bundle bundle = new Bundle();
        bundle.putLong("cid", categoryId);
        bundle.putString("title", title);
        Intent intent = new Intent(context, SpecialActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        bottomBar = (PageBottomBar) findViewById(R.id.bottom_bar);
        commentList = (RecyclerView) findViewById(R.id.special_list);
        // Registered before the arguments are checked, so the unregister in onDestroy also pairs
        // with the case where finish is called at once.
        EventHub.register(this);
        if (initIntentArgs()) {
            setupViews();
            loadDetail();
        } else {
            finish();
        }
    }

    /**
     * Tapping the error or empty view retries the whole load, starting with the detail.
     */
    @Override
    public void onErrorClick() {
        loadDetail();
    }

    @Override
    public void onEmptyClick() {
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
    }

    /**
     * 校验传值是否正确
     */
    private boolean initIntentArgs() {
        // Valid only when cid is present and not -1 and title is not empty; a missing cid reads as
        // -1 and a missing title as the empty string, and both fail.
        boolean result = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getLong("cid", -1L);
            if (categoryId != -1L) {
                title = extras.getString("title", "");
                if (!TextUtils.isEmpty(title)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void setupViews() {
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText(title);
        setTitleDivider(R.color.divider_color);
        commentAdapter = new SpecialDetailAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(commentAdapter);
        // Same rule as the search list: when scrolling stops on the last item with the first item
        // scrolled out of full view, the next comment page is requested.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
                    if (firstVisibleItemPosition > 0 && lastVisibleItemPosition >= commentAdapter.getItemCount() - 1) {
                        loadMoreComments();
                    }
                }
            }
        });
        // A tapped comment opens the reply dialog for it. A logged-out user is sent to login first
        // and the dialog opens after a successful login; a failed login does nothing.
        commentAdapter.setOnItemClickListener(new SpecialDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Comment comment = commentAdapter.getComments().get(position);
                if (comment != null) {
                    if (UserManager.getInstance(SpecialActivity.this).isLoggedIn()) {
                        openCommentDialog(comment);
                    } else {
                        LoginActivity.start(SpecialActivity.this, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                openCommentDialog(comment);
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    }
                }
            }
        });
    }

    private void loadDetail() {
        // Without a network the error view is shown and no request is sent. Otherwise the loading
        // view stays up until the first comment page arrives and showContentView replaces it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
            showErrorView();
            return;
        }
        showLoadingView();
        final Map<String, String> params = new HashMap<>();
        params.put("cid", "" + categoryId);
        HttpGsonRequest<SpecialDetail> request = new HttpGsonRequest<SpecialDetail>(
                Request.Method.POST, ApiUrls.SPECIAL_DETAIL_URL, "data") {
            @Override
            protected void onResponse(HttpResult<SpecialDetail> result) {
                ResultCode resultCode = ResultCode.handleResultCode(SpecialActivity.this, result.code);
                if (resultCode == ResultCode.SUCCESS) {
                    // The detail's comment count numbers the floors, and then the first comment page
                    // is requested with refresh=true, which replaces the comments shown.
                    detail = result.data;
                    Logger.log(detail.toString());
                    bindDetail();
                    commentAdapter.bindSpecialDetail(detail);
                    loadComments(true);
                } else {
                    showErrorView();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                Logger.log("cx", e);
                showErrorView();
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> paramsSigned = RequestSigner.signParams(params);
                Logger.log(paramsSigned.toString());
                return paramsSigned;
            }
        };
        request.execute();
    }

    /**
     * Requests the current page with the standard page size; refresh replaces the shown comments,
     * otherwise the page is appended.
     */
    private void loadComments(boolean refresh) {
        requestComments(refresh, false, PAGE_SIZE);
    }

    /**
     * Posts the topic id, page and page size to the comment list endpoint; refresh is kept by the
     * response handlers to choose between replacing and appending.
     */
    private void requestComments(final boolean refresh, final boolean autoReload, final long pageSize) {
        final Map<String, String> params = new HashMap<>();
        params.put("cid", "" + categoryId);
        params.put("page", page + "");
        params.put("pcount", pageSize + "");

        HttpGsonRequest<List<Comment>> request = new HttpGsonRequest<List<Comment>>(
                Request.Method.POST, ApiUrls.COMMENT_LIST_URL, "data") {
            @Override
            protected void onResponse(HttpResult<List<Comment>> result) {
                ResultCode resultCode = ResultCode.handleResultCode(SpecialActivity.this, result.code);
                // Set to 2 first, so an unsuccessful or empty reply ends paging; only a full page
                // below sets it back to 1.
                commentAdapter.setLoadState(2);
                if (resultCode == ResultCode.SUCCESS) {
                    showContentView();
                    page += 1;
                    List<Comment> data = result.data;
                    if (data != null && !data.isEmpty()) {
                        // Example: with 30 comments, page 1 returns 20 and sets state 1, page 2
                        // returns 10 and sets state 2, after which scrolling asks for nothing
                        // more.
                        if (data.size() < PAGE_SIZE) {
                            commentAdapter.setLoadState(2);
                        } else {
                            commentAdapter.setLoadState(1);
                        }
                        if (refresh) {
                            commentAdapter.setComments(data);
                        } else {
                            commentAdapter.appendComments(data);
                        }
                    }
                } else if (refresh) {
                    // A non-success result on refresh shows the error view; on a load-more it only
                    // leaves load state 2.
                    showErrorView();
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // Only a refresh failure replaces the page with the error view; a failed load-more
                // leaves the comments already shown in place, and the next scroll asks again.
                if (refresh) showErrorView();
                else commentAdapter.setLoadState(1);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are the parameters signed by RequestSigner.signParams, logged before
                // return.
                Map<String, String> paramsSigned = RequestSigner.signParams(params);
                Logger.log(paramsSigned.toString());
                return paramsSigned;
            }
        };
        request.execute();
    }

    /**
     * Asks for the next page only when the adapter's load state is 1, which only a full previous
     * page sets.
     */
    private void loadMoreComments() {
        int loadState = commentAdapter.getLoadState();
        int loading = 1;
        // The state is 0 until the reply comes, so idle scroll events before it do not request
        // the same page again.
        if (loadState == loading) {
            commentAdapter.setLoadState(0);
            loadComments(false);
        }
    }

    /**
     * Needs detail to be set, so it is called only from loadDetail's success path.
     */
    private void bindDetail() {
        bottomBar.setDetail(detail);
        commentAdapter.setTopFloor(detail.comments);
    }

    /**
     * The dialog is created once and reused; each call sets it to reply to the given comment's id
     * and author name within this topic before showing it.
     */
    private void openCommentDialog(Comment comment) {
        if (commentDialog == null) {
            commentDialog = CommentDialog.newInstance(this);
        }
        commentDialog.showForMention(categoryId, comment.id, comment.user.name, false);
        commentDialog.show();
    }

    // ************************************************************************
    // event handlers
    // ************************************************************************

    @Override
    public void onClick(View v) {
    }

    /**
     * Called through EventHub when a comment is sent. A reload happens only for a send that
     * succeeded with a success result code, once the detail is loaded and its posts_ops is 2; page
     * is reset first so the comment list restarts at page 1.
     */
    public void onEvent(SendCommentEvent event) {
        if (event.code == SendCommentEvent.SEND_SUCCESS) {
            ResultCode resultCode = ResultCode.handleResultCode(this, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                if (detail != null && detail.posts_ops == 2) {
                    page = 1;
                    loadDetail();
                }
            }
        }
    }
}
