// Stand-in for the UtoVR panorama player SDK (com.utovr.player; not served by any registry): the
// activity that hosts a UVMediaPlayer implements this.
package com.utovr.player;

public interface UVPlayerCallBack {

    /** The player's render environment is ready; the host sets the source now. */
    void createEnv();

    void updateProgress(long position);
}
