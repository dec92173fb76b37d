package com.jd.ad.sdk.dl.baseinfo;

/**
 * Stand-in for the JD ad SDK (cannot be had): a device location handed to the SDK.
 */
public class JADLocation {

    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
