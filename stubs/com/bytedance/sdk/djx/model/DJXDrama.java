/*
 * Stand-in for the ByteDance short-drama SDK (DJX): one drama of the catalog. The service and the
 * widgets fill the public fields from the replacement backend's drama list (/backend/dramas.json).
 */
package com.bytedance.sdk.djx.model;

import java.io.Serializable;

public class DJXDrama implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    /** Category, e.g. "悬疑". */
    public String type;
    public String desc;
    /** Number of episodes. */
    public int total;
    /** 1-based episode: the one last watched for history entries, otherwise 1. */
    public int index = 1;
    /** 0 when the drama is finished, 1 while it is still being updated. */
    public int status;
    /** Absolute cover URL on the replacement backend. */
    public String coverImage;

    @Override
    public String toString() {
        return "DJXDrama{id=" + id + ", title=" + title + ", index=" + index + "/" + total + "}";
    }
}
