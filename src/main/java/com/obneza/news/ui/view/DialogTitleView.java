/*
 * Header view for CommonDialog that inflates its own title, subtitle, button row and divider and
 * exposes them as public fields for the dialog to fill. setMode switches between a full-size title
 * and a compact one with no buttons.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obneza.news.R;

public class DialogTitleView extends FrameLayout {

    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout buttonWell;

    public View titleDivider;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_COMPACT = 1;

    public DialogTitleView(Context context) {
        super(context);
        initViews();
    }

    public DialogTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DialogTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflates into this FrameLayout itself, so the findViewById calls below search the
        // inflated children.
        inflate(getContext(), R.layout.vw_dialog_title, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setTextColor(getResources().getColor(R.color.dialog_title_text_color));
        subtitleView = (TextView) findViewById(R.id.subtitle_tv);
        buttonWell = (LinearLayout) findViewById(R.id.button_well);
        titleDivider = findViewById(R.id.title_divider);
    }

    public void addButton(View button, OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
        buttonWell.addView(button);
    }

    /**
     * Any value other than MODE_COMPACT takes the default branch. Compact empties and hides the
     * button row, sets 16dip text and halves the padding by integer division, so 15px becomes 7px.
     * Default sets 22dip text and full padding but does not make the button row visible again.
     */
    public void setMode(int mode) {
        int padding = (int) getContext().getResources().getDimension(R.dimen.global_dialog_padding);
        if (mode == MODE_COMPACT) {
            // remove all buttons.
            buttonWell.removeAllViews();
            buttonWell.setVisibility(View.GONE);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            padding = padding / 2;
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }

        titleView.setPadding(padding, padding, padding, padding);
    }
}
