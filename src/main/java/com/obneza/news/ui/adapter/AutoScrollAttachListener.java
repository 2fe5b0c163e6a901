/*
 * Ties a banner's auto-scroll task to its view's window attachment. Posting and cancelling go
 * through the shared TaskRunner, and a subclass says whether scrolling should resume.
 */
package com.obneza.news.ui.adapter;

import android.view.View;

import com.common.util.handler.TaskRunner;

/**
 * 焦点图离开窗口(被回收或页面关闭)时停止自动滚动, 回到窗口时再继续
 */
abstract class AutoScrollAttachListener implements View.OnAttachStateChangeListener {
    private final TaskRunner runner;
    private final Runnable autoScrollTask;

    AutoScrollAttachListener(TaskRunner runner, Runnable autoScrollTask) {
        this.runner = runner;
        this.autoScrollTask = autoScrollTask;
    }

    /** Read each time the header comes back into the window. */
    abstract boolean isAutoScrolling();

    @Override
    public void onViewAttachedToWindow(View v) {
        // Removing first keeps at most one pending task, so repeated attach events cannot stack
        // several scroll posts.
        runner.removeCallbacks(autoScrollTask);
        if (isAutoScrolling()) {
            // The first scroll after reattaching waits 2500 ms instead of firing at once.
            runner.postDelayed(autoScrollTask, 2500L);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        runner.removeCallbacks(autoScrollTask);
    }
}
