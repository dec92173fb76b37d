package com.priritix.sdk.core.ad.platform.internal.api.video;

/**
 * Stand-in for the AM ad SDK (cannot be had): how the app wants feed videos played.
 */
public class VideoOptions {

    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;
    private final boolean needCoverImage;
    private final boolean needProgressBar;
    private final boolean enableDetailPage;

    public VideoOptions(int autoPlayPolicy, boolean autoPlayMuted, boolean needCoverImage, boolean needProgressBar,
                        boolean enableDetailPage) {
        this.autoPlayPolicy = autoPlayPolicy;
        this.autoPlayMuted = autoPlayMuted;
        this.needCoverImage = needCoverImage;
        this.needProgressBar = needProgressBar;
        this.enableDetailPage = enableDetailPage;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }
}
