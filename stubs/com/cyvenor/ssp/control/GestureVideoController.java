/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): base video controller, an overlay over the
 * player holding the control components (control.b). It shows and hides them (hiding again 4 s
 * after showing), feeds them progress once a second while playing, and passes on the player's
 * play and screen states. Taps: one tap within {@link #timeout} ms toggles the controls, two toggle
 * play/pause (subclasses may override onTouch). The protected {@link #handler} serves tap
 * detection only.
 */
package com.cyvenor.ssp.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GestureVideoController extends FrameLayout implements View.OnTouchListener {
    private static final long FADE_OUT_MS = 4000;
    private static final long PROGRESS_MS = 1000;

    /** Window (ms) in which taps are counted together. */
    public static int timeout = 300;

    protected int clickCount;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected a mControlWrapper;
    protected boolean mIsDoubleTapTogglePlayEnabled = true;

    private final List<b> components = new ArrayList<>();
    private boolean showing;
    private boolean locked;
    private int playState;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mControlWrapper == null) {
                return;
            }
            int duration = (int) mControlWrapper.getVideoDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            for (b c : components) {
                c.setProgress(duration, position);
            }
            if (mControlWrapper.isPlaying()) {
                postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public GestureVideoController(Context context) {
        this(context, null);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        setClickable(true);
    }

    public void addControlComponent(b... list) {
        for (b c : list) {
            if (c == null || components.contains(c)) {
                continue;
            }
            components.add(c);
            View v = c.getView();
            if (v != null && v.getParent() == null) {
                addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mControlWrapper != null) {
                c.attach(mControlWrapper);
            }
        }
    }

    /** Called by PlayerCore.setVideoController. */
    public void setControlWrapper(a wrapper) {
        mControlWrapper = wrapper;
        for (b c : components) {
            c.attach(wrapper);
        }
    }

    /** Called by PlayerCore with the play states listed in control.b. */
    public void setPlayState(int state) {
        playState = state;
        for (b c : components) {
            c.onPlayStateChanged(state);
        }
        switch (state) {
            case 0:
                stopProgress();
                stopFadeOut();
                showing = false;
                break;
            case 4:
            case 5:
                stopProgress();
                break;
            case 8:
                startProgress();
                break;
            default:
                break;
        }
    }

    /** Called by PlayerCore: 10 normal, 11 full screen. */
    public void setPlayerState(int state) {
        for (b c : components) {
            c.onPlayerStateChanged(state);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCount == 1) {
                        toggleShowState();
                    } else if (clickCount >= 2 && mIsDoubleTapTogglePlayEnabled && !isLocked() && isInPlaybackState()) {
                        togglePlay();
                    }
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, timeout);
        }
        return false;
    }

    /** True while a media is playing, paused or buffering. */
    protected boolean isInPlaybackState() {
        return mControlWrapper != null && (playState == 7 || playState == 8 || playState == 9 || playState == 18);
    }

    protected void togglePlay() {
        if (mControlWrapper != null) {
            mControlWrapper.togglePlay();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShowing() {
        return showing;
    }

    public void toggleShowState() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        showing = true;
        AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setDuration(300);
        for (b c : components) {
            c.onVisibilityChanged(true, in);
        }
        startFadeOut();
    }

    private void hide() {
        showing = false;
        stopFadeOut();
        Animation out = new AlphaAnimation(1f, 0f);
        out.setDuration(300);
        for (b c : components) {
            c.onVisibilityChanged(false, out);
        }
    }

    public void startFadeOut() {
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, FADE_OUT_MS);
    }

    public void stopFadeOut() {
        removeCallbacks(fadeOut);
    }

    public void startProgress() {
        removeCallbacks(progress);
        post(progress);
    }

    public void stopProgress() {
        removeCallbacks(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgress();
        stopFadeOut();
    }
}
