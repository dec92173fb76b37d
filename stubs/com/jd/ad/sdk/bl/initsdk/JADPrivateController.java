package com.jd.ad.sdk.bl.initsdk;

import com.jd.ad.sdk.dl.baseinfo.JADLocation;

/**
 * Stand-in for the JD ad SDK (cannot be had): what the app lets the SDK read about the device.
 * By default: nothing.
 */
public abstract class JADPrivateController {

    public String getImei() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public JADLocation getLocation() {
        return null;
    }
}
