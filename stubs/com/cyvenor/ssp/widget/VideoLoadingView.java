/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): controller component showing a spinner while
 * the player prepares (play state 2) or buffers (7).
 */
package com.cyvenor.ssp.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.control.b;

public class VideoLoadingView extends FrameLayout implements b {
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 7;

    public VideoLoadingView(Context context) {
        super(context);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    @Override
    public void attach(a controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == STATE_PREPARING || playState == STATE_BUFFERING ? VISIBLE : GONE);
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
}
