package com.priritix.sdk.core.ad.platform.internal.util;

import com.priritix.sdk.core.ad.platform.internal.adapter.common.AdSlotConfig;

/**
 * Stand-in for the AM ad SDK (cannot be had): checks of a slot's settings.
 */
public class ViewUtils {

    /** Whether a tap anywhere on the ad counts as a click (params "full_clickable"). */
    public static boolean isFullClickable(AdSlotConfig slotConfig) {
        return slotConfig.params.getBoolean(AdSlotConfig.Keys.FULL_CLICKABLE, false);
    }
}
