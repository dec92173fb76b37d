// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener): told of each
// location result. The served SDK cannot run here: it calls AMap's servers for every fix.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
