/*
 * Tells a single tap from a double tap on a video controller by counting presses within a timeout.
 * Each press adds to the shared clickCount and posts a check to the shared handler. The first
 * check to run acts on the count, clears the handler and resets the count to zero. Releases and
 * cancels are passed to a listener. The static methods give the posted Runnable access to the
 * inherited fields and methods it needs.
 */
package com.cydarex.qkvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvenor.ssp.control.GestureVideoController;
import com.cyvenor.ssp.control.a;
import com.cyvenor.ssp.feed.control.StandardVideoController;

public class MGStandardVideoController extends StandardVideoController {

    /**
     * This must be set before any ACTION_UP or ACTION_CANCEL arrives, because onTouch calls it
     * without checking it.
     */
    private OnTouchUpListener touchUpListener;

    public MGStandardVideoController(@NonNull Context context) {
        super(context);
    }

    public MGStandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MGStandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, with two presses inside GestureVideoController.timeout, clickCount is 2
            // when the first check runs, so the double-tap branch is taken. The check then removes
            // the second pending check.
            clickCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A count of 1 means a single tap, which calls a() on the control wrapper only
                    // while playback is in progress.
                    if (getClickCount(MGStandardVideoController.this) == 1) {
                        if (isPlaying(MGStandardVideoController.this)) {
                            getControlWrapper(MGStandardVideoController.this).a();
                        }
                    } else if (getClickCountForDoubleTap(MGStandardVideoController.this) == 2) {
                        //双击播放、暂停
                        if (isDoubleTapTogglePlayEnabled(MGStandardVideoController.this)) {
                            // A double tap toggles play only when the setting allows it, the
                            // controller is not locked and playback is active.
                            if (!isLocked()) {
                                if (isPlaybackActive(MGStandardVideoController.this)) {
                                    triggerTogglePlay(MGStandardVideoController.this);
                                }
                            }
                        }
                    }
                    // This clears every pending callback and message on the shared handler, not
                    // just the press checks, and then resets the count for the next tap.
                    getHandler(MGStandardVideoController.this).removeCallbacksAndMessages(null);
                    setClickCount(MGStandardVideoController.this,0);
                }
            }, GestureVideoController.timeout);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
            touchUpListener.onTouchUp();
        }
        // Returning false leaves the event unconsumed, so the touch is not reported as handled
        // here.
        return false;
    }

    public void setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
        touchUpListener = onTouchUpListener;
    }

    public interface OnTouchUpListener {
        void onTouchUp();
        void onTouchReset();
    }

    /**
     * This returns the same value as isPlaybackActive, since both read isInPlaybackState.
     */
    public static boolean isPlaying(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.isInPlaybackState();
    }

    public static a getControlWrapper(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.mControlWrapper;
    }

    /**
     * This reads the same clickCount as getClickCount.
     */
    public static int getClickCountForDoubleTap(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.clickCount;
    }

    public static boolean isDoubleTapTogglePlayEnabled(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.mIsDoubleTapTogglePlayEnabled;
    }

    public static boolean isPlaybackActive(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.isInPlaybackState();
    }

    public static void triggerTogglePlay(MGStandardVideoController mgStandardVideoController) {
        mgStandardVideoController.togglePlay();
    }

    public static Handler getHandler(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.handler;
    }

    public static int getClickCount(MGStandardVideoController mgStandardVideoController) {
        return mgStandardVideoController.clickCount;
    }

    /**
     * This returns the newly assigned value, because an assignment in Java evaluates to the stored
     * value.
     */
    public static int setClickCount(MGStandardVideoController mgStandardVideoController, int clickCount) {
        return mgStandardVideoController.clickCount = clickCount;
    }
}
