package com.obneza.news.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that the user drags and pinches behind ClipImageBorderView's square. The image always
 * covers the square (the view width minus both paddings, centred vertically), and clip() returns
 * what the square shows.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_SCALE_TIMES = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private int horizontalPadding;
	private float minScale;
	private float lastX, lastY;
	private boolean fitted;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing fitted makes the next layout fit the new bitmap; requestLayout makes that
		// layout happen.
		fitted = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		// The width is 0 before the first layout. The fit runs once per bitmap, so later layouts
		// keep the user's zoom and drag.
		if (fitted || d == null || getWidth() == 0) {
			return;
		}
		// Scales the image so its shorter side just fills the square, and centres it.
		int clipWidth = getWidth() - horizontalPadding * 2;
		// The larger ratio makes the shorter side fill the square. Example: square 600, image
		// 1200x800 gives max(0.5, 0.75) = 0.75, that is 900x600.
		minScale = Math.max((float) clipWidth / d.getIntrinsicWidth(), (float) clipWidth / d.getIntrinsicHeight());
		matrix.setScale(minScale, minScale);
		// The paddings are equal and the square is centred vertically, so centring in the view
		// also centres on the square.
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * minScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * minScale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, including those before a drawable is set.
		scaleDetector.onTouchEvent(event);
		if (getDrawable() == null) {
			return true;
		}
		// Drags follow the average of the pointers (leaving out one being lifted), so adding or
		// lifting a finger does not make the image jump.
		int action = event.getActionMasked();
		// getPointerCount still includes the lifted pointer during ACTION_POINTER_UP, so its index
		// is skipped.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != lifted) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		// count is never 0: ACTION_POINTER_UP means at least two pointers are down, and no other
		// action skips one.
		x /= count;
		y /= count;
		// Only a move translates. Other actions just reset the reference point to the new average.
		if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			keepSquareCovered();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float current = currentScale();
		float factor = detector.getScaleFactor();
		// Keeps the scale between the fitted scale and MAX_SCALE_TIMES of it.
		factor = Math.max(minScale / current, Math.min(factor, minScale * MAX_SCALE_TIMES / current));
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		// Zooming out around the focus point can pull an edge inside the square, so the image is
		// pushed back.
		keepSquareCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only scales uniformly and translates, so MSCALE_X is the whole scale.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the image back so no edge of it lies inside the clip square, then applies the matrix.
	 */
	private void keepSquareCovered() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int clipWidth = getWidth() - horizontalPadding * 2;
		float clipTop = (getHeight() - clipWidth) / 2f;
		float dx = 0, dy = 0;
		// The scale is at least minScale, so the image is never smaller than the square and at
		// most one side per axis needs moving.
		if (rect.left > horizontalPadding) {
			dx = horizontalPadding - rect.left;
		} else if (rect.right < getWidth() - horizontalPadding) {
			dx = getWidth() - horizontalPadding - rect.right;
		}
		if (rect.top > clipTop) {
			dy = clipTop - rect.top;
		} else if (rect.bottom < clipTop + clipWidth) {
			dy = clipTop + clipWidth - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * Returns the part of the image inside the clip square, at the view's pixel size.
	 */
	public Bitmap clip() {
		// Draws the view with its current matrix and crops the square, so the result is in screen
		// pixels, not at the source image's resolution.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int clipWidth = getWidth() - horizontalPadding * 2;
		return Bitmap.createBitmap(bitmap, horizontalPadding, (getHeight() - clipWidth) / 2, clipWidth, clipWidth);
	}
}
