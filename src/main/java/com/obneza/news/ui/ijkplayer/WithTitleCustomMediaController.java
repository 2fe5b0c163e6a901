/*
 * Adds a seek bar and time labels to the base controls. Each refresh from the base timer sets the
 * bar's range to the duration and its progress to the played position, both in ms, and formats the
 * two times for the labels. While the user drags the bar, refresh skips this so the thumb is not
 * pulled back; releasing the thumb seeks to its position.
 */
package com.obneza.news.ui.ijkplayer;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.util.PlayerUtils;

/**
 * Controller for a recorded video: a top bar with back, and a bottom bar with play/pause, the
 * played and total time, a seek bar and fullscreen.
 */
public class WithTitleCustomMediaController extends CustomMediaController {

    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    private boolean dragging;

    public WithTitleCustomMediaController(Context context) {
        super(context, R.layout.vw_media_controller_title);
        seekBar = (SeekBar) findViewById(R.id.media_seek);
        currentTime = (TextView) findViewById(R.id.media_current_time);
        totalTime = (TextView) findViewById(R.id.media_total_time);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress is in ms, the same unit as the duration set as its max, so it
                // goes to seekTo unchanged.
                dragging = false;
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The play icon is still updated by super.refresh before this early return, even while the
        // user drags.
        if (videoView == null || dragging) {
            return;
        }
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        // Before the player is prepared, duration and position are both 0, so the bar sits at
        // zero.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        currentTime.setText(PlayerUtils.formatTime(position));
        totalTime.setText(PlayerUtils.formatTime(duration));
    }
}
