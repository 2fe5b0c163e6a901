/*
 * A Glide transformation that copies a bitmap into a same-sized ARGB_8888 bitmap and paints it as
 * a rounded rectangle filled by a shader of the source. The corner radius is the given value
 * multiplied by the system display density, and getId adds the rounded radius to Glide's cache
 * key.
 */
package com.obneza.news.manager.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransform extends BitmapTransformation {

	private float radius = 0f;

	public RoundedCornersTransform(Context context) {
		this(context, 4);
	}

	public RoundedCornersTransform(Context context, int borderPx) {
		super(context);
		// For example, the default 4 at a density of 2.0 gives a radius of 8 px.
		radius = borderPx * Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
			int outHeight) {
		// outWidth and outHeight are ignored, so the result always keeps the source's size.
		return roundCorners(pool, toTransform);
	}

	private Bitmap roundCorners(BitmapPool pool,
			Bitmap source) {

		if (source == null)
			return null;

		// A pooled bitmap of the same size and config is reused when one is available; otherwise a
		// new bitmap is allocated.
		Bitmap result = pool.get(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// CLAMP with a rectangle the size of the source maps source pixels one to one, so only the
		// corners change.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);

		RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rectF, radius, radius, paint);

		return result;

	}

	@Override
	public String getId() {
		// For a radius of 8.0 the id is the class name followed by 8, which gives each radius its
		// own cache entries.
		return getClass().getName() + Math.round(radius);
	}
}
