/*
 * Extends the base ad model with a channel ad type, a title and an opacity. Feedback and view
 * tracking URLs come from the inherited getTrackingUrls, called with the fixed keys "fb" and
 * "view".
 */
package com.teltenix.model;

import java.util.List;

public class VASTChannelAd extends VASTAd {

    public static final String EVENT_CODE_200050 = "200050";
    public static final String EVENT_CODE_9000315 = "9000315";
    public static final String EVENT_CODE_9000314 = "9000314";
    public static final String EVENT_CODE_9000316 = "9000316";
    public static final String EVENT_CODE_200048 = "200048";
    public static final String EVENT_CODE_9000167 = "9000167";

    /**
     * Starts at 0xFF (255) until setOpacity changes it. The setter stores any int without a range
     * check.
     */
    private int opacity = 0xFF;

    private ChannelAdType channelAdType;

    private String channelTitle;

    public int getOpacity() {
        return opacity;
    }

    public ChannelAdType getChannelAdType() {
        return channelAdType;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    /**
     * The no-argument overloads pass a null ctype to getTrackingUrls, which leaves the handling of
     * ctype to that inherited method.
     */
    public List<String> getFbUrls() {
        return getFbUrls(null);
    }

    public List<String> getFbUrls(String ctype) {
        return getTrackingUrls(ctype, "fb");
    }

    public List<String> getViewUrls() {
        return getViewUrls(null);
    }

    public List<String> getViewUrls(String ctype) {
        return getTrackingUrls(ctype, "view");
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setChannelAdType(ChannelAdType channelAdType) {
        this.channelAdType = channelAdType;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }
}
