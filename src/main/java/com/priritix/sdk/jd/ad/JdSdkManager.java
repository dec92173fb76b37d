/*
 * Holds the one-time JADYunSdk setup and static helpers used by the loaders: a price check before
 * showing, bid reporting through a shared singleton, and converters between the client and core
 * slot-config types. Setup installs a privacy controller that answers device questions from
 * GlobalConfig's device info when it is present. Otherwise it falls back to the SDK's own
 * defaults, except OAID, which falls back to null. JdFeedLoader.loadAd calls init before it builds
 * each JADFeed.
 */
package com.priritix.sdk.jd.ad;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.GlobalConfig;
import com.priritix.sdk.client.core.ad.internal.mediation.base.SdkGlobals;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.BasePlatform;
import com.priritix.sdk.client.core.ad.internal.util.ViewUtils;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdMeta;
import com.priritix.sdk.core.ad.platform.internal.api.AdSize;

import org.json.JSONException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class JdSdkManager extends BasePlatform {
    /**
     * Created on first use by getInstance; sendReport reaches the inherited report method through
     * it.
     */
    private static JdSdkManager instance;

    /**
     * The first call creates the instance and every later call returns that same object.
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

    /**
     * The flag is static, so it covers every appId: only the first init call reaches
     * JADYunSdk.init, and later calls do nothing, even with a different appId.
     */
    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void init(Context applicationContext, String appId) {
        // compareAndSet flips the flag atomically, so two threads racing into init cannot both
        // initialize. The flag is set before JADYunSdk.init runs, so if that call throws, later
        // calls will not retry.
        if (initialized.compareAndSet(false, true)) {
            JADYunSdk.init(
                    applicationContext,
                    new JADYunSdkConfig.Builder().setAppId(appId)
                            .setEnableLog(SdkGlobals.enableLog)
                            .setSupportMultiProcess(true)
                            .setPrivateController(new JADPrivateController() {
                                @Override
                                public String getImei() {
                                    // Each override checks GlobalConfig and its device info for
                                    // null before use; if either is missing, the parent
                                    // controller's answer is returned.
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
                                            // Only latitude and longitude carry over, and a null
                                            // location falls through to the SDK default.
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
                                    // Unlike the other three overrides, missing device info yields
                                    // null here rather than the parent's value.
                                    return null;
                                }

                            }).build()
            );
        }
    }

    /**
     * Non-positive prices are rejected before ViewUtils.checkPrice sees them. For example, price 0
     * returns false, while price 150 returns whatever checkPrice decides for the slot.
     */
    public static boolean canShow(AdSlotConfig slot, int price) {
        if (price <= 0) return false;
        return ViewUtils.checkPrice(slot, price);
    }

    public static void sendReport(Map<String, Object> p, int price, AdSlotConfig slot) {
        // Goes through the singleton because report is an instance method inherited from
        // BasePlatform.
        getInstance().report(p, price, slot);
    }

    /**
     * The native loader and ad are written against the SDK's core tree (AdMeta, a Bundle slot
     * config); the provider and the checks above use the client tree (AdRequest, a JSON slot
     * config). These carry one request and one slot config across, values unchanged.
     */
    public static AdMeta toMeta(AdRequest request) {
        // Width and height are copied into a core AdSize, and the third AdMeta argument is passed
        // as null.
        return new AdMeta(request.context, new AdSize(request.adSize.getWidth(), request.adSize.getHeight()), null,
                request.trackingId);
    }

    public static com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig toCoreConfig(AdSlotConfig slot) {
        // Booleans keep their type. Every other value is stored as its String.valueOf text, so an
        // int 5 arrives in the Bundle as the string "5".
        Bundle params = new Bundle();
        for (Iterator<String> it = slot.params.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = slot.params.opt(key);
            if (value instanceof Boolean) {
                params.putBoolean(key, (Boolean) value);
            } else {
                params.putString(key, String.valueOf(value));
            }
        }
        return new com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig(params);
    }

    public static AdSlotConfig toClientConfig(com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig slot) {
        AdSlotConfig.Params params = new AdSlotConfig.Params();
        for (String key : slot.params.keySet()) {
            try {
                // Bundle values are put as they are, so a config that went through toCoreConfig
                // comes back with its non-boolean values as strings.
                params.put(key, slot.params.get(key));
            } catch (JSONException e) {
                // A value JSON cannot hold (NaN or infinite) is left out.
            }
        }
        return new AdSlotConfig(params);
    }

}
