package com.priritix.sdk.core.media.error;

/**
 * Stand-in for the AM ad SDK (cannot be had): a playback error of a VideoPlayerView.
 */
public class MediaError {

    private final int code;
    private final String message;

    public MediaError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
