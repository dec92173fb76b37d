/*
 * Stand-in for the ByteDance short-drama SDK (DJX): entry point. init records the context and
 * settings; start loads the replacement backend's drama list (class-path resource
 * /backend/dramas.json) and answers on the main looper; factory() makes the draw and drama-detail
 * widgets (plain androidx Fragments); service() answers content requests from that list. The
 * settings asset named in init is not read: nothing here talks to the vendor.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

public final class DJXSdk {
    private static final String TAG = "DJXSdk";

    private static Context appContext;
    private static DJXSdkConfig config;
    private static volatile boolean started;
    private static Handler mainHandler;

    private static final IDJXWidgetFactory FACTORY = new IDJXWidgetFactory() {
        @Override
        public IDJXWidget createDraw(DJXWidgetDrawParams params) {
            return DJXDrawFragment.create(params);
        }

        @Override
        public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
            return DJXDramaDetailFragment.create(params);
        }
    };

    private DJXSdk() {
    }

    public static void init(Context context, String settingsAssetName, DJXSdkConfig sdkConfig) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        config = sdkConfig;
        log("init settings=" + settingsAssetName);
    }

    /** Loads the drama list; the listener hears the outcome on the main looper. */
    public static void start(final StartListener listener) {
        boolean ok;
        String msg;
        if (appContext == null) {
            ok = false;
            msg = "DJXSdk.init has not been called";
        } else {
            try {
                int size = DramaStore.load().size();
                ok = true;
                msg = "loaded " + size + " dramas";
            } catch (Exception e) {
                ok = false;
                msg = "drama list unavailable: " + e.getMessage();
            }
        }
        started = ok;
        log("start " + ok + " " + msg);
        if (listener != null) {
            final boolean success = ok;
            final String message = msg;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartComplete(success, message);
                }
            });
        }
    }

    public static boolean isStartSuccess() {
        return started;
    }

    /** The widget factory; null until init has been called. */
    public static IDJXWidgetFactory factory() {
        return appContext == null ? null : FACTORY;
    }

    /** The content service. Requests made before a successful start answer onError. */
    public static IDJXService service() {
        return DJXServiceImpl.INSTANCE;
    }

    static Context context() {
        return appContext;
    }

    static void post(Runnable r) {
        synchronized (DJXSdk.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    static void log(String msg) {
        if (config != null && config.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String msg);
    }
}
