// Stand-in for the UtoVR panorama player SDK's UVMediaPlayer (com.utovr.player; not served by any
// registry). It renders nothing and decodes nothing: it takes the source and plays it as a clip of
// made-up length on the main looper's clock, reporting to the listeners the host sets what the
// player would: createEnv to the hosting UVPlayerCallBack once built; on setSource, load started,
// buffering (3), ready (4) and load completed, then plays at once; ended (5) when the clip is over.
package com.utovr.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UVMediaPlayer {

    /** Made-up length of every source, in ms. */
    private static final long DURATION = 10000L;

    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UVPlayerCallBack callBack;
    private UVEventListener listener;
    private UVInfoListener infoListener;

    private String source;
    private boolean playing;
    /** Position when playback last started or stopped. */
    private long position;
    /** Clock time when playback last started. */
    private long startedAt;

    private boolean gyroEnabled = true;
    private boolean dualScreenEnabled;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            playing = false;
            if (callBack != null) {
                callBack.updateProgress(position);
            }
            if (listener != null) {
                listener.onStateChanged(STATE_ENDED);
            }
        }
    };

    /**
     * @param context   the hosting activity; when it is a UVPlayerCallBack it gets createEnv
     * @param container the view the video would be drawn in
     */
    public UVMediaPlayer(Context context, RelativeLayout container) {
        if (context instanceof UVPlayerCallBack) {
            callBack = (UVPlayerCallBack) context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.createEnv();
                    }
                }
            });
        }
    }

    public void setToolbar(RelativeLayout toolbar, View screenshotButton, ImageView backButton) {
    }

    public void initPlayer() {
    }

    public void setListener(UVEventListener listener) {
        this.listener = listener;
    }

    public void setInfoListener(UVInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setSource(UVMediaType type, String path) {
        handler.removeCallbacks(endTask);
        source = path;
        position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onLoadStarted();
                }
                if (listener != null) {
                    listener.onStateChanged(STATE_BUFFERING);
                    listener.onStateChanged(STATE_READY);
                }
                if (infoListener != null) {
                    infoListener.onLoadCompleted();
                }
                if (callBack != null) {
                    callBack.updateProgress(getCurrentPosition());
                }
            }
        });
        handler.postDelayed(endTask, DURATION);
    }

    public void play() {
        if (source == null || playing) {
            return;
        }
        if (position >= DURATION) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endTask, DURATION - position);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(endTask);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        handler.removeCallbacks(endTask);
        position = Math.max(0, Math.min(msec, DURATION));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            handler.postDelayed(endTask, DURATION - position);
        }
    }

    public long getDuration() {
        return source == null ? 0 : DURATION;
    }

    public long getBufferedPosition() {
        return getDuration();
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void setGyroEnabled(boolean enabled) {
        gyroEnabled = enabled;
    }

    public boolean isGyroEnabled() {
        return gyroEnabled;
    }

    public void setDualScreenEnabled(boolean enabled) {
        dualScreenEnabled = enabled;
    }

    public boolean isDualScreenEnabled() {
        return dualScreenEnabled;
    }

    public void cancelHideToolbar() {
    }

    public void onResume(Context context) {
    }

    public void onPause() {
        pause();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        source = null;
        callBack = null;
        listener = null;
        infoListener = null;
    }
}
