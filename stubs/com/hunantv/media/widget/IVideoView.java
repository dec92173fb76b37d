/*
 * Stand-in for the SSP vendor's media SDK (com.hunantv.media): the video view's interface and its
 * listener types. onInfo reports 900 when the first frame has been rendered.
 */
package com.hunantv.media.widget;

import android.view.View;

public interface IVideoView {

    void setVideoFrameClockNotifyMs(int ms);

    boolean isRendered();

    View getRenderView();

    void setOnFrameListener(OnFrameListener listener);

    void setOnAVPlayListener(OnAVPlayListener listener);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStartListener {
        void onStart();
    }

    interface OnPauseListener {
        void onPause();
    }

    interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    /** Frame callbacks; the stand-in has none to give. */
    interface OnFrameListener {
    }

    /** Audio/video callbacks; the stand-in has none to give. */
    interface OnAVPlayListener {
    }
}
