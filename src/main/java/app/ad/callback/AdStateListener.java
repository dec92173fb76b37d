/*
 * Receives ad lifecycle notifications: shown, closed, and integer playback progress.
 */
package app.ad.callback;

public interface AdStateListener {

    void onShow(Object data);

    void onClose(Object data);

    void onProgress(int position);
}
