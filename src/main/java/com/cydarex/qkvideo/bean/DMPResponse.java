package com.cydarex.qkvideo.bean;

/**
 * Answer of the event report: code 0 when the events were taken.
 */
public class DMPResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
