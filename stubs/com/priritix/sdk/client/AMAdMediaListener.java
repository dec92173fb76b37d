package com.priritix.sdk.client;

/**
 * Stand-in for the AM ad SDK (cannot be had): the video events of a native ad's media view.
 */
public interface AMAdMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoStop();

    void onVideoClicked();

    void onVideoError(AMError error);
}
