/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.http): the SDK's main-thread handler.
 */
package com.obrilor.http;

import android.os.Handler;
import android.os.Looper;

public final class FsHttpApi {
    private static Handler mainHandler;

    private FsHttpApi() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
