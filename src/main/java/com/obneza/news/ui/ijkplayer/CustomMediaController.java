/*
 * Base for controls drawn over an IjkVideoView. The constructor inflates the subclass layout into
 * this frame and makes media_play toggle the linked player, which IjkVideoView sets through
 * setVideoView. While the controls are attached, a self-reposting task calls refresh every second.
 * That keeps the play icon, and whatever a subclass adds in refresh, in step with the player.
 */
package com.obneza.news.ui.ijkplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obneza.news.R;

/**
 * Controls laid over an IjkVideoView: back (finish listener), fullscreen (full listener) and
 * play/pause. Each subclass gives the layout that holds media_back, media_full and media_play.
 */
public abstract class CustomMediaController extends FrameLayout {

    private static final long REFRESH_INTERVAL = 1000;

    protected IjkVideoView videoView;
    private final ImageView playButton;

    /**
     * The task posts itself again after each run, so it keeps going until onDetachedFromWindow
     * removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    protected CustomMediaController(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        playButton = (ImageView) findViewById(R.id.media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a player is linked do nothing.
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                // Refreshing right away shows the new icon without waiting up to a second for the
                // timer.
                refresh();
            }
        });
    }

    public void setFullListener(OnClickListener listener) {
        // The layout must contain media_full and media_back for these listeners to be set.
        findViewById(R.id.media_full).setOnClickListener(listener);
    }

    public void setFinishListener(OnClickListener listener) {
        findViewById(R.id.media_back).setOnClickListener(listener);
    }

    void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Brings the controls up to date with the player; runs every second while attached.
     */
    protected void refresh() {
        boolean playing = videoView != null && videoView.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first refresh runs as soon as the view is attached, and then every REFRESH_INTERVAL
        // ms.
        post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task stops the loop when the controller leaves the window, for example when
        // IjkVideoView swaps controllers.
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }
}
