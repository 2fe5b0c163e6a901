/*
 * Static helpers that load a URL or file into an ImageView with Glide, adding a placeholder, a
 * cross-fade and, for some helpers, a rounded-corner or circular crop. Each URL loader then calls
 * resumeOrPauseLoading, which pauses or resumes the context's Glide requests according to the
 * Wi-Fi-only preference and the current network. As a result, a load that was just queued may stay
 * pending until requests are resumed later.
 */
package com.obneza.news.manager.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.NetworkUtils;

import java.io.File;

public class ImageLoader {

	public static void load(Context context, String url, ImageView imageView) {
		loadWithPlaceholder(context, url, imageView, R.drawable.shape_default_image_bg);
	}

	public static void loadFile(Context context, File file, ImageView imageView) {
		// Skips both the memory cache and the disk cache, so a file rewritten at the same path is
		// read again; this path does not check the Wi-Fi setting.
		Glide.with(context).load(file).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE).crossFade()
				.placeholder(R.drawable.shape_default_image_bg)
				.into(imageView);
	}

	public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholderImg) {
		// Both load and this helper resolve to loadWithDrawable after turning the resource id into
		// a Drawable.
		loadWithDrawable(context, url, imageView, context.getResources().getDrawable(placeholderImg));
	}

	/**
	 * load and set rounded corner image for ImageView
	 */
	public static void loadRounded(Context context, String url, int corner, ImageView imageView) {
		// The corner value is scaled by display density inside RoundedCornersTransform, so it is
		// not a raw pixel radius.
		Glide.with(context)
				.load(url)
				.crossFade()
				.placeholder(R.drawable.shape_default_image_bg)
				.transform(new BitmapTransformation[]{new RoundedCornersTransform(context, corner)})
				.into(imageView);

		resumeOrPauseLoading(context);
	}

	public static void loadOvalWithOptions(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
		// The listener gets Glide's load callbacks, and the circle crop draws its bitmaps from
		// Glide's shared bitmap pool.
		Glide.with(context)
				.load(url)
				.listener(listener)
				.crossFade()
				.placeholder(R.drawable.shape_default_oval_image_bg)
				.bitmapTransform(new Transformation[]{new CropCircleTransformation(Glide.get(context).getBitmapPool())})
				.into(imageView);

		resumeOrPauseLoading(context);
	}

	/**
	 * load and set oval image for ImageView
	 */
	public static void loadOval(Context context, String url, ImageView imageView) {
		Glide.with(context)
				.load(url)
				.crossFade()
				.placeholder(R.drawable.shape_default_oval_image_bg)
				.bitmapTransform(new Transformation[]{new CropCircleTransformation(Glide.get(context).getBitmapPool())})
				.into(imageView);

		resumeOrPauseLoading(context);
	}

	public static void loadOvalWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
		Glide.with(context)
				.load(url)
				.crossFade()
				.placeholder(placeholder)
				.bitmapTransform(new Transformation[]{new CropCircleTransformation(Glide.get(context).getBitmapPool())})
				.into(imageView);

		resumeOrPauseLoading(context);
	}

	public static void loadWithDrawable(Context context, String url, ImageView imageView, Drawable drawable) {
		Glide.with(context).load(url)
				.crossFade()
				.placeholder(drawable)
				.into(imageView);

		resumeOrPauseLoading(context);
	}

	/**
	 * When the Wi-Fi-only setting is on and the network is not Wi-Fi, this pauses the
	 * context's request manager; otherwise it resumes it.
	 */
	public static void resumeOrPauseLoading(Context context) {
		// A missing preference reads as false and so never pauses; the network type comes from the
		// application context, not from the one passed in.
		if (AppHelper.getInstance().getBoolean("key_wifi_down_setting", false)
				&& NetworkUtils.getNetworkType(MyApplication.gContext) != NetworkUtils.NetworkType.WIFI) {
			Glide.with(context).pauseRequests();
		} else {
			Glide.with(context).resumeRequests();
		}
	}
}
