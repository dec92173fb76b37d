package app.media.player.engine;

import android.view.View;

/**
 * Callbacks of the play page controller (AVideoController and AVideoNormalController): progress
 * ticks while playing or dragging, and clicks on the controller's buttons.
 */
public interface ControllerListener {

    /**
     * @param total    duration in milliseconds
     * @param played   position in milliseconds
     * @param buffered buffered percentage, 0 to 100
     */
    void onProgress(int total, int played, int buffered);

    void onClick(View view);
}
