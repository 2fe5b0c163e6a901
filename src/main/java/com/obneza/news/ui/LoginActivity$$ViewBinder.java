/*
 * Fills the annotated view fields of a LoginActivity from its inflated layout and clears them
 * again. bind looks up each id through the ButterKnife Finder and casts the view to the field's
 * declared type. unbind nulls the same ten fields in the same order.
 */
package com.obneza.news.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneza.news.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup because each view is needed only until it is cast
        // and assigned.
        View view;
        view = finder.findRequiredView(source, R.id.tv_phone, "field 'mPhoneNumTxt'");
        target.mPhoneNumTxt = finder.castView(view, R.id.tv_phone, "field 'mPhoneNumTxt'");
        view = finder.findRequiredView(source, R.id.tv_password, "field 'mPasswordTxt'");
        target.mPasswordTxt = finder.castView(view, R.id.tv_password, "field 'mPasswordTxt'");
        view = finder.findRequiredView(source, R.id.tv_login, "field 'mLoginTxt'");
        target.mLoginTxt = finder.castView(view, R.id.tv_login, "field 'mLoginTxt'");
        view = finder.findRequiredView(source, R.id.weibo_btn, "field 'mWBoLoginTxt'");
        target.mWBoLoginTxt = finder.castView(view, R.id.weibo_btn, "field 'mWBoLoginTxt'");
        view = finder.findRequiredView(source, R.id.qq_btn, "field 'mQQLoginTxt'");
        target.mQQLoginTxt = finder.castView(view, R.id.qq_btn, "field 'mQQLoginTxt'");
        view = finder.findRequiredView(source, R.id.wx_btn, "field 'mWChatLoginTxt'");
        target.mWChatLoginTxt = finder.castView(view, R.id.wx_btn, "field 'mWChatLoginTxt'");
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mBack'");
        target.mBack = finder.castView(view, R.id.iv_back, "field 'mBack'");
        view = finder.findRequiredView(source, R.id.tv_send, "field 'mSendMsm'");
        target.mSendMsm = finder.castView(view, R.id.tv_send, "field 'mSendMsm'");
        view = finder.findRequiredView(source, R.id.ll_third, "field 'mThird'");
        target.mThird = finder.castView(view, R.id.ll_third, "field 'mThird'");
        view = finder.findRequiredView(source, R.id.ll_total, "field 'mTotal'");
        target.mTotal = finder.castView(view, R.id.ll_total, "field 'mTotal'");
    }

    @Override
    public void unbind(T target) {
        target.mPhoneNumTxt = null;
        target.mPasswordTxt = null;
        target.mLoginTxt = null;
        target.mWBoLoginTxt = null;
        target.mQQLoginTxt = null;
        target.mWChatLoginTxt = null;
        target.mBack = null;
        target.mSendMsm = null;
        target.mThird = null;
        target.mTotal = null;
    }
}
