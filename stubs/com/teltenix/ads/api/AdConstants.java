// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdConstants): whether an ad's click leaves the
// app (the value of AdWidgetInfoImp.getAwayAppType()).
package com.teltenix.ads.api;

public final class AdConstants {
    public static final int AWAY_APP_TYPE_YES = 1;

    private AdConstants() {
    }
}
