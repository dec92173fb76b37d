/*
 * Chooses the loader for a slot on this ad network. A slot whose SLOT_FILL value is "2" gets the
 * native loader, built from converted request and config, any other value gets the feed loader,
 * and render requests get the render loader.
 */
package com.priritix.sdk.jd.ad;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdLoader;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdProvider;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdRequest;
import com.priritix.sdk.client.core.ad.internal.mediation.base.AdSlotConfig;
import com.priritix.sdk.jd.feed.JdFeedLoader;
import com.priritix.sdk.jd.feed.JdNativeAdLoader;
import com.priritix.sdk.client.core.ad.internal.mediation.platform.networks.jd.render.JdRenderAdLoader;
import com.priritix.sdk.client.core.ad.internal.util.AdLog;

public class JdAdProvider extends AdProvider {

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public AdLoader createLoader(
            AdRequest p,
            AdSlotConfig s) {
        // The match ignores case, and a slot with no SLOT_FILL key reads as "2", so it takes the
        // native path.
        String slotFill = s.params.optString(AdSlotConfig.ConfigKey.SLOT_FILL, "2");
        AdLog.log("slotFill is " + slotFill);
        if (slotFill.equalsIgnoreCase("2")) {
            // JdNativeAdLoader works on the core-tree types, so both arguments go through
            // JdSdkManager's converters first.
            return new JdNativeAdLoader(JdSdkManager.toMeta(p), JdSdkManager.toCoreConfig(s));
        } else {
            return new JdFeedLoader(p, s);
        }
    }

    @Override
    public AdLoader createRenderer(
            AdRequest p,
            AdSlotConfig s) {
        return new JdRenderAdLoader(p, s);
    }
}
