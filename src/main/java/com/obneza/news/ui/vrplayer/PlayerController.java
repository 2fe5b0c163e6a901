package com.obneza.news.ui.vrplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.util.PlayerUtils;

/**
 * Fills the VR player's toolbar with its controls (play/pause, progress, gyro and dual-screen
 * toggles, fullscreen) and drives playback through the PlayerCallback.
 */
public class PlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * What the toolbar needs from the page that owns the player.
	 */
	public interface PlayerCallback {
		void seekTo(long msec);

		void play();

		void pause();

		long getDuration();

		long getBufferedPosition();

		long getCurrentPosition();

		void setGyroEnabled(boolean enabled);

		boolean isGyroEnabled();

		void setDualScreenEnabled(boolean enabled);

		boolean isDualScreenEnabled();

		void lockLandscape();

		void cancelToolbarHide(boolean landscapeMode);
	}

	private final RelativeLayout toolbar;
	private final PlayerCallback callback;
	private final boolean autoPlay;
	private final ImageView playButton;
	private final TextView timeText;
	private final SeekBar seekBar;
	private final View gyroButton;
	private final View dualScreenButton;
	private final View fullscreenButton;
	private boolean playing;
	private boolean fullScreen;
	private boolean dragging;

	/**
	 * With autoPlay, each new source starts playing as soon as it is set.
	 */
	public PlayerController(RelativeLayout toolbar, PlayerCallback callback, boolean autoPlay) {
		this.toolbar = toolbar;
		this.callback = callback;
		this.autoPlay = autoPlay;
		LayoutInflater.from(toolbar.getContext()).inflate(R.layout.vw_vr_player_toolbar, toolbar, true);
		playButton = (ImageView) toolbar.findViewById(R.id.vr_play);
		timeText = (TextView) toolbar.findViewById(R.id.vr_time);
		seekBar = (SeekBar) toolbar.findViewById(R.id.vr_seek);
		gyroButton = toolbar.findViewById(R.id.vr_gyro);
		dualScreenButton = toolbar.findViewById(R.id.vr_dual_screen);
		fullscreenButton = toolbar.findViewById(R.id.vr_fullscreen);
		playButton.setOnClickListener(this);
		gyroButton.setOnClickListener(this);
		dualScreenButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * A new source was handed to the player: the progress starts again from zero.
	 */
	public void onSourceSet() {
		// Both bars are cleared first so the old source's progress is never shown against the new
		// one.
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		if (autoPlay) {
			callback.play();
		}
		// The play flag follows what was asked for: without autoPlay the button offers play until
		// the user taps it.
		setPlaying(autoPlay);
		showToggles();
	}

	public void onReady() {
		updateProgress();
	}

	public void onLoadCompleted() {
		seekBar.setSecondaryProgress(seekBar.getMax());
	}

	/**
	 * Playback ended or the page is closing.
	 */
	public void onStopped() {
		setPlaying(false);
	}

	/**
	 * Called repeatedly while playing. Milliseconds are cast to int, which holds up to about 24.8
	 * days. While the thumb is dragged, only its position is held back; the max, the buffered bar
	 * and the time text still update.
	 */
	public void updateProgress() {
		long duration = callback.getDuration();
		long position = callback.getCurrentPosition();
		// Progress units are milliseconds, so after this the seek bar's progress can go straight
		// to seekTo.
		seekBar.setMax((int) duration);
		seekBar.setSecondaryProgress((int) callback.getBufferedPosition());
		if (!dragging) {
			seekBar.setProgress((int) position);
		}
		timeText.setText(PlayerUtils.formatTime(position) + "/" + PlayerUtils.formatTime(duration));
	}

	public void setDualScreen(boolean enabled) {
		callback.setDualScreenEnabled(enabled);
		showToggles();
	}

	/**
	 * Dual screen is offered only in fullscreen, the fullscreen button only outside it.
	 * bottomPadding lifts the controls, e.g. above a navigation bar.
	 */
	public void updateScreenMode(boolean fullScreen, int bottomPadding) {
		this.fullScreen = fullScreen;
		dualScreenButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
		fullscreenButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
		toolbar.setPadding(0, 0, 0, bottomPadding);
		showToggles();
	}

	@Override
	public void onClick(View v) {
		// Every tap, whichever control it hits, is reported with the current screen mode before it
		// is handled.
		callback.cancelToolbarHide(fullScreen);
		if (v == playButton) {
			if (playing) {
				callback.pause();
			} else {
				callback.play();
			}
			// The flag is flipped from its own value, not read back from the player, so it must be
			// kept in step through onSourceSet and onStopped.
			setPlaying(!playing);
		} else if (v == gyroButton) {
			callback.setGyroEnabled(!callback.isGyroEnabled());
			showToggles();
		} else if (v == dualScreenButton) {
			setDualScreen(!callback.isDualScreenEnabled());
		} else if (v == fullscreenButton) {
			callback.lockLandscape();
		}
	}

	/**
	 * Seeking waits for the finger to lift; intermediate progress changes are ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		dragging = true;
		callback.cancelToolbarHide(fullScreen);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dragging = false;
		// The seek bar max is the duration, so the progress is already a position in milliseconds.
		callback.seekTo(seekBar.getProgress());
	}

	private void setPlaying(boolean playing) {
		this.playing = playing;
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	/**
	 * A toggle that is on is drawn opaque, one that is off half transparent.
	 */
	private void showToggles() {
		gyroButton.setAlpha(callback.isGyroEnabled() ? 1f : 0.5f);
		dualScreenButton.setAlpha(callback.isDualScreenEnabled() ? 1f : 0.5f);
	}
}
