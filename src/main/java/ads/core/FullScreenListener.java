/*
 * Callbacks for full-screen state, remaining ad time and playback events sent by the feed loader.
 */
package ads.core;

public interface FullScreenListener {
    boolean isFullScreen();

    void onClickBackButton();

    void onClickFullScreenButton();

    void onUpdateAdTime(int remainingTime);

    void onADFinish();

    void onVideoADStart();
}
