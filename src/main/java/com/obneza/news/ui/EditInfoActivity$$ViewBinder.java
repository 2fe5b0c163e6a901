/*
 * Fills the four view fields of an EditInfoActivity from its layout and clears them again. bind
 * looks up each view by id, casts it to the field's type and assigns it. The quoted field name
 * labels the error raised when a required view is absent. unbind sets the same four fields back to
 * null.
 */
package com.obneza.news.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.obneza.news.R;

public class EditInfoActivity$$ViewBinder<T extends EditInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_user_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.iv_user_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.tv_user_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.ll_edit_image, "field 'mEditImage'");
    target.mEditImage = finder.castView(view, R.id.ll_edit_image, "field 'mEditImage'");
    view = finder.findRequiredView(source, R.id.ll_edit_name, "field 'mEditName'");
    target.mEditName = finder.castView(view, R.id.ll_edit_name, "field 'mEditName'");
  }

  @Override public void unbind(T target) {
    target.mImage = null;
    target.mName = null;
    target.mEditImage = null;
    target.mEditName = null;
  }
}
