/*
 * Shows an error overlay over the video, hidden until onPlayStateChanged reports STATE_ERROR and
 * hidden again on STATE_IDLE. Both buttons act through the ControlWrapper stored by attach. The
 * retry button replays and hides the overlay. The back button leaves full screen, or otherwise
 * finishes the hosting activity. Touch dispatch keeps the parent from intercepting a gesture until
 * it moves past the system touch slop.
 */
package com.cydarex.mediaplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 错误视图
 */

public class AVideoErrorView extends LinearLayout implements IControlComponent {

    /**
     * Set only by attach; the retry handler checks it for null before use.
     */
    private ControlWrapper controlWrapper;

    public AVideoErrorView(Context context) {
        this(context, null);
    }

    public AVideoErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVideoErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden; only onPlayStateChanged makes it visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_error_view, this, true);
        findViewById(xyz.doikki.videocontroller.R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlWrapper != null) {
                    controlWrapper.replay(false);
                }
                // Hides even when no wrapper is attached, so a tap on retry always dismisses the
                // overlay.
                setVisibility(GONE);
            }
        });
        ((ImageView) findViewById(com.cydarex.mediaplayer.R.id.av_top_btn_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the view's context to find the hosting Activity; if none is found the tap
                // does nothing.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null) {
                    // In full screen the back button only exits full screen; otherwise it closes
                    // the activity.
                    if (controlWrapper.isFullScreen()) {
                        controlWrapper.toggleFullScreen(activity);
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        // Being clickable keeps taps on the overlay from reaching views beneath it.
        setClickable(true);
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
        // Other states, such as playing or paused, leave the current visibility untouched.
        if (playState == VideoView.STATE_ERROR) {
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
            setVisibility(GONE);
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
     * Coordinates of the last ACTION_DOWN, used to measure how far a drag has moved.
     */
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture on touch-down so an ancestor cannot intercept it straight
                // away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float disX = Math.abs(ev.getX() - downX);
                float disY = Math.abs(ev.getY() - downY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once either axis moves past the slop (e.g. 20 px moved against a slop of 16),
                // the parent may intercept again, letting a scrolling container take over the
                // drag.
                if (disX > touchSlop || disY > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The event is always passed on, so child buttons still receive their clicks.
        return super.dispatchTouchEvent(ev);
    }
}
