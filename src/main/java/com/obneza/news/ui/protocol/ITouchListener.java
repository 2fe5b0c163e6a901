/*
 * Touch callback taking a view and a MotionEvent and returning a boolean, like
 * View.OnTouchListener.
 */
package com.obneza.news.ui.protocol;

import android.view.MotionEvent;
import android.view.View;

public interface ITouchListener {
	boolean onTouch(View v, MotionEvent event);
}
