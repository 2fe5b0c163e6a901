/*
 * Shows one coupon passed in the launch intent and lets the user copy its code to the clipboard.
 * onCreate must run setupToolbar before showCoupon, because setupToolbar is where the coupon is
 * read. initViews must also run before showCoupon so the text views exist. Without a coupon, every
 * text view keeps its layout default and the copy button does nothing.
 */
package com.obneza.news.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.MyCoupon;
import com.obneza.news.util.StatusBarUtil;

/**
 * 用户优惠劵码
 */

public class MyCouponDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private TextView couponNameView;
    private TextView couponCodeView;
    private TextView useConditionView;
    private TextView timeView;
    private MyCoupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detai);
        setupToolbar();
        initViews();
        showCoupon();
    }

    /**
     * The content field is rendered as HTML. A null content leaves the use-condition view
     * unchanged.
     */
    private void showCoupon() {
        if (coupon != null) {
            titleView.setText(coupon.getActivity_merchant());
            couponNameView.setText(coupon.getCoupon_code_name());
            couponCodeView.setText("劵码:" + coupon.getActivity_coupon_code());
            if (coupon.getContent() != null) {
                useConditionView.setText(Html.fromHtml(coupon.getContent()));
            }
            timeView.setText("可使用时间:" + coupon.getActivity_coupon_start_time() + "——" + coupon.getActivity_coupon_end_time());
        }
    }

    private void initViews() {
        findViewById(R.id.tv_copy_code).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        couponNameView = (TextView) findViewById(R.id.tv_content);
        couponCodeView = (TextView) findViewById(R.id.tv_coupon_code);
        useConditionView = (TextView) findViewById(R.id.tv_use_condition);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    private void setupToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        }
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("我的票劵");
        setTitleDivider(R.color.divider_color);
        // getSerializableExtra returns null when the extra is missing, and showCoupon and onClick
        // both treat that as having no coupon.
        if (getIntent() != null) {
            coupon = (MyCoupon) getIntent().getSerializableExtra("coupon");
        }
    }

    /**
     * Writes plain text through the clipboard service's setText, replacing whatever the clipboard
     * held, and confirms with a toast every time.
     */
    public void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        showToast("复制成功,可以发给朋友了");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_copy_code:
                // Without a coupon, as in showCoupon, there is no code to copy.
                if (coupon != null) {
                    copyToClipboard(coupon.getActivity_coupon_code());
                }
                break;
        }
    }
}
