/*
 * Overlay for an image crop screen that darkens everything outside a centered square and outlines
 * the square with a border. The square's side is the view width minus the horizontal padding on
 * each side, and it is centered vertically, so the padding has to match the image view beneath it.
 * Sizes are recomputed on every draw from the current width and height.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
	private int horizontalPadding;
	private Paint paint;
	private int clipWidth;
	private int borderWidth = 1;
	private int borderColor = Color.WHITE;
	private int topOffset;

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts the 1 dp default to pixels once; at density 3, for example, borderWidth becomes
		// 3.
		borderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
						.getDisplayMetrics());
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		clipWidth = getWidth() - horizontalPadding * 2;
		// Example: a 1080x1920 view with padding 60 gives clipWidth 960 and topOffset 480, so the
		// square spans y 480 to 1440.
		topOffset = (getHeight() - clipWidth)/2;
		// Translucent black for the shaded area outside the square.
		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);// 设置填满
		// Four fills: full-height left and right strips, then top and bottom bands between them,
		// so no area is drawn twice.
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
				getHeight(), paint);
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,
				topOffset, paint);
		canvas.drawRect(horizontalPadding, getHeight() - topOffset,
				getWidth() - horizontalPadding, getHeight(), paint);
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, topOffset, getWidth()
				- horizontalPadding, getHeight() - topOffset, paint);
	}

	/**
	 * Takes pixels and triggers no redraw; the new value is used at the next draw.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

}
