// Stand-in for the ad SDK's tracking (com.teltenix.track.TrackParams): the key under which an ad
// keeps the tracker URLs that carry the SDK's extra tracking parameters, next to the plain ones
// under the default key.
package com.teltenix.track;

public final class TrackParams {
    private static final String KEY = "track_params";

    private TrackParams() {
    }

    public static String get() {
        return KEY;
    }
}
