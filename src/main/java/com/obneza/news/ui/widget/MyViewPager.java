/*
 * A ViewPager that, during its own touch handling, claims a gesture from its parent once the
 * finger has moved farther horizontally than vertically.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager解决嵌套滑动无效的问题
 * <p/>
 *
 */
public class MyViewPager extends ViewPager {

    private float downX;
    private float downY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for every later move in the same gesture.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动时禁止父布局拦截事件
                float moveDx = ev.getX() - downX;
                float moveDy = ev.getY() - downY;
                // With dx 30 and dy 10 the parent is asked to stop intercepting; a mostly vertical
                // move leaves the parent free to take the gesture.
                if (Math.abs(moveDx) > Math.abs(moveDy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }

    }

}
