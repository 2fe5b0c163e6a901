/*
 * Wraps an IjkMediaPlayer in a frame that holds a SurfaceView and an optional controller overlay.
 * setVideoPath builds a new player, hooks its prepared and error callbacks and starts asynchronous
 * preparation. The surface callbacks attach or detach the display whenever a player exists,
 * whichever of the two comes first. Playback calls check the prepared flag, and startWhenPrepared
 * records the play state the caller wants, so a start() issued early is carried out in onPrepared.
 * release drops the player and, if asked, that wanted state.
 */
package com.obneza.news.ui.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video path with IjkMediaPlayer on a SurfaceView, with a media controller laid over it.
 * start() before the player is prepared is remembered and done once it is.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private CustomMediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    /**
     * Set in onPrepared and cleared on error and release; isInPlaybackState uses it to gate every
     * player call.
     */
    private boolean prepared;
    /**
     * The play state the caller last asked for: start sets it, and pause, errors and release(true)
     * clear it.
     */
    private boolean startWhenPrepared;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        // This view receives the surface lifecycle, so the display can be attached to whichever
        // player exists at the time.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the controller shown over the video.
     */
    public void setMediaController(CustomMediaController controller) {
        // Only the previous controller is removed; the new one is added above the SurfaceView and
        // linked back for its play button.
        if (mediaController != null) {
            removeView(mediaController);
        }
        mediaController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setVideoView(this);
    }

    /**
     * Drops any current player and prepares a new one for the path.
     */
    public void setVideoPath(String path) {
        // release(false) keeps startWhenPrepared, so a video that was playing starts the new path
        // automatically once it is prepared.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // prepared must be set before start() below, otherwise isInPlaybackState would
                // skip the call.
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // After an error the view reports it cannot play and forgets any pending start;
                // the result is true only when a listener handled the error.
                prepared = false;
                startWhenPrepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // Without a surface yet, surfaceCreated sets the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed setup is reported to the listener as MEDIA_ERROR_UNKNOWN with extra 0;
            // prepared stays false, so playback calls do nothing.
            startWhenPrepared = false;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * True once the player is prepared and has not failed or been released.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && prepared;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
        }
        // The flag is set even when playback starts now, so a later setVideoPath, which calls
        // release(false), keeps playing.
        startWhenPrepared = true;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Clearing the flag also cancels a start() that is still waiting for preparation.
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        // Returns 0 until the player is prepared, so controllers show zero length before the video
        // is ready.
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Stops the player; the callers release it next.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Releases the player. With clearTargetState false, a start() asked for earlier still applies
     * to the next path.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes every later call see no player until setVideoPath builds
            // one.
            mediaPlayer = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap on the video shows or hides the controller.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            // Each touch-down toggles the controller; returning true keeps the rest of the gesture
            // coming to this view.
            mediaController.setVisibility(mediaController.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a player built later in setVideoPath can use it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached when the surface goes, so the player stops rendering into a
        // destroyed surface.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
