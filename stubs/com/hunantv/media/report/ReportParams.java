/*
 * Stand-in for the SSP vendor's media SDK (com.hunantv.media): playback-report tags given to a
 * MgtvVideoView. Nothing is reported anywhere; the view keeps them.
 */
package com.hunantv.media.report;

import android.content.Context;

import java.util.UUID;

public class ReportParams {
    private VideoType videoType;
    private String videoSession;

    public ReportParams setVideoType(VideoType videoType) {
        this.videoType = videoType;
        return this;
    }

    public ReportParams setVideoSession(String videoSession) {
        this.videoSession = videoSession;
        return this;
    }

    /** A fresh random session id. */
    public static String createSessionID(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String toString() {
        return "ReportParams{" + videoType + ", " + videoSession + "}";
    }

    public enum VideoType {
        AD_PRE,
        AD_BOOT
    }
}
