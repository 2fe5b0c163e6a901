// Stand-in for Google VR SDK's VrPanoramaView (com.google.vr:sdk-panowidget; served only from
// Google's own repository, not here). It renders no sphere: it shows the loaded bitmap flat,
// scaled to fill the view. The info, stereo and fullscreen buttons are not drawn.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {

    private final ImageView imageView;

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    /**
     * Ignores options; the Google VR view reads inputType to treat the bitmap as mono or stereo.
     */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    /** Nothing is rendered continuously, so there is nothing to resume. */
    public void resumeRendering() {
    }

    public void pauseRendering() {
    }

    public static class Options {

        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }
}
