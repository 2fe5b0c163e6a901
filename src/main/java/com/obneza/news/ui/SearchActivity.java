/*
 * Shows a keyword search screen that sends paged search requests and lists the returned cards,
 * with a saved list of recent keywords shown while no results are on screen. A new search starts
 * from the search button, the keyboard's search action or a tap on a history entry; each resets
 * page to 1 and calls doSearch(true). Scrolling to the end of the list calls loadMore, which calls
 * doSearch(false) for the next page. The response handler advances page, records the keyword in
 * history unless the search came from history, and switches among the loading, result and empty
 * views. A leftward swipe anywhere on the screen closes the activity.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.NewsCardAdapter3;
import com.obneza.news.ui.adapter.SearchHistoryAdapter;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.Logger;
import com.obneza.news.util.PrefUtil;
import com.obneza.news.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
    /**
     * Number of cards asked for per request; a reply with at least this many cards leaves paging
     * open, and a shorter one ends it.
     */
    private static final int PAGE_SIZE = 20;

    ImageView backButton;

    TextView searchButton;

    ImageView clearButton;

    View emptyView;

    View statusBar;

    View loadProgress;

    RecyclerView resultList;

    EditText searchEdit;

    private View historyLayout;
    private ListView historyList;

    private NewsCardAdapter3 resultAdapter;
    /**
     * Next page number to request. It is reset to 1 before each new search and advanced by one
     * after each successful reply, so a new search asks for page 1 and its first load-more asks
     * for page 2.
     */
    private int page = 1;
    /**
     * Set by loadMore and cleared on every reply or error, so idle scroll events while a load-more
     * is pending do not send a second request for the same page.
     */
    private boolean loadingMore = false;
    /**
     * Sent with every request of the current search; only doSearch(true) changes it, so load-more
     * pages keep the keyword of the first search even if the field has been edited since.
     */
    private String keyword;
    /**
     * Keyword that saveHistory looks up in and adds to the history list.
     */
    private String lastKeyword;

    /**
     * Recent keywords, newest first, loaded from and saved to preferences under historyKey;
     * saveHistory keeps it to at most five entries.
     */
    private List<String> history;

    private SearchHistoryAdapter historyAdapter;
    private List<String> historyKeywords;
    /**
     * Preferences key under which the history list is loaded in onCreate and saved by saveHistory.
     */
    private String historyKey = "history";

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected boolean useStateLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up the status bar gets dark icons for a light background; on API 19 to 22,
        // which lack that flag, the status bar is made translucent instead, and initViews then
        // sizes statusBar to fill the space beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_search);
        historyLayout = findViewById(R.id.layout_history);

        historyList = (ListView) findViewById(R.id.ll_serch_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Set before the search so that onResponse skips saveHistory for a keyword that
                // already came from the list; onResponse clears it again after a successful reply.
                fromHistory = true;
                hideKeyboard();
                applyHistoryKeyword(position);
            }
        });
        historyAdapter = new SearchHistoryAdapter(this);
        history = PrefUtil.loadStringList(this, historyKey);
        // loadStringList returns an empty list when nothing was saved, so history is never null
        // and saveHistory can add to it at the first successful search.
        if (history != null) {
            historyAdapter.replaceItems(history);
            historyList.setAdapter(historyAdapter);
        }
        searchEdit = (EditText) findViewById(R.id.search_view);
        resultList = (RecyclerView) findViewById(R.id.recycler_search);
        loadProgress = findViewById(R.id.load_progress_layout);
        statusBar = findViewById(R.id.view_status_bar);
        emptyView = findViewById(R.id.rl_search_empty);
        clearButton = (ImageView) findViewById(R.id.iv_search_close);
        searchButton = (TextView) findViewById(R.id.tv_search);
        backButton = (ImageView) findViewById(R.id.iv_back);
        initViews();
    }

    /**
     * Puts the tapped history keyword into the field with the cursor after its last character,
     * then runs a new search from page 1 and hides the keyboard.
     */
    private void applyHistoryKeyword(int position) {
        history.get(position);
        if (history != null && (position + 1) <= history.size()) {
            page = 1; // 当选择历史记录中的关键字，重置page,重新加载搜索。
            searchEdit.setText(history.get(position));
            searchEdit.setSelection(history.get(position).length());
            doSearch(true);
            DeviceUtils.hideSoftInput(searchEdit);
        }
    }

    private void initViews() {
        // Only on API 19 to 22, where onCreate made the status bar translucent, is statusBar given
        // the status bar's height, so the content below starts beneath it instead of under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.getStatusBarHeight(this));
            statusBar.setLayoutParams(params);
        }
        resultAdapter = new NewsCardAdapter3(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each new search resets page to 1 before doSearch, because page still holds the next page
        // of the previous search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                doSearch(true);
                DeviceUtils.hideSoftInput(v);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search key and unspecified actions. When a KeyEvent comes
                // with the action, only its ACTION_UP starts the search, so one key press searches
                // once rather than on both down and up; other actions return false and are left to
                // the default handling.
                boolean result = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            page = 1; // 当输入关键字去搜索，重新加载page，指定为1
                            doSearch(true);
                            DeviceUtils.hideSoftInput(v);
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.showSoftInput(searchEdit);
            }
        });
        // When scrolling stops with the last item fully visible, the next page is requested. The
        // first-visible check above 0 requires the list to be scrolled past its first item, so a
        // result list that fits on the screen sends no load-more.
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
                    if (firstVisibleItemPosition > 0 && lastVisibleItemPosition >= resultAdapter.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });
        // Hides the keyboard and passes the card at the tapped position in the adapter's card list
        // to CardNavigator to open.
        resultAdapter.setOnItemClickListener(new NewsCardAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideKeyboard();
                BaseCard card = resultAdapter.getCards().get(position);
                CardNavigator.openCard(card, SearchActivity.this);
            }
        });
        // Clears the field and reopens the keyboard. The history list comes back only when the
        // adapter holds no cards; otherwise the existing results stay visible and history stays
        // hidden.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setText("");
                }
                DeviceUtils.showSoftInput(searchEdit);
                if (resultAdapter == null || resultAdapter.getCards() == null
                        || resultAdapter.getCards().size() == 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Touch-down position, kept from ACTION_DOWN so ACTION_UP can measure the gesture.
     */
    float downX = 0;
    float downY = 0;
    /**
     * Becomes SWIPE_DONE after the first swipe-to-close, so a later ACTION_UP cannot call finish
     * again.
     */
    private int swipeState = 1;
    private int SWIPE_IDLE = 1;
    private int SWIPE_DONE = 2;
    private boolean swipeLocked;
    private boolean fromHistory;

    /**
     * 向左滑动时关闭页面，返回上一页
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        boolean swiped = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float horizontalDistance = upX - downX;
                float verticalDistance = upY - downY;
                // Example: down at x=400 and up at x=200 with y moved by 50 gives -200 < -150 and
                // |50| < 200, so the activity finishes; a move of -100, or of -200 with y moved by
                // 250, is dispatched normally.
                if (horizontalDistance < -150) {
                    if (swipeState == SWIPE_IDLE && !swipeLocked) {
                        if (Math.abs(verticalDistance) < 200) {
                            swipeState = SWIPE_DONE;
                            swiped = true;
                            finish();
                        }
                    }
                }
                break;
        }
        // 已滑动关闭时不再分发事件
        return swiped ? result : super.dispatchTouchEvent(ev);
    }

    /**
     * Sends one search request for the current page. With showProgressWhenStarted true it starts a
     * new search: an empty field only shows a toast, otherwise the field text becomes keyword and
     * the loading view replaces the results. With false it is a load-more that reuses the stored
     * keyword. The response handler reads the same flag to choose between replacing and appending
     * cards.
     */
    private void doSearch(final boolean showProgressWhenStarted) {
        if (showProgressWhenStarted) {
            if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                showToast(R.string.search_key_null);
                return;
            }
            keyword = searchEdit.getText().toString();
            resultAdapter.setKeyword(keyword);
            lastKeyword = keyword;
            showLoadingState();
        }
        loadProgress.setVisibility(View.VISIBLE);
        // The map is built once and served both as the POST body by getParams and, after signing,
        // as headers by getHeaders.
        final Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("pcount", "" + PAGE_SIZE);
        params.put("keyword", keyword);
        HttpGsonRequest<List<BaseCard>> request = new HttpGsonRequest<List<BaseCard>>(Request.Method.POST, ApiUrls.SEARCH_LIST_URL, "data") {
            @Override
            protected void onResponse(HttpResult<List<BaseCard>> result) {
                loadProgress.setVisibility(View.GONE);
                ResultCode resultCode = ResultCode.handleResultCode(SearchActivity.this, result.code);
                // Cleared before the result is checked, so a failed or empty load-more does not
                // block the next one.
                loadingMore = false;
                if (resultCode == ResultCode.SUCCESS) {
                    historyLayout.setVisibility(View.GONE);
                    if (!fromHistory) {
                        saveHistory();
                    }
                    fromHistory = false;
                    // Advanced on any successful reply, even one with no cards.
                    page += 1;
                    if (result.data != null) {
                        List<BaseCard> data = result.data;
                        if (showProgressWhenStarted) {
                            showResultState();
                            if (!data.isEmpty()) {
                                // A full page of 20 or more cards sets load state 1, which
                                // loadMore needs before asking for more; fewer than 20 sets state
                                // 2 and further scrolling sends nothing. Example: a first page of
                                // 20 allows page 2, and a page 2 of 7 ends paging.
                                if (data.size() >= PAGE_SIZE) {
                                    resultAdapter.setLoadState(1);
                                } else {
                                    resultAdapter.setLoadState(2);
                                }
                                resultAdapter.setCards(data);
                            } else {
                                showEmptyState();
                            }
                        } else {
                            // Load-more reply: cards are appended to the list already shown, and a
                            // short page also ends paging by setting state 2.
                            if (data.size() >= PAGE_SIZE) {
                                resultAdapter.setLoadState(1);
                                resultAdapter.appendCards(data);
                            } else {
                                resultAdapter.setLoadState(2);
                                resultAdapter.appendCards(data);
                                resultAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A successful reply without data shows the empty view on a new search,
                        // and on a load-more ends paging.
                        if (showProgressWhenStarted) {
                            showEmptyView();
                        } else {
                            resultAdapter.setLoadState(2);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A non-success result code is handled like a reply without data: empty view
                    // on a new search, end of paging on a load-more.
                    if (showProgressWhenStarted) {
                        showEmptyView();
                    } else {
                        resultAdapter.setLoadState(2);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // A network error only clears loadingMore and the progress view and leaves the
                // load state unchanged, so a load-more that failed while the state was 1 is
                // retried on the next scroll to the end.
                loadingMore = false;
                if (showProgressWhenStarted) {
                }
                loadProgress.setVisibility(View.GONE);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are the request parameters passed through RequestSigner.signParams; the
                // signed map is logged before being returned.
                Map<String, String> paramsSigned = RequestSigner.signParams(params);
                Logger.log(paramsSigned.toString());
                return paramsSigned;
            }
        };
        request.execute();
    }

    /**
     * Adds lastKeyword to the front of the history if it is not already there, dropping the oldest
     * entry when five are stored, and saves the list. Example: with five saved keywords a new one
     * removes the fifth and becomes the first, leaving five; a keyword already present keeps its
     * place and nothing is written.
     */
    private void saveHistory() {
        boolean hasKey = false;
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).toString().equals(lastKeyword)) {
                hasKey = true;
                break;
            }
        }
        if (!hasKey) {
            if (history.size() >= 5) {
                history.remove((history.size() - 1));
            }
            history.add(0, lastKeyword);
            PrefUtil.saveStringList(this, history, historyKey);
        }
    }

    /**
     * Each of the three state helpers shows one of the progress, result and empty views and hides
     * the other two as INVISIBLE, so they keep their layout space.
     */
    private void showEmptyState() {
        loadProgress.setVisibility(View.INVISIBLE);
        resultList.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showResultState() {
        loadProgress.setVisibility(View.INVISIBLE);
        resultList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showLoadingState() {
        loadProgress.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a load-more only when the adapter's load state is 1, meaning the last page was full,
     * and no load-more is already pending.
     */
    private void loadMore() {
        int loadState = resultAdapter.getLoadState();
        int loading = 1;
        if (loadState == loading && !loadingMore) {
            loadingMore = true;
            doSearch(false); //loadmore
        }
    }

    /**
     * Every close, including the back button and the swipe, uses these transition animations;
     * overridePendingTransition must come after super.finish() to apply to this closing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.default_no_anima, R.anim.left_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard through the decor view's window token; when there is no decor view
     * or token yet it does nothing.
     */
    private void hideKeyboard() {
        try {
            View v = getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
        }
    }
}
