// Stand-in for the ad SDK's core (sdk.core.util.ScreenUtil): the device orientation
// (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE).
package sdk.core.util;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
