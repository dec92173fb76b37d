// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one location result.
// The address (province, city, city code) comes from AMap's servers in the real SDK; the device
// alone has none, so here they stay null.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 0: a fix; 12: no location permission; 13: no fix to be had. */
    private final int errorCode;

    AMapLocation(Location fix, int errorCode) {
        super(fix == null ? new Location("lbs") : fix);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCityCode() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
