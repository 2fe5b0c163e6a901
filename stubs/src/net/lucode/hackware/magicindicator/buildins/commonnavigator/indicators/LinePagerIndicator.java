// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; served only from JitPack, not
// here): a small working tab indicator for a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom, under the selected title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line is as wide as the title's text (widened on each side by the x offset). */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float lineHeight;

    private int mode;

    private float xOffset;

    private List<Integer> colors;

    private int selectedIndex;

    private View selectedTitle;

    public LinePagerIndicator(Context context) {
        super(context);
        // Fixed at 3 dp in this stub, while MagicIndicator's line height only defaults to 3 dp and
        // has a setter.
        lineHeight = UIUtil.dip2px(context, 3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
        invalidate();
    }

    /**
     * Title i is underlined in colors[i % colors.length].
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageSelected(int index, View titleView) {
        selectedIndex = index;
        selectedTitle = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedTitle == null) {
            return;
        }
        float left;
        float right;
        if (mode == MODE_WRAP_CONTENT) {
            float contentWidth = selectedTitle.getWidth() - selectedTitle.getPaddingLeft() - selectedTitle.getPaddingRight();
            if (selectedTitle instanceof TextView) {
                TextView textView = (TextView) selectedTitle;
                contentWidth = textView.getPaint().measureText(textView.getText().toString());
            }
            float center = (selectedTitle.getLeft() + selectedTitle.getRight()) / 2f;
            left = center - contentWidth / 2f - xOffset;
            right = center + contentWidth / 2f + xOffset;
        } else {
            left = selectedTitle.getLeft() + xOffset;
            right = selectedTitle.getRight() - xOffset;
        }
        if (colors != null && !colors.isEmpty()) {
            paint.setColor(colors.get(selectedIndex % colors.size()));
        }
        // The line jumps straight to the selected title when it is drawn, whereas MagicIndicator's
        // line slides between titles as the pager scrolls.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
