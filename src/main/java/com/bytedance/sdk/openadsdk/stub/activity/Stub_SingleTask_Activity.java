/*
 * Activity built on GenerateProxyActivity that leaves lifecycle behaviour to the base class and
 * brackets the create, restart, resume and start callbacks with QAPM calls. For each of those, the
 * begin call precedes the super call and the matching end call follows it, so the recorded
 * interval spans the inherited work. Stop and key events get one report each, made before super.
 */
package com.bytedance.sdk.openadsdk.stub.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class Stub_SingleTask_Activity extends GenerateProxyActivity {
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        // The begin and end calls are paired around super.onResume; moving either past the other
        // would leave the inherited resume work outside the measured interval.
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    /**
     * Stop is reported to the state monitor before super.onStop and has no end call, unlike the
     * start path, which pairs activityStarted with activityStartEndIns.
     */
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public String getPluginPkgName() {
        return "com.byted.pangle.m";
    }
}
