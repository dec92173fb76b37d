/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): opens the vendor's feed / immersion content.
 * It answers on the main thread: onFail when the entrance has no content id or no token, otherwise
 * onStarted(SspViewInterface) with a plain view that plays the replacement backend's stream for
 * that content id (see SspFeedView).
 */
package com.cyvenor.ssp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cyvenor.ssp.auth.EntranceInfo;
import com.cyvenor.ssp.callback.MgSspSdkCallback;

public final class MgtvSspPlayer {
    private static final int ERR_ENTRANCE = -1;
    private static final MgtvSspPlayer INSTANCE = new MgtvSspPlayer();

    private final Handler main = new Handler(Looper.getMainLooper());

    private MgtvSspPlayer() {
    }

    public static MgtvSspPlayer get() {
        return INSTANCE;
    }

    public void loadFeedView(Activity activity, EntranceInfo info, MgSspSdkCallback callback) {
        load(activity, info, callback);
    }

    public void loadImmersionView(Activity activity, EntranceInfo info, MgSspSdkCallback callback) {
        load(activity, info, callback);
    }

    private void load(final Activity activity, final EntranceInfo info, final MgSspSdkCallback callback) {
        if (callback == null) {
            return;
        }
        final String error;
        if (activity == null) {
            error = "no activity";
        } else if (info == null || info.getContentId() == null || info.getContentId().isEmpty()) {
            error = "content id is empty";
        } else if (info.getToken() == null || info.getToken().isEmpty()) {
            error = "token is empty";
        } else {
            error = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFail(ERR_ENTRANCE, error);
                } else if (!activity.isFinishing()) {
                    callback.onStarted(new SspFeedView(activity, info));
                }
            }
        });
    }
}
