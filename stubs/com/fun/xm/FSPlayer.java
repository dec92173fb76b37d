/*
 * Stand-in for the obrilor/fun play SDK (com.fun.xm). The vendor resolves a video id to a play URL;
 * this stand-in resolves it to the replacement backend's media URL,
 * baseUrl + "media/<videoId>/index.m3u8" (baseUrl from system property "qkvideo.baseUrl", default
 * http://127.0.0.1:8910/), where the video id is the request's episode code; an id that is a media
 * path of the backend (or its URL) resolves to that path on the backend. The backend serves one
 * stream per video, offered as the requested definition. Answers arrive on the main thread;
 * after onActivityDestroy nothing more is answered.
 */
package com.fun.xm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.FSPlayerConstants;
import com.obrilor.video.net.FSNetMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FSPlayer implements FSIVideoPlayer {
    private static final String TAG = "FSPlayer";
    private static final int ERR_NO_VIDEO_ID = 1001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final FSCallback callback;
    private final Map<String, String> resolved = new HashMap<>();
    private boolean debug;
    private boolean destroyed;

    private FSPlayer(FSCallback callback) {
        this.callback = callback;
    }

    public static FSIVideoPlayer create(Context context, FSCallback callback) {
        if (context != null) {
            FSNetMonitor.getInstance().init(context);
        }
        return new FSPlayer(callback);
    }

    private static String baseUrl() {
        String url = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** The backend URL for the request, or null when it names no video. */
    private static String resolve(FSVideoReqData reqData) {
        if (reqData == null) {
            return null;
        }
        String id = reqData.getCeCode();
        if (id == null || id.isEmpty()) {
            id = reqData.getCmCode();
        }
        if (id == null || id.isEmpty()) {
            return null;
        }
        // The backend names its videos by their media path (sent as an absolute URL): served there.
        String path = Uri.parse(id).getPath();
        if (path != null && path.startsWith("/media/")) {
            return baseUrl() + path.substring(1);
        }
        return baseUrl() + "media/" + Uri.encode(id) + "/index.m3u8";
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void requestAndPrepare(final FSVideoReqData reqData) {
        if (destroyed) {
            return;
        }
        FSPlayerConstants.PLAYER_STATE = 1;
        final String url = reqData == null ? null : (resolved.containsKey(reqData.mUniqueID) ? resolved.get(reqData.mUniqueID) : resolve(reqData));
        if (debug) {
            Log.d(TAG, "requestAndPrepare " + reqData + " -> " + url);
        }
        if (url == null) {
            answer(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(new FSError(ERR_NO_VIDEO_ID, "no video id in request"));
                }
            });
            return;
        }
        resolved.put(reqData.mUniqueID, url);
        final Definition definition = reqData.getSelectedDefinition() != null ? reqData.getSelectedDefinition() : new Definition(2);
        answer(new Runnable() {
            @Override
            public void run() {
                List<Definition> list = new ArrayList<>();
                list.add(definition);
                callback.onDefinition(list, definition);
                if (!destroyed) {
                    callback.onReceiveUrl(url);
                }
            }
        });
    }

    @Override
    public void preRequestPlayUrl(FSVideoReqData reqData) {
        String url = resolve(reqData);
        if (url != null && !destroyed) {
            resolved.put(reqData.mUniqueID, url);
        }
    }

    @Override
    public void changeDefinition(String uniqueId, Definition definition) {
        final String url = resolved.get(uniqueId);
        if (destroyed || url == null) {
            return;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveUrl(url);
            }
        });
    }

    @Override
    public void onMediaPlayerPrepared() {
        FSPlayerConstants.PLAYER_STATE = 2;
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityDestroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        FSPlayerConstants.PLAYER_STATE = 0;
    }

    private void answer(final Runnable r) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    r.run();
                }
            }
        });
    }
}
