/*
 * Stand-in for the ByteDance short-drama SDK (DJX): settings of the drama-detail widget: which drama,
 * which episode to start at, and the detail config.
 */
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaDetailParams {
    private final long id;
    private final int index;
    private final DJXDramaDetailConfig config;
    private long currentDuration;
    private String fromGid;
    private DJXDramaEnterFrom from = DJXDramaEnterFrom.DEFAULT;

    private DJXWidgetDramaDetailParams(long id, int index, DJXDramaDetailConfig config) {
        this.id = id;
        this.index = index;
        this.config = config;
    }

    public static DJXWidgetDramaDetailParams obtain(long id, int index, DJXDramaDetailConfig config) {
        return new DJXWidgetDramaDetailParams(id, index, config);
    }

    public DJXWidgetDramaDetailParams currentDuration(long duration) {
        this.currentDuration = duration;
        return this;
    }

    public DJXWidgetDramaDetailParams fromGid(String gid) {
        this.fromGid = gid;
        return this;
    }

    public DJXWidgetDramaDetailParams from(DJXDramaEnterFrom from) {
        this.from = from;
        return this;
    }

    // Read by the detail widget.

    public long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public DJXDramaDetailConfig getConfig() {
        return config;
    }

    public DJXDramaEnterFrom getFrom() {
        return from;
    }

    public String getFromGid() {
        return fromGid;
    }

    /** Where the user came from; the widget passes it on in its event maps as "from". */
    public enum DJXDramaEnterFrom {
        DEFAULT,
        SKIT_MIXED
    }
}
