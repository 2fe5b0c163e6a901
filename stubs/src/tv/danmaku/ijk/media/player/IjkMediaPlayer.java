// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player; not served by any
// registry). It decodes and draws nothing: it takes the source and, once prepareAsync is called,
// reports prepared (or, with no source, an error) to the listener the code set, posted to the main
// looper; started, it plays a clip of made-up length on the main looper's clock and stops at its
// end.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    /** Made-up length of every source, in ms. */
    private static final long DURATION = 10000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    /** Position when playback last started or stopped. */
    private long position;
    /** Clock time when playback last started. */
    private long startedAt;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            playing = false;
        }
    };

    /** The stand-in has no native libraries to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * These do nothing here; in ijkplayer they are native calls.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    /**
     * The holder is ignored; ijkplayer draws the video onto it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null || dataSource.isEmpty()) {
                    // Nothing to open: reported as the players report an unknown error (1).
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= DURATION) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endTask, DURATION - position);
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(endTask);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
        dataSource = null;
        onPreparedListener = null;
        onErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Every source lasts 10000 ms here; ijkplayer reports the media's own length.
     */
    @Override
    public long getDuration() {
        return prepared ? DURATION : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public void seekTo(long msec) {
        handler.removeCallbacks(endTask);
        position = Math.max(0, Math.min(msec, DURATION));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            handler.postDelayed(endTask, DURATION - position);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }
}
