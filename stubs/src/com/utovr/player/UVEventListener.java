// Stand-in for the UtoVR panorama player SDK (com.utovr.player; not served by any registry).
package com.utovr.player;

public interface UVEventListener {

    void onVideoSizeChanged(int width, int height);

    /**
     * @param playbackState 3 buffering, 4 ready, 5 ended
     */
    void onStateChanged(int playbackState);

    void onError(Exception e, int status);
}
