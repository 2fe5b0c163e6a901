/*
 * Lists the user's coupons from the coupon list endpoint in a pull-to-refresh RecyclerView and
 * opens a detail screen for a tapped coupon. onCreate builds the views and sends the first
 * request, and each pull repeats the same request. A successful response replaces the coupons
 * list, which the item click handler indexes by adapter position. The right title-bar icon opens
 * MyOutCouponActivity.
 */
package com.obneza.news.ui;

import android.content.Intent;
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
import com.obneza.news.ui.adapter.CouponAdapter;
import com.obneza.news.util.Logger;
import com.obneza.news.util.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView couponList;
    private CouponAdapter couponAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null until the first successful response with non-null data, and replaced by each later one.
     * A failed request leaves it unchanged.
     */
    private List<MyCoupon> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        setupCouponList();
        loadCoupons();
    }

    @Override
    public void onRightClick() {
        startActivity(new Intent(this, MyOutCouponActivity.class));
    }

    private void setupCouponList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("我的劵码");
        setTitleDivider(R.color.divider_color);
        setTitleRightIcon(R.drawable.comment_icon);
        // swipeRefresh must be looked up before setupRefresh, which skips its setup when the view
        // is null.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_coupons_swipe_layout);
        setupRefresh();
        couponList = (RecyclerView) findViewById(R.id.recycler_my_coupon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        couponList.setLayoutManager(layoutManager);
        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                        return;
                    }
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = couponAdapter.getItemCount();
                    // 判断是否到底了
                    if (lastVisibleItem >= totalItemCount - 1) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter position is used directly as an index into coupons, so the adapter has to
        // show that same list in the same order.
        couponAdapter = new CouponAdapter(this);
        couponAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Covers taps that arrive before any successful load.
                if (coupons == null || coupons.isEmpty()) {
                    return;
                }
                MyCoupon myCoupon = coupons.get(position);
                Intent intent = new Intent(MyCouponActivity.this, MyCouponDetailActivity.class);
                // MyCoupon travels as a Serializable extra under the key "coupon", which the
                // detail screen reads back with getSerializableExtra.
                intent.putExtra("coupon", myCoupon);
                startActivity(intent);
            }
        });
        couponList.setAdapter(couponAdapter);
    }

    private void loadCoupons() {
        requestCoupons(true);
    }

    /**
     * getHeaders signs the same map that getParams sends, so the signed headers always describe
     * exactly the posted parameters, which here is an empty map.
     */
    private void requestCoupons(final boolean isInit) {
        final Map<String, String> params = new HashMap<>();
        HttpGsonRequest<List<MyCoupon>> request = new HttpGsonRequest<List<MyCoupon>>(Request.Method.POST, ApiUrls.COUPON_LIST_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> signParams = RequestSigner.signParams(params);
                Logger.log(signParams.toString());
                return signParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<List<MyCoupon>> result) {
                // handleResultCode sees every response code before the success check, and the
                // refresh spinner stops whether or not the call succeeded.
                ResultCode code = ResultCode.handleResultCode(MyCouponActivity.this, result.code);
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (code == ResultCode.SUCCESS && result.data != null) {
                    coupons = result.data;
                    // An empty result shows the empty view instead of being passed to the adapter.
                    if (coupons.isEmpty()) {
                        showEmptyView();
                    } else {
                        couponAdapter.setCoupons(coupons);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                showErrorView();
            }
        };
        request.execute();
    }

    private void setupRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
            // The spinner cycles through these four colours while a refresh is running.
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light, android.R.color.holo_green_light);
        }
    }

    private void loadMoreCoupons() {
        showToast("loadMore");
    }

    @Override
    public void onRefresh() {
        // A pull reloads the whole list with the same request as the first load, so the list is
        // replaced, not extended.
        requestCoupons(true);
    }
}
