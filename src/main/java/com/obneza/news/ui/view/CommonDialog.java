/*
 * Base dialog that supplies a shared frame and makes subclasses place their own view inside it.
 * The frame holds an optional title header, a content container and an optional two-button bar.
 * init runs from both constructors, inflates the frame and installs it once through the platform's
 * setContentView; after that, setContent swaps the container's child. The button setters keep the
 * two divider views matched to which buttons are visible. The title setters hide the header or the
 * subtitle when given empty text.
 */
package com.obneza.news.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obneza.news.R;

public class CommonDialog extends Dialog {

	protected View mContent;
	protected DialogTitleView mHeader;
	protected FrameLayout mContainer;

	protected Button mNegativeBtn;
	protected Button mPositiveBtn;
	protected View mButtonBarDivider;
	protected View mButtonDivider;

	/**
	 * Used by a button whose listener is null; it just closes the dialog.
	 */
	protected DialogInterface.OnClickListener mDismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public CommonDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	@SuppressLint("InflateParams")
	protected void init(Context context) {
		// Must come before super.setContentView below, since Android refuses window features once
		// content is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setCancelable(true);
		// Defaults for every subclass: back press cancels, outside taps do not, unless a subclass
		// changes it as the bottom sheets do in onCreate.
		setCanceledOnTouchOutside(false);

        mContent = LayoutInflater.from(context).inflate(R.layout.vw_dialog_common, null);
        mHeader = (DialogTitleView) mContent.findViewById(R.id.dialog_header);
		mContainer = (FrameLayout) mContent.findViewById(R.id.content_container);
		mButtonBarDivider = mContent.findViewById(R.id.button_bar_divider);
		mButtonDivider = mContent.findViewById(R.id.button_divider);

		mPositiveBtn = (Button) mContent.findViewById(R.id.positive_btn);
		mNegativeBtn = (Button) mContent.findViewById(R.id.negative_btn);


		// Calls Dialog's implementation directly, because this class's own setContentView
		// overrides do not install views.
		super.setContentView(mContent);
	}



	public TextView getTitleTextView() {
		return mHeader.titleView;
	}

	public void setTitleDividerVisible(boolean show) {
		mHeader.titleDivider.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setContent(View contentView) {
		setContent(contentView, 0);
	}

	public void setContent(View contentView, int padding) {
		// Removing earlier content keeps a single child in the container. The padding is applied
		// equally to all four sides and is 0 in every caller shown.
		mContainer.removeAllViews();
		mContainer.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mContainer.addView(contentView, params);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout id is ignored; content has to be supplied as a View through setContent.
		setContent(null);
	}

	@Override
	public void setContentView(View view) {
		setContentView(null, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Both View overloads end here, so passing a View to setContentView always throws;
		// setContent is the way in.
		throw new Error("Dialog: User setContent (View view) instead!");
	}

	public void setNegativeButton (int strId, DialogInterface.OnClickListener listener)
	{
		setNegativeButton(getContext().getString(strId), listener);
	}

	public void setNegativeButton (String str, final DialogInterface.OnClickListener listener)
	{
		// A null or empty label hides the button together with the thin divider between the
		// buttons. Otherwise the button is shown, and a click passes which = 0 to the listener, or
		// dismisses the dialog when the listener is null.
		if (!TextUtils.isEmpty(str)) {
			mNegativeBtn.setText(str);
			mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(CommonDialog.this, 0);
					} else {
						mDismissListener.onClick(CommonDialog.this, 0);
					}
				}
			});
			mNegativeBtn.setVisibility(View.VISIBLE);

			// 此处对分隔符的显示进行处理
			// 当 出现了 negative 的时候并且 positive 可见的时候，显示极细分隔符
			if (mPositiveBtn.getVisibility() == View.VISIBLE) {
				mButtonDivider.setVisibility(View.VISIBLE);
			}
		} else {
			mNegativeBtn.setVisibility(View.GONE);

			mButtonDivider.setVisibility(View.GONE);
		}

		// 当 positive 和 negative 同时不可见的时候，隐藏分隔线
		if (mPositiveBtn.getVisibility() == View.VISIBLE || mNegativeBtn.getVisibility() == View.VISIBLE) {
			mButtonBarDivider.setVisibility(View.VISIBLE);
		} else {
			mButtonBarDivider.setVisibility(View.GONE);
		}
	}

	public void setPositiveButton (int strId, DialogInterface.OnClickListener listener)
	{
		setPositiveButton(getContext().getString(strId), listener);
	}

	public void setPositiveButton (String str, final DialogInterface.OnClickListener listener)
	{
		if (!TextUtils.isEmpty(str)) {
			mPositiveBtn.setText(str);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The positive button also reports which = 0, the same value as the
						// negative one, so a listener shared by both cannot tell them apart by
						// which.
						listener.onClick(CommonDialog.this, 0);
					} else {
						mDismissListener.onClick(CommonDialog.this, 0);
					}
				}
			});
			mPositiveBtn.setVisibility(View.VISIBLE);
			if (mNegativeBtn.getVisibility() == View.VISIBLE) {
				mButtonDivider.setVisibility(View.VISIBLE);
			}
		} else {
			mPositiveBtn.setVisibility(View.GONE);

			mButtonDivider.setVisibility(View.GONE);
		}

		// 当 positive 和 negative 同时不可见的时候，隐藏分隔线
		if (mPositiveBtn.getVisibility() == View.VISIBLE || mNegativeBtn.getVisibility() == View.VISIBLE) {
			mButtonBarDivider.setVisibility(View.VISIBLE);
		} else {
			mButtonBarDivider.setVisibility(View.GONE);
		}
	}

	public void setSubTitle(int strId) {
		setSubTitle(getContext().getResources().getString(strId));
	}

	public void setSubTitle(CharSequence str) {
		// A null or empty value hides only the subtitle; the header itself stays visible.
		if (str != null && str.length() > 0) {
			mHeader.subtitleView.setText(str);
			mHeader.subtitleView.setVisibility(View.VISIBLE);
		} else {

			mHeader.subtitleView.setVisibility(View.GONE);
		}
	}

	public Button getNegativeBtn() {
		return mNegativeBtn;
	}

	public Button getPositiveBtn() {
		return mPositiveBtn;
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getResources().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title hides the whole header, subtitle and divider included.
		if (title != null && title.length() > 0) {
			mHeader.titleView.setText(title);
			mHeader.setVisibility(View.VISIBLE);
		} else {

			mHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
