/*
 * A four-step font size slider. A thumb layout (moveLayout) follows the finger along the bar and,
 * on release, snaps to one of four positions whose index becomes the progress. The track is split
 * into six steps of stepWidth, computed in onSizeChanged. The stops sit at 0, 2, 4 and 6 steps,
 * and the snapping thresholds sit halfway between them at 1, 3 and 5 steps. setProgress places the
 * thumb and shows the matching label, and on a real change it tells the listener 100 ms later
 * through the TaskRunner. onLayout calls setProgress again, so each layout pass puts the thumb
 * back at its stop.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.handler.TaskRunner;
import com.obneza.news.R;
import com.obneza.news.util.DensityUtil;
import com.obneza.news.util.Logger;

public class SettingFontSeekbar extends RelativeLayout {

    /**
     * Progress values. setProgress places the thumb only for these four; any other value leaves it
     * at the left with the small label.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIAN = 1;
    public static final int SIZE_LARGE = 2;
    public static final int SIZE_SPECIAL_LARGE = 3;
    public static final String TAG = "SettingFontSeekbar";


    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int defaultThumbSize;
    private int thumbSize;
    private int minLeft, maxLeft;
    private int minTop, maxTop;
    /**
     * Extra pixels above and below the thumb where a touch can still start a drag.
     */
    private int touchPadding = 8;
    private int thumbMargin = 2;
    private int stepWidth;
    private ProgressChangeListener progressListener;
    private TaskRunner handler;

    /**
     * Set by an accepted ACTION_DOWN and cleared only on lift or cancel. A down that arrives while
     * it is set goes to RelativeLayout's own handling.
     */
    private boolean touching = false;

    private int progress = 0;
    RelativeLayout moveLayout;
    TextView fontText;
    TextView specialFontText;

    public SettingFontSeekbar(Context context) {
        super(context);
        init();
    }

    public SettingFontSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingFontSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.vw_setting_seekbar, this, true);
        thumbSize = defaultThumbSize = DensityUtil.dpToPx(20.0F);
        moveLayout = (RelativeLayout) findViewById(R.id.rl_font_move);

        fontText = (TextView)findViewById(R.id.tv_font_text);
        specialFontText = (TextView) findViewById(R.id.tv_special_font_text);
        handler = new TaskRunner();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Worked example with a 40 px thumb in a 640 by 80 px view. Touches start only between y
        // 12 and 68, the thumb centre moves between x 22 and 618, and stepWidth is (640 - 40) / 6
        // = 100.
        minTop = (h - defaultThumbSize) / 2 - touchPadding;
        maxTop = (h + defaultThumbSize) / 2 + touchPadding;
        minLeft = thumbSize / 2 + thumbMargin;
        maxLeft = w - thumbSize / 2 - thumbMargin;
        stepWidth = (w - thumbSize) / 6;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.log(TAG, "onLayout!!!");
        // super.onLayout places the thumb by its layout params and undoes any earlier layout()
        // call. Setting the same progress again moves it back to its stop, and no listener call
        // follows because the value is unchanged.
        setProgress(this.progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and so does not take the gesture.
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the vertical band around the thumb is left to RelativeLayout's
                // handling and starts no drag.
                if (event.getY() < minTop || event.getY() > maxTop) {
                    return super.onTouchEvent(event);
                }
                if (!touching) {
                    touching = true;
                    moveThumb(event);
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateProgressFromTouch(event);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void moveThumb(MotionEvent event) {
        // Positions outside minLeft..maxLeft are ignored, so the thumb stays at its last in-range
        // spot. An x of 300 with a 40 px thumb puts its left edge at 280.
        if (event.getX() < minLeft || event.getX() > maxLeft)
            return;

        int left = (int) (event.getX() - thumbSize / 2);
        int right = left + moveLayout.getWidth();
        moveLayout.layout(left, moveLayout.getTop(), right, moveLayout.getBottom());
    }

    private void updateProgressFromTouch(MotionEvent event) {
        int progress;
        float x = event.getX();
        int offset = thumbSize / 2;
        // With the example sizes (thumb 40, step 100) the offset is 20. An x up to 120 gives
        // small, up to 320 median, up to 520 large, and anything beyond gives special large.
        if (x <= offset + stepWidth)
            progress = SIZE_SMALL;
        else if (x <= offset + stepWidth * 3)
            progress = SIZE_MEDIAN;
        else if (x <= offset + stepWidth * 5)
            progress = SIZE_LARGE;
        else
            progress = SIZE_SPECIAL_LARGE;

        setProgress(progress);
        // Clearing the flag here lets the next ACTION_DOWN start a new drag.
        touching = false;
    }

    public void setProgress(int progress) {
        boolean changed = progress != this.progress;
        this.progress = progress;
        int left = 0;
        String text = getResources().getString(R.string.small);
        switch (progress) {
            case SIZE_SMALL:
                left = 0;
                break;
            case SIZE_MEDIAN:
                left = stepWidth * 2;
                text = getResources().getString(R.string.median);
                break;
            case SIZE_LARGE:
                left = stepWidth * 4;
                text = getResources().getString(R.string.large);
                break;
            case SIZE_SPECIAL_LARGE:
                // The last stop uses the full free width instead of six steps, so rounding in
                // stepWidth leaves no gap at the right. With width 640 and thumb 40 it is 600.
                left = viewWidth - thumbSize;
                text = getResources().getString(R.string.special_large);
                break;
        }
        int right = left + moveLayout.getWidth();
        Logger.log(TAG, "left:" + left + "progress:" + progress);
        // The largest size switches to its own label view instead of changing the text.
        if(progress == SIZE_SPECIAL_LARGE){
            fontText.setVisibility(View.INVISIBLE);
            specialFontText.setVisibility(View.VISIBLE);
        }else {
            fontText.setVisibility(View.VISIBLE);
            specialFontText.setVisibility(View.INVISIBLE);
            // The same text is not set again, so a layout pass does not ask for another one.
            if (!text.contentEquals(fontText.getText())) {
                fontText.setText(text);
            }
        }
        moveLayout.layout(left, moveLayout.getTop(), right, moveLayout.getBottom());

        // The runnable reads this.progress when it runs, not the argument, so it reports whatever
        // value is current then. It is scheduled only when the progress changed, not on the
        // layout passes that place the thumb again through onLayout.
        if (changed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onProgressChanged(SettingFontSeekbar.this, SettingFontSeekbar.this.progress);
                    }
                }
            }, 100L);
        }
    }

    public void setProgressChangeListener(ProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressChangeListener {
        void onProgressChanged(SettingFontSeekbar seekbar, int progress);
    }
}
