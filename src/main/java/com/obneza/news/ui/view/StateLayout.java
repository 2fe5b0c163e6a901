/*
 * A container that stacks a content view with progress, empty and error views and shows one of
 * them at a time through its show methods. Views that are not supplied are inflated from default
 * layouts. Taps on the empty or error view reach one StateListener, which tells them apart by
 * integer tags set on the views. The nested EmptyView builder collects the views, or layout ids to
 * inflate, and a listener, then passes them to the full constructor.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obneza.news.R;

/**
 * Switches between progress, empty, error and content views.
 */
public class StateLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Tag values stored on the empty and error views. onClick switches on them to choose the
     * callback.
     */
    public final static int EMPTY_TAG = 101;
    public final static int ERROR_TAG = 100;

    private View contentView;
    private View errorView;
    private View emptyView;
    private View progressView;

    private LayoutInflater inflater;
    private StateListener clickListener = null;

    public StateLayout(Context context) {
        super(context);
    }

    /**
     * Only the content view is required, and null is rejected with IllegalArgumentException. All
     * four children get MATCH_PARENT params centred in the layout.
     */
    public StateLayout(Context context, View contentView, View progressView, View emptyView, View errorView) {
        super(context);
        if (contentView == null) {
            throw new IllegalArgumentException("The content view can not be null.");
        }

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);

        if (progressView == null) {
            this.progressView = inflater.inflate(R.layout.vw_progress_black, null);
        } else {
            this.progressView = progressView;
        }

        if (emptyView == null) {
            this.emptyView = inflater.inflate(R.layout.vw_empty, null);
        } else {
            this.emptyView = emptyView;
        }

        if (errorView == null) {
            this.errorView = inflater.inflate(R.layout.vw_error, null);
        } else {
            this.errorView = errorView;
        }

        this.contentView = contentView;
        this.emptyView.setTag(EMPTY_TAG);
        // The empty view, default or supplied, must contain a LinearLayout with id ll_click. A tap
        // there calls onEmptyClick directly instead of going through the tag switch.
        LinearLayout toClick = (LinearLayout) this.emptyView.findViewById(R.id.ll_click);
        toClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onEmptyClick();
                }
            }
        });
        this.emptyView.setTag(EMPTY_TAG);
        this.emptyView.setOnClickListener(this);
        this.errorView.setTag(ERROR_TAG);
        this.errorView.setOnClickListener(this);

        // Content is added last, so it is drawn above the others.
        addView(this.progressView, layoutParams);
        addView(this.emptyView, layoutParams);
        addView(this.errorView, layoutParams);
        addView(this.contentView, layoutParams);

        // The layout starts on the content view, with the other three gone.
        showContentView();
    }

    /**
     * Builder for StateLayout. Each setter returns the builder for chaining, and a later setter
     * for the same slot replaces the earlier view. build fails if no content view was set.
     */
    public static class EmptyView {
        private Context context;
        private LayoutInflater inflater;
        private View contentView;
        private View progressView;
        private View emptyView;
        private View errorView;
        private StateListener clickListener;

        public EmptyView(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public EmptyView setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public EmptyView setContentLayout(int viewResId) {
            // Inflated with no parent, so the XML root's layout params are not kept. The
            // StateLayout gives each view its own params when adding it.
            this.contentView = inflater.inflate(viewResId, null);
            return this;
        }

        public EmptyView setProgressView(View progressView) {
            this.progressView = progressView;
            return this;
        }

        public EmptyView setProgressLayout(int viewResId) {
            this.progressView = inflater.inflate(viewResId, null);
            return this;
        }

        public EmptyView setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        public EmptyView setEmptyLayout(int viewResId) {
            this.emptyView = inflater.inflate(viewResId, null);
            return this;
        }

        public EmptyView setErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public EmptyView setErrorLayout(int viewResId) {
            this.errorView = inflater.inflate(viewResId, null);
            return this;
        }

        public EmptyView setClickListener(StateListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public StateLayout build() {
            StateLayout layout = new StateLayout(context, contentView, progressView, emptyView, errorView);
            layout.setClickListener(clickListener);
            return layout;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each show method sets one child VISIBLE and the other three GONE, so the hidden ones take no
     * space.
     */
    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        contentView.setVisibility(GONE);
    }

    public void showErrorView() {
        emptyView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
    }

    public void showProgressView() {
        progressView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        contentView.setVisibility(GONE);
    }

    public void showContentView() {
        contentView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void setClickListener(StateListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the empty and error views are registered here. Their Integer tags pick the callback,
     * and any other tag does nothing. Without a listener, taps are ignored.
     */
    @Override
    public void onClick(View view) {
        if (clickListener == null)
            return;

        int tag = (Integer) view.getTag();
        switch (tag) {
            case EMPTY_TAG:
                clickListener.onEmptyClick();
                break;
            case ERROR_TAG:
                clickListener.onErrorClick();
                break;
        }
    }

    public interface StateListener {
        void onEmptyClick();

        void onErrorClick();
    }
}
