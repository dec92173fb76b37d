package app.common.video;

import android.view.View;

/**
 * A control view laid over an ad video: told when playback starts, pauses and ends, asked for its
 * view, and asked to unmute.
 */
public interface VideoControl {
    void onStart();

    void onPause();

    void onEnd();

    View getControlView();

    void unmute();
}
