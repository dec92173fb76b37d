package com.priritix.sdk.core.media.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.priritix.sdk.core.media.config.PlayerConfig;
import com.priritix.sdk.core.media.error.MediaError;
import com.priritix.sdk.core.media.listener.MediaEvents;

/**
 * Stand-in for the AM ad SDK (cannot be had): the player of a feed ad's video, a plain
 * android.widget.VideoView in a frame, reporting its playback to the media listener.
 */
public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private MediaEvents.Listener listener;
    private MediaPlayer player;
    private boolean muted;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mp -> {
            player = mp;
            applyVolume();
            if (listener != null) {
                listener.onMediaLoaded(mp.getDuration());
                listener.onMediaReady();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onMediaCompleted();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onMediaError(new MediaError(what, "play error " + extra));
            }
            return true;
        });
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.muted = config.isAutoPlayMuted();
        applyVolume();
    }

    public void setMediaListener(MediaEvents.Listener listener) {
        this.listener = listener;
    }

    public void setVideoUrl(String url) {
        if (listener != null) {
            listener.onMediaLoading();
        }
        videoView.setVideoURI(Uri.parse(url));
    }

    public void start() {
        videoView.start();
        if (listener != null) {
            listener.onMediaStart();
        }
    }

    public void pause() {
        videoView.pause();
        if (listener != null) {
            listener.onMediaPause();
        }
    }

    public void resume() {
        videoView.start();
        if (listener != null) {
            listener.onMediaResume();
        }
    }

    public void stop() {
        videoView.stopPlayback();
        player = null;
    }

    public void setMute(boolean mute) {
        this.muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }
}
