/*
 * Loading placeholder: a LinearLayout that inflates a layout holding a text label and a progress
 * bar, then colors both from app resources. Every constructor chains to the three-argument one,
 * which finds both children and applies the theme, so setContent can be called as soon as the view
 * exists. On detach the view unregisters itself from EventHub.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.obneza.news.R;
import com.obneza.news.manager.EventHub;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class BaseLoadingView extends LinearLayout {
	TextView contentView;
	ProgressBar progressBar;
	Context context;

	public BaseLoadingView(Context context) {
		this(context, null);
	}

	public BaseLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below search them.
		inflate(this.context, R.layout.vw_base_loading, this);

		contentView = (TextView) findViewById(R.id.content);
		// The progress bar is looked up by the platform id android.R.id.progress, so the layout
		// must declare it with that id rather than an app id.
		progressBar = (ProgressBar) findViewById(android.R.id.progress);

		applyTheme();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventHub.unregister(this);
	}

	private void applyTheme() {
		setBackgroundColor(getResources().getColor(R.color.activity_background));
		contentView.setTextColor(getResources().getColor(
				R.color.card_desc_color));
		// The same accent color tints the progress bar on both branches below.
		int accentColor = getResources().getColor(R.color.top_bottom_bar_color);

		// Between ICS and Lollipop the indeterminate drawable is replaced by a circular one
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			progressBar.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context)
					.color(accentColor)
					.strokeWidth(getResources()
							.getDimension(R.dimen.cus_circular_progress_border))
					.build());
			MDTintHelper.setTint(progressBar, accentColor, true);

		} else {
			MDTintHelper.setTint(progressBar, accentColor);
		}
	}

	public void setContent(String text) {
		contentView.setText(text);
	}

}
