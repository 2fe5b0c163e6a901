package com.obneza.news.ui.ijkplayer;

import android.content.Context;

import com.obneza.news.R;

/**
 * Controller for a live stream: back, play/pause and fullscreen, no seek bar.
 */
public class LiveCustomMediaController extends CustomMediaController {

    public LiveCustomMediaController(Context context) {
        // The layout needs media_back, media_full and media_play. refresh() is not overridden, so
        // no seek bar is read.
        super(context, R.layout.vw_media_controller_live);
    }
}
