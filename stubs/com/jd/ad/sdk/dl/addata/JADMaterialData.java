package com.jd.ad.sdk.dl.addata;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the JD ad SDK (cannot be had): the material of one plain native ad built from its
 * slot id: a picture (the replacement backend's placeholder image) whose title and description
 * name the slot.
 */
public class JADMaterialData {

    /** Media spec of a single large picture (no video). */
    private static final int SPEC_SINGLE_IMAGE = 10001;

    private final String slotId;
    private final int widthDp;
    private final int heightDp;

    public JADMaterialData(String slotId, int widthDp, int heightDp) {
        this.slotId = slotId;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public String getTitle() {
        return "Ad " + slotId;
    }

    public String getDescription() {
        return "Plain ad for slot " + slotId;
    }

    public List<String> getImageUrls() {
        return Collections.singletonList(System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png");
    }

    public int getImageWidth() {
        return widthDp;
    }

    public int getImageHeight() {
        return heightDp;
    }

    public String getVideoUrl() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getMediaSpecSetType() {
        return SPEC_SINGLE_IMAGE;
    }
}
