package app.player.control.listener;

import android.view.View;

/**
 * Callback of the bottom control bar (AVideoControlView): button clicks and progress ticks.
 */
public interface ControlViewListener {

    void onClick(View v);

    /**
     * @param duration duration in milliseconds
     * @param position position in milliseconds
     * @param buffered buffered percentage, 0 to 100
     */
    void onProgressUpdate(int duration, int position, int buffered);
}
