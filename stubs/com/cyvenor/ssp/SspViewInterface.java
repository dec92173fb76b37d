/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): the feed / immersion view handed to
 * MgSspSdkCallback.onStarted (it is a viewcard.BaseView).
 */
package com.cyvenor.ssp;

import android.content.res.Configuration;

public interface SspViewInterface {
    /** Starts playing the content. */
    void start();

    /** true: the view is on screen (playback resumes); false: it is not (playback pauses). */
    void visibleChanged(boolean visible);

    void onViewConfigChanged(Configuration newConfig);
}
