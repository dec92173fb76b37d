/*
 * Callback receiving progress updates as a single integer value.
 */
package app.scroll.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
