// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the native engine is not
// available, so this player hands every call on to android.media.MediaPlayer (the device's own
// player; Robolectric's shadow under tests). Like ijkplayer it starts playing as soon as it is
// prepared, and a source it cannot open is reported to the error listener once prepareAsync is
// called (ijkplayer's setDataSource only keeps the address). The native libraries are loaded once
// through the caller's loader, as before.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String[] NATIVE_LIBRARIES = {"ijkffmpeg", "ijksdl", "ijkplayer"};

    private static volatile boolean librariesLoaded;

    private final MediaPlayer player = new MediaPlayer();
    private float speed = 1.0f;
    /** Set when the platform player refused the source: prepareAsync reports it as an error. */
    private Exception openFailure;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** Loads the native libraries through the loader on the first call; later calls do nothing. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!librariesLoaded) {
                for (String name : NATIVE_LIBRARIES) {
                    libLoader.loadLibrary(name);
                }
                librariesLoaded = true;
            }
        }
    }

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            // ijkplayer's "start-on-prepared" defaults to on.
            mp.start();
            if (speed != 1.0f) {
                applySpeed();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
        player.setOnErrorListener((mp, what, extra) ->
                onErrorListener != null && onErrorListener.onError(this, what, extra));
        player.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(this, what, extra));
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        try {
            player.setDataSource(context, uri, headers);
        } catch (IOException | RuntimeException e) {
            openFailure = e;
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        player.setDataSource(fd, offset, length);
    }

    public void prepareAsync() throws IllegalStateException {
        if (openFailure == null) {
            player.prepareAsync();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onErrorListener != null) {
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        });
    }

    public void start() throws IllegalStateException {
        player.start();
    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    public void stop() throws IllegalStateException {
        player.stop();
    }

    public void reset() {
        openFailure = null;
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** Takes effect at once while playing, otherwise when playback starts. */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    public float getSpeed(float defaultSpeed) {
        return speed > 0 ? speed : defaultSpeed;
    }

    /** The platform player does not report its download speed. */
    public long getTcpSpeed() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void applySpeed() {
        try {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed(speed));
        } catch (RuntimeException e) {
            // The platform player may refuse the speed (state or codec); playback goes on at 1x.
        }
    }
}
