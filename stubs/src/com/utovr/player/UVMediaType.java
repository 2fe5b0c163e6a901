// Stand-in for the UtoVR panorama player SDK (com.utovr.player; not served by any registry).
package com.utovr.player;

public enum UVMediaType {
    UVMEDIA_TYPE_MP4
}
