/*
 * Stand-in for the Alibaba feedback SDK: there is no feedback service here. setAppExtInfo keeps the
 * extra info the app hands over (readable through getAppExtInfo); openFeedbackActivity opens nothing.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import org.json.JSONObject;

public final class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static JSONObject appExtInfo;

    private FeedbackAPI() {
    }

    public static synchronized void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    /** The info last given to setAppExtInfo, or null. */
    public static synchronized JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    /** Opens nothing: the feedback service is not available. */
    public static void openFeedbackActivity() {
        Log.i(TAG, "feedback page not available; ext info = " + getAppExtInfo());
    }
}
