// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): how the
// client locates.
package com.amap.api.location;

public class AMapLocationClientOption {

    boolean onceLocation;
    boolean mockEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** One result per startLocation. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** False: positions from a mock provider count as no fix. */
    public void setMockEnable(boolean enable) {
        this.mockEnable = enable;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
