/*
 * Crop screen container stacking a ClipZoomImageView under a ClipImageBorderView, both filling the
 * layout. It converts a 20 dp padding to pixels and gives the same value to both children, so the
 * overlay's square and the image view's crop area line up. setImageUrl decodes a file path into a
 * downsampled bitmap for the image view, and getClipBitmap asks that view for the cropped result.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.obneza.news.util.BitmapSaver;

public class ClipImageLayout extends RelativeLayout {
	private int horizontalPadding = 20;

	private ClipZoomImageView zoomImageView;
	private ClipImageBorderView borderView;
	private Context mContext;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(zoomImageView, lp);
		// Added second, so the border overlay draws above the image.
		addView(borderView, lp);

		horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);

	}

	/**
	 * Only stores the value; both children keep the padding given to them in the constructor.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	public void setImageUrl(String path) {
		// Samples the file down while its shorter side stays at least the screen width, so a
		// large camera photo is not decoded at full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, with no pixels
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The ratio is screen width over the shorter image side; for example 1080 / 3000 = 0.36,
		// which BitmapSaver.calcSampleSize turns into the sample size.
		options.inSampleSize = BitmapSaver.calcSampleSize(getResources().getDisplayMetrics().widthPixels
				/ (float) Math.min(options.outWidth, options.outHeight));
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at the chosen sample size.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		zoomImageView.setImageBitmap(bitmap);
	}

	public Bitmap getClipBitmap() {
		return zoomImageView.clip();
	}
}
