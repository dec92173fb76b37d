package com.priritix.sdk.client.core.ad.internal.mediation.base;

import android.location.Location;

/**
 * Stand-in for the AM ad SDK (cannot be had): the mediation's shared settings, here the device
 * facts it may hand on to the networks. The stand-in hands on none.
 */
public class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The device facts; all empty by default. */
    public static class DeviceInfo {

        public String getImei() {
            return "";
        }

        public String getOaid() {
            return "";
        }

        public boolean isCanUseLocation() {
            return false;
        }

        public Location getLocation() {
            return null;
        }
    }
}
