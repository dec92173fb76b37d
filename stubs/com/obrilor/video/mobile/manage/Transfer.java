/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.manage): turns an offline media
 * into a play URL. The vendor serves it through a local transfer; this stand-in answers the
 * replacement backend's media URL for the video id, baseUrl + "media/<videoId>/index.m3u8"
 * (baseUrl from system property "qkvideo.baseUrl", default http://127.0.0.1:8910/), on the calling
 * thread.
 */
package com.obrilor.video.mobile.manage;

import android.net.Uri;

public final class Transfer {
    private static final Transfer INSTANCE = new Transfer();

    private Transfer() {
    }

    public static Transfer getInstance() {
        return INSTANCE;
    }

    public void playMedia(String videoId, String format, String url, String episode, String mediaId, String downloadId,
                          long size, long duration, String fileName, OnPlayMediaListener listener) {
        if (listener == null) {
            return;
        }
        if (videoId == null || videoId.isEmpty()) {
            listener.onResult(false, "");
            return;
        }
        String base = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        listener.onResult(true, (base.endsWith("/") ? base : base + "/") + "media/" + Uri.encode(videoId) + "/index.m3u8");
    }

    /** Implemented by the app's obrilor.play.PlayCallback. */
    public interface OnPlayMediaListener {
        void onResult(boolean success, String playUrl);
    }
}
