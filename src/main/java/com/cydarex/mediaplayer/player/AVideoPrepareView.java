/*
 * Covers the video with a thumbnail, a loading spinner or a mobile-network warning, and
 * onPlayStateChanged picks which one shows. Idle shows the thumbnail and preparing shows the
 * spinner. STATE_START_ABORT shows the network warning. Playing, paused, buffering, buffered,
 * error and completed hide the whole view. The warning's button allows playback on mobile networks
 * through the shared VideoViewManager and then starts playback. setClickStart can make the whole
 * view start playback on tap. Both paths need attach to have supplied the ControlWrapper first.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * 准备播放界面
 */
public class AVideoPrepareView extends FrameLayout implements IControlComponent {

    /**
     * Sub-views are looked up once in the constructor from the inflated layout and toggled per
     * play state.
     */
    private final ImageView thumbView;
    private final ProgressBar loadingView;
    private final FrameLayout netWarningLayout;
    private ControlWrapper controlWrapper;

    public AVideoPrepareView(@NonNull Context context) {
        this(context, null);
    }

    public AVideoPrepareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVideoPrepareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_prepare_view, this, true);
        thumbView = findViewById(R.id.thumb);
        loadingView = findViewById(R.id.loading);
        netWarningLayout = findViewById(R.id.net_warning_layout);
        findViewById(R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                netWarningLayout.setVisibility(GONE);
                // The flag is stored on the shared manager instance rather than in this view.
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                // Playback is started again once the warning is dismissed.
                controlWrapper.start();
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_BUFFERED:
                setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                // Moves this view above its siblings in the parent so the thumbnail is not
                // covered.
                bringToFront();
                // Clears any spinner or warning left over from an earlier preparation or aborted
                // start.
                loadingView.setVisibility(GONE);
                netWarningLayout.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                // Thumbnail visibility is left unchanged here, so a thumbnail shown while idle
                // stays visible during loading.
                netWarningLayout.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_BUFFERING:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                break;
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                // The spinner is not hidden here; the warning layout is instead brought in front
                // of its siblings.
                netWarningLayout.setVisibility(VISIBLE);
                netWarningLayout.bringToFront();
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * The listener reads controlWrapper only when tapped, so this may be called before attach as
     * long as attach happens before the first tap.
     */
    public void setClickStart() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controlWrapper.start();
            }
        });
    }
}
