// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IMediaPlayer): the player interface and the
// listener interfaces that IjkMediaPlayer reports through.
package tv.danmaku.ijk.media.player;

/**
 * Only listeners here; ijkplayer's IMediaPlayer also declares the player's methods and constants.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
