package com.priritix.sdk.client.core.ad.internal.mediation.platform.networks;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;

import java.util.Map;

/**
 * Stand-in for the AM ad SDK (cannot be had): the base of a network adapter's manager. report
 * writes the price report of a loaded ad to the log; there is no report server here.
 */
public class BasePlatform {

    public void report(Map<String, Object> bidData, int price, AdSlotConfig slotConfig) {
        bidData.put("price", price);
        Log.i("AM", "price " + slotConfig.params.optString(AdSlotConfig.ConfigKey.SLOT_ID) + " " + bidData);
    }
}
