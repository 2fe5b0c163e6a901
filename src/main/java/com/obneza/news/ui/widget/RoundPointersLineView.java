/*
 * A horizontal, centered row of dot views that marks one selected index. populate rebuilds the
 * dots for a count and selects one, and setCurrentItem then moves the selection. The selected dot
 * gets setSelected(true) and, when scaling is enabled, grows to the configured scale while the old
 * one shrinks back. Margin, scale rate and the scale switch come from XML attributes, and
 * setPointLayoutId picks a custom dot layout for the next populate.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.obneza.news.R;
import com.obneza.news.util.DensityUtil;

/**
 * 圆点指示器.
 * <p/>
 */
public class RoundPointersLineView extends LinearLayout {

    /**
     * Here is the default margin between the points.
     */
    private static final int DEFAULT_MARGIN = DensityUtil.dpToPx(4.0F);

    /**
     * The default scaling rate of the point
     */
    private static final float DEFAULT_SCALE = 1f;

    /**
     * The scaling rate of the point
     */
    private float scale;

    /**
     * the current context
     */
    private Context context;

    /**
     * Here is the margin between the points
     */
    private int margin;

    /**
     * Set whether there is a zooming effect
     */
    private boolean animated;

    /**
     * The location where the focus is currently in
     */
    private int currentIndex;

    /**
     * Integer.MIN_VALUE marks that no custom layout was set, so populate inflates the default dot
     * layout.
     */
    private int pointLayoutId = Integer.MIN_VALUE;

    public RoundPointersLineView(Context context) {
        this(context, null);
    }

    public RoundPointersLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundPointersLineView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context = context;

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundPointersLineView, defStyleAttr, 0);

        // Defaults apply when an attribute is missing: the default margin, a scale of 1, which
        // gives no visible size change, and scaling off.
        margin = a.getDimensionPixelSize(R.styleable.RoundPointersLineView_pointMargin, DEFAULT_MARGIN);

        scale = a.getFloat(R.styleable.RoundPointersLineView_pointScaleRate, DEFAULT_SCALE);

        animated = a.getBoolean(R.styleable.RoundPointersLineView_pointScaleEnabled, false);

        a.recycle();

        configure();
    }


    private void configure() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置圆点布局
     *
     * @param pointLayoutId 圆点布局
     */
    public void setPointLayoutId(int pointLayoutId) {
        this.pointLayoutId = pointLayoutId;
    }

    /**
     * Populate the view with the number of points
     *
     * @param amount
     */
    public void populate(int amount, int currentItem) {

        removeAllViews();

        // With zero or one item no dots are built and the view is hidden; the children removed
        // above are not replaced.
        if (amount <= 1) {
            setVisibility(View.GONE);
        } else {

            setVisibility(View.VISIBLE);

            if (currentItem > amount) {
                throw new IllegalStateException("The value of the currentItem param is larger than amount.");
            }

            this.currentIndex = currentItem;

            for (int i = 0; i < amount; i++) {
                View pointer;
                if (pointLayoutId == Integer.MIN_VALUE) {
                    pointer = LayoutInflater.from(context).inflate(R.layout.vw_focus_round, this, false);
                } else {
                    pointer = LayoutInflater.from(context).inflate(pointLayoutId, this, false);
                }

                // Inflating with this view as parent but not attached gives the dot LinearLayout
                // params, which this cast relies on.
                RoundPointersLineView.LayoutParams layoutParams = (RoundPointersLineView.LayoutParams)
                        pointer.getLayoutParams();
                // Each dot gets the margin on its left and the last one also on its right, so 3
                // dots produce 4 gaps of equal width.
                if (i < amount - 1) {
                    layoutParams.setMargins(margin, 0, 0, 0);
                } else {
                    layoutParams.setMargins(margin, 0, margin, 0);
                }
                pointer.setLayoutParams(layoutParams);

                addView(pointer);
                // The dot is selected right after it is added, when getChildAt can already find
                // it; currentIndex equals i here, so only the select step of updateSelection runs.
                if (i == currentIndex) {
                    updateSelection(currentIndex);
                }
            }

        }
    }

    /**
     * Set which point is in focus
     *
     * @param currentItem
     */
    public void setCurrentItem(int currentItem) {
        // Repeating the current index does nothing, so animations are not restarted.
        if (currentItem != currentIndex) {
            updateSelection(currentItem);
        }
    }

    /**
     * Update the focus of a point
     *
     * @param index
     */
    private void updateSelection(int index) {
        // index must be below the count passed to populate, since getChildAt returns null past the
        // last child.
        View nextView = getChildAt(index);

        if (index != currentIndex) {
            View currentView = getChildAt(currentIndex);
            currentView.setSelected(false);
            if (animated) {
                // Shrinks the old dot from the scale rate back to normal size around its center;
                // fillAfter keeps the final size after the 10 ms run.
                ScaleAnimation anim = new ScaleAnimation(scale, DEFAULT_SCALE, scale, DEFAULT_SCALE,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setDuration(10);
                anim.setFillAfter(true);

                currentView.startAnimation(anim);
            }
            currentIndex = index;
        }
        nextView.setSelected(true);
        if (animated) {
            // Grows the new dot from normal size to the scale rate over 100 ms, and fillAfter
            // leaves it enlarged.
            ScaleAnimation anim = new ScaleAnimation(DEFAULT_SCALE, scale, DEFAULT_SCALE, scale,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setDuration(100);
            anim.setFillAfter(true);

            nextView.startAnimation(anim);
        }
        requestLayout();
    }

}
