// Stand-in for ijkplayer (tv.danmaku.ijk.media.player; not served by any registry): loads the
// player's native libraries. The stand-in player has none.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
