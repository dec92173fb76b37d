package com.priritix.sdk.core.media.listener;

import com.priritix.sdk.core.media.error.MediaError;

/**
 * Stand-in for the AM ad SDK (cannot be had): the playback events of a VideoPlayerView.
 */
public class MediaEvents {

    public interface Listener {
        void onMediaLoading();

        void onMediaLoaded(int duration);

        void onMediaReady();

        void onMediaStart();

        void onMediaPause();

        void onMediaResume();

        void onMediaCompleted();

        void onMediaError(MediaError error);
    }
}
