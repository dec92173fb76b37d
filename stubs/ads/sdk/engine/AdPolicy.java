// Stand-in for the vendor ad SDK's policy (ads.sdk.engine.AdPolicy): whether the media, the ad slot and
// the app's package may get ads. The SDK's block lists come from its servers, which cannot be had, so
// nothing is blocked; a slot needs an id, and the package must be the app's own.
package ads.sdk.engine;

import android.content.Context;
import android.text.TextUtils;

public class AdPolicy {
    private static final AdPolicy INSTANCE = new AdPolicy();

    public static AdPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isMediaAllowed() {
        return true;
    }

    public boolean isPidAllowed(String pid) {
        return !TextUtils.isEmpty(pid);
    }

    public boolean isPackageValid(Context context, String packageName) {
        return context != null && context.getApplicationContext().getPackageName().equals(packageName);
    }
}
