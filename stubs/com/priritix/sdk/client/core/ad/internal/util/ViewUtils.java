package com.priritix.sdk.client.core.ad.internal.util;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;

/**
 * Stand-in for the AM ad SDK (cannot be had): checks of a slot's settings.
 */
public class ViewUtils {

    /** Whether the price reaches the slot's floor price (params "floor_price", 0 when unset). */
    public static boolean checkPrice(AdSlotConfig slotConfig, int price) {
        return price >= slotConfig.params.optInt("floor_price", 0);
    }
}
