/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): a component of a video controller (title bar,
 * bottom bar, loading view ...). The controller adds its view, attaches the control wrapper and
 * passes on visibility, play state, screen state, progress and lock changes.
 * Play states: 0 idle, 2 preparing, 3 prepared, 4 error, 5 completed, 7 buffering, 8 playing,
 * 9 paused, 18 started (the first start of a media, followed by 8).
 * Screen ("player") states: 10 normal, 11 full screen.
 */
package com.cyvenor.ssp.control;

import android.view.View;
import android.view.animation.Animation;

public interface b {
    void attach(a controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
