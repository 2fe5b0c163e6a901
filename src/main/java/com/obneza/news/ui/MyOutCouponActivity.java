/*
 * Shows a list of past coupons fetched from the server and lets the user pull down to reload it.
 * onCreate builds the views and then runs a single POST to ApiUrls.COUPON_PAST_URL. That request
 * signs an empty parameter map into its headers, and its result is parsed as a List<MyCoupon>. A
 * successful non-empty result is handed to OutCouponAdapter. An empty result shows the empty view,
 * and a failure shows the error view. Pull-to-refresh calls the same loadCoupons(true) again, and
 * every outcome clears the refresh spinner.
 */
package com.obneza.news.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.MyCoupon;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.OutCouponAdapter;
import com.obneza.news.util.Logger;
import com.obneza.news.util.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOutCouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView couponList;
    private OutCouponAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the swipe layout and recycler ids looked up in initViews;
        // refreshLayout is null-checked afterwards, the recycler is not.
        setContentView(R.layout.activity_my_coupon);
        // initViews runs before loadData so the adapter field exists before any response can call
        // adapter.setCoupons.
        initViews();
        loadData();
    }
    
    @Override
    public void onRightClick() {
    
    }

    private void initViews() {
        // From API 23 the light-status-bar flag draws dark icons on a light bar; older versions
        // lack the flag, so the bar is coloured black to keep its light icons readable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("消息中心");
        setTitleDivider(R.color.divider_color);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_coupons_swipe_layout);
        // setupRefresh reads refreshLayout, so it must run after the findViewById on the line
        // above.
        setupRefresh();
        couponList = (RecyclerView) findViewById(R.id.recycler_my_coupon);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        couponList.setLayoutManager(mLayoutManager);
        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE :

                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                                .getLayoutManager();
                        int firstPos = layoutManager
                                .findFirstCompletelyVisibleItemPosition();
                        int lastPos = layoutManager
                                .findLastCompletelyVisibleItemPosition();
                        if (firstPos > 0 && lastPos >= adapter.getItemCount() - 1) {
                        }
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The scroll listener reads this field only when a scroll event fires, by which time it
        // has been assigned.
        adapter = new OutCouponAdapter(this);
        adapter.setOnItemClickListener(new OutCouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        couponList.setAdapter(adapter);
    }

    private void loadData() {
        loadCoupons(true);
    }

    private void loadCoupons(final boolean isRefresh) {

        // The map stays empty; getHeaders and getParams both read this same instance, so the
        // signature is computed over exactly the body that is sent.
        final Map<String, String> params = new HashMap<>();
        new HttpGsonRequest<List<MyCoupon>>(Request.Method.POST, ApiUrls.COUPON_PAST_URL, "data") {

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
            protected void onResponse(HttpResult<List<MyCoupon>> result) {
                // The server code is mapped through ResultCode using this activity as context;
                // only SUCCESS with a non-null list changes what is shown, any other code just
                // stops the spinner.
                ResultCode resultCode = ResultCode.handleResultCode(MyOutCouponActivity.this, result.code);
                if(refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
                if (resultCode == ResultCode.SUCCESS && result.data != null) {
                    List<MyCoupon> couponList = result.data;
                    // An empty list shows the empty view and leaves the adapter's current rows as
                    // they were; a non-empty list is passed to setCoupons.
                    if (couponList.isEmpty()) {
                        showEmptyView();
                    }else {
                        adapter.setCoupons(couponList);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception exception) {
                // Transport or parse failures stop the spinner and always show the error view,
                // whatever rows are already displayed.
                if(refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
                showErrorView();
            }
        }.execute();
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
        // Pull-to-refresh repeats the initial request; no network check is made first, so an
        // offline device ends in onErrorResponse.
        loadCoupons(true);
    }
    private void loadMore() {
        showToast("loadMore");
    }
    
}
