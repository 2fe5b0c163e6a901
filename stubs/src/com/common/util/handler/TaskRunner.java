// Stand-in for the small main-thread runner the app shipped as a library (no registry serves it).
// One class for the names the code used for it: com.b.a.a.c, com.common.util.handler.TaskRunner,
// com.lib.util.task.TaskRunner, com.async.task.executor.TaskRunner, com.common.os.handler.TaskHandler.
package com.common.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class TaskRunner {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Same as {@link #post(Runnable)}.
     */
    public void execute(Runnable r) {
        post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
