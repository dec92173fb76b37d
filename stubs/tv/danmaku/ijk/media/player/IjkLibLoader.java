// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkLibLoader): loads one native library by
// name, for IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
