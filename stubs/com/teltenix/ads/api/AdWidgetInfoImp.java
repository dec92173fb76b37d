// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdWidgetInfoImp): what comes with an ad event:
// the ad's uuid, its click target, the error of a failed request and the seconds left to play.
package com.teltenix.ads.api;

public class AdWidgetInfoImp {
    private final String uuid;
    private final String clickUrl;
    private final int awayAppType;
    private final int errorCode;
    private final String errorMsg;
    private final int adDurationRemain;

    public AdWidgetInfoImp(String uuid, String clickUrl, int awayAppType, int errorCode, String errorMsg, int adDurationRemain) {
        this.uuid = uuid;
        this.clickUrl = clickUrl;
        this.awayAppType = awayAppType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.adDurationRemain = adDurationRemain;
    }

    public String getUuid() {
        return uuid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getAwayAppType() {
        return awayAppType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getAdDurationRemain() {
        return adDurationRemain;
    }
}
