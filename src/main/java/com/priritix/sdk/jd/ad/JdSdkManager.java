package com.priritix.sdk.jd.ad;

import android.content.Context;
import android.location.Location;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.GlobalConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.SdkGlobals;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BasePlatform;
import com.priritix.sdk.client.core.ad.internal.util.ViewUtils;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class JdSdkManager extends BasePlatform {
    private static JdSdkManager instance;

    /**
     * Lazily creates one shared instance. The method is already synchronized, so the inner check
     * only repeats that guarantee.
     */
    public static synchronized JdSdkManager getInstance() {
        if (instance == null) {
            synchronized (JdSdkManager.class) {
                if (instance == null) {
                    instance = new JdSdkManager();
                }
            }
        }
        return instance;
    }

    private JdSdkManager() {
    }

    private static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Only the first call initializes the JD SDK. Later calls are ignored, even with a different
     * appId, so the first appId stays in effect for the process.
     */
    public static void init(Context applicationContext, String appId) {
        if (initialized.compareAndSet(false, true)) {
            JADYunSdk.init(
                    applicationContext,
                    new JADYunSdkConfig.Builder().setAppId(appId)
                            .setEnableLog(SdkGlobals.enableLog)
                            .setSupportMultiProcess(true)
                            .setPrivateController(new JADPrivateController() {
                                // The getters below read GlobalConfig's device info first. When
                                // GlobalConfig or its device info is absent, they fall back to the
                                // controller's defaults.
                                @Override
                                public String getImei() {
                                    if (GlobalConfig.getInstance() != null) {
                                        if (GlobalConfig.getInstance().getDeviceInfo() != null) {
                                            return GlobalConfig.getInstance().getDeviceInfo().getImei();
                                        }
                                    }
                                    return super.getImei();
                                }

                                @Override
                                public JADLocation getLocation() {
                                    if (GlobalConfig.getInstance() != null) {
                                        if (GlobalConfig.getInstance().getDeviceInfo() != null) {
                                            Location loc = GlobalConfig.getInstance().getDeviceInfo().getLocation();
                                            // A null location also falls back to the default, so
                                            // no JADLocation with zero coordinates is ever built.
                                            if (loc != null) {
                                                JADLocation jadLocation = new JADLocation();
                                                jadLocation.setLatitude(loc.getLatitude());
                                                jadLocation.setLongitude(loc.getLongitude());
                                                return jadLocation;
                                            }
                                        }
                                    }
                                    return super.getLocation();
                                }

                                @Override
                                public boolean isCanUseLocation() {
                                    if (GlobalConfig.getInstance() != null) {
                                        if (GlobalConfig.getInstance().getDeviceInfo() != null) {
                                            return GlobalConfig.getInstance().getDeviceInfo().isCanUseLocation();
                                        }
                                    }
                                    return super.isCanUseLocation();
                                }

                                @Override
                                public String getOaid() {
                                    if (GlobalConfig.getInstance() != null) {
                                        if (GlobalConfig.getInstance().getDeviceInfo() != null) {
                                            return GlobalConfig.getInstance().getDeviceInfo().getOaid();
                                        }
                                    }
                                    // Unlike the other getters, this one returns null when no
                                    // device info exists instead of using the default.
                                    return null;
                                }

                            }).build()
            );
        }
    }

    /**
     * A price of zero or below is rejected before ViewUtils is consulted. Only positive prices can
     * pass.
     */
    public static boolean canShow(AdSlotConfig slot, int price) {
        if (price <= 0) return false;
        return ViewUtils.checkPrice(slot, price);
    }

    public static void sendReport(Map<String, Object> p, int price, AdSlotConfig slot) {
        getInstance().report(p, price, slot);
    }

}
