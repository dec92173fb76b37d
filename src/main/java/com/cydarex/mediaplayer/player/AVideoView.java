package com.cydarex.mediaplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The app's video view: DKVideoPlayer's VideoView, with the speed setter the controllers call.
 */
public class AVideoView extends VideoView {

    public AVideoView(@NonNull Context context) {
        super(context);
    }

    public AVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Playback speed, 1.0 being normal. Applied only while a source is playing or paused, as
     * DKVideoPlayer's setSpeed does.
     */
    public void setVideoSpeed(float speed) {
        setSpeed(speed);
    }
}
