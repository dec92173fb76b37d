package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): the feed ad class the loader hands out.
 */
public class XAdNativeResponse extends NativeResponse {

    XAdNativeResponse(String adPlaceId) {
        super(adPlaceId);
    }

    /** The marketing pendant picture: none on a stand-in ad. */
    public String getMarketingPendant() {
        return "";
    }

    public boolean isNeedDownloadApp() {
        return false;
    }
}
