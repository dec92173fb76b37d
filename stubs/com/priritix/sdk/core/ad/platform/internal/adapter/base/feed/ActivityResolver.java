package com.priritix.sdk.core.ad.platform.internal.adapter.base.feed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the AM ad SDK (cannot be had): finds the activity behind a context.
 */
public class ActivityResolver {

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
