/*
 * Shows the user's own questions as a paged list with pull-to-refresh, load-more on scroll and
 * deletion in an edit mode. Loading works through loadQuestions, a signed POST carrying the page
 * number and a page size of PAGE_COUNT. A refresh replaces the rows, and a load-more appends them,
 * and the adapter's loading and hasMore flags gate further paging. The page field is shared state:
 * it is reset to 1 before a refresh and incremented after each successful response. A deletion is
 * only requested through QuestionManager. The row is removed later, when a DelQuestionEvent
 * arrives via EventHub, so registration in onCreate must be matched by unregistering in onDestroy.
 */
package com.obneza.news.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.personal.Question;
import com.obneza.news.event.DelQuestionEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.QuestionManager;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.MyQuestionAdapter;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,
        AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

    ListView questionList;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyView;
    private MyQuestionAdapter adapter;
    /**
     * Sent as pcount; a response with at least this many items keeps paging on, e.g. 20 items
     * gives hasMore true while 13 gives false.
     */
    public static final int PAGE_COUNT = 20;
    /**
     * One-based number of the next page to request.
     */
    private int page = 1;
    /**
     * Used only to post the delayed offline toast in checkNetwork.
     */
    private TaskRunner handler = new TaskRunner();
    /**
     * Mirrors the adapter's edit mode and the right title text ("编辑" when off, "完成" when on);
     * every toggle updates all three together.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_question_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_child_layout);
        questionList = (ListView) findViewById(R.id.list_comment);
        emptyView = (RelativeLayout) findViewById(R.id.ll_empty);
        // Delete results come back through onEvent, so registration happens before any deletion
        // can be requested.
        EventHub.register(this);
        initViews();
    }

    private void initViews() {
        setTitleMiddleText("我的问答");
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleRightText("编辑");
        setTitleDivider(R.color.divider_color);
        setupRefresh();

        adapter = new MyQuestionAdapter(this);
        questionList.setAdapter(adapter);
        questionList.setOnScrollListener(this);
        questionList.setOnItemClickListener(this);
        // The first load is a refresh, so its outcome replaces the loading view with content,
        // empty or error.
        showLoadingView();
        loadQuestions(true);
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
    public void onRefresh() {
        // When offline, page is left unchanged and checkNetwork clears the spinner after a short
        // delay instead.
        if (checkNetwork()) {
            page = 1;
            loadQuestions(true);
        }
    }

    private void loadQuestions (final boolean isRefresh) {

        final Map<String, String> params = new HashMap<>();
        // Both values go out as strings, in the form body and in the headers signed from the same
        // map.
        params.put("page", page + "");
        params.put("pcount", PAGE_COUNT+"");
        new HttpGsonRequest<List<Question>>(Request.Method.POST, ApiUrls.USER_POSTS_URL,"posts") {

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
            protected void onResponse(HttpResult<List<Question>> result) {
                // Spinner and the adapter's loading flag are cleared on every response, so a later
                // scroll can trigger loadMore again.
                refreshLayout.setRefreshing(false);
                ResultCode resultCode = ResultCode.handleResultCode(MyQuestionActivity.this,result.code);
                adapter.setLoading(false);
                if(resultCode == ResultCode.SUCCESS ){
                    // The counter advances on any success, even an empty one; e.g. a refresh asks
                    // for page 1, succeeds, and the next loadMore asks for page 2.
                    page++;
                    List<Question> questions = result.data;
                    // A missing posts list counts as an empty page.
                    if(questions != null && !questions.isEmpty()) {
                        adapter.setHasMore(questions.size() >= PAGE_COUNT);
                        if (isRefresh) {
                            showContentView();
                            emptyView.setVisibility(View.GONE);
                            questionList.setVisibility(View.VISIBLE);
                            // A refresh replaces all rows and jumps back to the top; a load-more
                            // appends below the existing rows.
                            adapter.setItems(questions);
                            questionList.setSelection(0);
                        } else {
                            adapter.addItems(questions);
                        }
                    }else if(isRefresh) {
                        // A refresh with no questions shows the empty layout; the list becomes
                        // INVISIBLE rather than GONE, so it keeps its space.
                        showContentView();
                        emptyView.setVisibility(View.VISIBLE);
                        questionList.setVisibility(View.INVISIBLE);
                    } else {
                        // A load-more that returns nothing turns paging off so scrolling stops
                        // issuing requests.
                        adapter.setHasMore(false);
                        adapter.notifyDataSetChanged();
                    }

                } else if (isRefresh) {
                    // A failed load-more shows nothing, leaving the rows already loaded in place.
                    showErrorView();
                }
            }

            @Override
            protected void onErrorResponse(Exception exception) {
                // Cleans up the same flags as onResponse, so a failed load-more can be retried by
                // scrolling.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
                if(isRefresh) {
                    showErrorView();
                }
            }
        }.execute();

    }

    @Override
    public void showErrorView() {
        // 因为存在加载更多错误时也会调用到此方法，所以需要Adapter的空断后方可处理异常
        if (adapter.size() <= 0) {
            super.showErrorView();
        }
    }

    @Override
    public void onErrorClick() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            page = 1;
            showLoadingView();
            loadQuestions(true);
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onRightClick() {
        // Edit mode can only be toggled while the empty layout is hidden.
        if(emptyView.getVisibility() != View.VISIBLE) {
            if (editMode) {
                setTitleRightText("编辑");
                adapter.setEditMode(false);
                editMode = false;
            } else {
                setTitleRightText("完成");
                adapter.setEditMode(true);
                editMode = true;
            }
        }
    }

    @Override
    public void showEmptyView() {
        // Uses this screen's own empty layout instead of the base view switching, hiding the list
        // without removing its space.
        emptyView.setVisibility(View.VISIBLE);
        questionList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContentView() {
        // The empty layout is hidden first so it cannot stay on top of the content the base class
        // reveals.
        emptyView.setVisibility(View.GONE);
        super.showContentView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Load-more fires only when scrolling stops past the first row with the last adapter row
        // visible; e.g. 20 rows with rows 12–19 on screen trigger it, a list that fits entirely on
        // screen (first position 0) does not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && absListView.getFirstVisiblePosition() > 0
                && absListView.getLastVisiblePosition() >= adapter.getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // In edit mode a tap asks for confirmation and then requests deletion by the row's id; the
        // row stays until onEvent reports success.
        if(editMode) {
            new MaterialDialog.Builder(this).title(R.string.toast_title).content("确定要删除问答吗？")
                    .cancelable(true).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback(){
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    QuestionManager.getInstance().deleteQuestion(adapter.getItems().get(position).id);

                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Outside edit mode the tap opens the question page with the row's cid and content_url
            // and fixed remaining arguments.
            QuestionPageActivity.start(this, adapter.getItems().get(position).cid, adapter.getItems().get(position).content_url,"",false);
        }
    }
    private void loadMore() {
        // Prevents overlapping requests and stops after the last page; the loading flag set here
        // is cleared by either response callback.
        if (adapter.hasMore() && !adapter.isLoadingMore()) {
            adapter.setLoading(true);
            loadQuestions(false);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the spinner and unregisters from EventHub before the base class tears the
        // activity down.
        refreshLayout.setRefreshing(false);
        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLeftClick() {
        // Back first leaves edit mode and restores the "编辑" title; only a second press closes the
        // screen.
        if (editMode) {
            setTitleRightText("编辑");
            adapter.setEditMode(false);
            editMode = false;
        } else {
            finish();
        }
    }

    private boolean checkNetwork() {
        boolean available = NetworkUtils.isNetworkAvailable(this);
        if (!available) {
            // The feedback is posted 200 ms later; the runnable clears both the spinner and the
            // adapter's loading flag.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showToast(R.string.network_error);
                    refreshLayout.setRefreshing(false);
                    adapter.setLoading(false);
                }
            }, 200L);
        }

        return available;
    }

    public void onEvent( DelQuestionEvent event) {
        // 结束进度条
        dismissLoading();
        // Any other event code only dismisses the progress; a DEL_SUCCESS event still needs the
        // server result code to be SUCCESS.
        if(event.code == DelQuestionEvent.DEL_SUCCESS) {
            if(ResultCode.handleResultCode(this,event.result.code) == ResultCode.SUCCESS){
                // The row is removed by question id rather than position, and removing the last
                // one switches to the empty layout.
                adapter.removeQuestion(event.questionId);
                showToast("删除问答成功");
                if(adapter.size()<=0){
                    showEmptyView();
                }
            } else {
                showToast("删除问答失败");
            }
        }
    }
}
