package com.obneza.news.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obneza.news.manager.image.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Standard jiecao player with a share button in its top bar, a cover image loaded from a url, and
 * a callback that hears share clicks and each start of playback with the row position it was
 * given.
 */
public class JCVideoPlayerKanfa extends JCVideoPlayerStandard {

    public interface PlayerCallback {
        void onShare();

        void onPlay(int position);
    }

    /**
     * Rotates the playing video in and out of fullscreen with the device; register it with a
     * SensorManager for the accelerometer.
     */
    public static class AutoFullscreenListener extends JCAutoFullscreenListener {
    }

    private ImageView shareButton;
    private PlayerCallback callback;
    private int position;

    public JCVideoPlayerKanfa(Context context) {
        super(context);
    }

    public JCVideoPlayerKanfa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // The button sits at the right end of the top bar, full height, and starts hidden.
        super.init(context);
        // Shown only once a callback is set, so the fullscreen copy of the player, which gets
        // none, has no dead button.
        shareButton = new ImageView(context);
        shareButton.setImageResource(fm.jiecao.jcvideoplayer_lib.R.drawable.jc_click_share_selector);
        shareButton.setVisibility(GONE);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShare();
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // topContainer comes from the standard player's layout and must exist once super.init has
        // run.
        topContainer.addView(shareButton, lp);
    }

    public void setThumb(String url) {
        ImageLoader.load(getContext(), url, thumbImageView);
    }

    /**
     * The value handed back by PlayerCallback.onPlay.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnShareClickListener(PlayerCallback callback) {
        this.callback = callback;
        // Passing null hides the button again.
        shareButton.setVisibility(callback != null ? VISIBLE : GONE);
    }

    @Override
    public void startVideo() {
        // The callback hears onPlay only after the standard start has run, with whatever position
        // was last set (0 if none).
        super.startVideo();
        if (callback != null) {
            callback.onPlay(position);
        }
    }

    /**
     * Pauses a playing video, as the pause button does.
     */
    public void pause() {
        // Only a playing video is paused; in any other state the call does nothing.
        if (currentState == CURRENT_STATE_PLAYING) {
            // The shared media player is driven directly, then the player's UI is moved to the
            // paused state.
            JCMediaManager.instance().mediaPlayer.pause();
            onStatePause();
        }
    }

    /**
     * Plays on a video that pause() or the pause button stopped.
     */
    public void resume() {
        // Only a paused video is resumed; other states are left alone.
        if (currentState == CURRENT_STATE_PAUSE) {
            JCMediaManager.instance().mediaPlayer.start();
            onStatePlaying();
        }
    }
}
