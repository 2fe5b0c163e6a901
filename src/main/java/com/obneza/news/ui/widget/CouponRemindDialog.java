package com.obneza.news.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obneza.news.R;

/**
 * Tells a newly logged-in user that coupons are waiting. The listener hears 1 for the close
 * button and 2 for the view-coupons button; it decides whether the dialog closes.
 */
public class CouponRemindDialog extends Dialog implements View.OnClickListener {

    public interface OnCouponActionListener {
        void onAction(int pos);
    }

    private OnCouponActionListener onCouponActionListener;

    public CouponRemindDialog(Context context) {
        super(context, R.style.dialog_common_ng);
        setContentView(R.layout.vw_coupon_remind_dialog);
        findViewById(R.id.btn_coupon_close).setOnClickListener(this);
        findViewById(R.id.btn_coupon_view).setOnClickListener(this);
    }

    public void setOnCouponActionListener(OnCouponActionListener listener) {
        this.onCouponActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onCouponActionListener != null) {
            // Any view other than the view-coupons button counts as 1. Nothing here dismisses the
            // dialog, and without a listener the buttons do nothing.
            onCouponActionListener.onAction(v.getId() == R.id.btn_coupon_view ? 2 : 1);
        }
    }
}
