/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.entity): an episode's streams by
 * container and codec (vendor API data).
 */
package com.obrilor.video.mobile.entity;

import java.util.List;

public class PlayInfoList {
    private List<PlayInfo> ts_hls_h265;
    private List<PlayInfo> ts_hls_h264;
    private List<PlayInfo> ts_h265;
    private List<PlayInfo> ts_h264;
    private List<PlayInfo> mp4_h265;
    private List<PlayInfo> mp4_h264;

    public List<PlayInfo> getTs_hls_h265() {
        return ts_hls_h265;
    }

    public List<PlayInfo> getTs_hls_h264() {
        return ts_hls_h264;
    }

    public List<PlayInfo> getTs_h265() {
        return ts_h265;
    }

    public List<PlayInfo> getTs_h264() {
        return ts_h264;
    }

    public List<PlayInfo> getMp4_h265() {
        return mp4_h265;
    }

    public List<PlayInfo> getMp4_h264() {
        return mp4_h264;
    }
}
