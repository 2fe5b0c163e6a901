// Stand-in for the UtoVR panorama player SDK (com.utovr.player; not served by any registry).
package com.utovr.player;

public interface UVInfoListener {

    void onLoadStarted();

    void onLoadCompleted();

    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
}
