/*
 * Instruments a landscape ADActivity with QAPM calls around onCreate, onRestart, onResume and
 * onStart, plus onKeyDown and onStop. In each method the QAPM call comes first and the super call
 * second, and methods with an end call place it last. getClass().getName() labels every event, so
 * a subclass reports under its own name.
 */
package com.qq.e.ads;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class LandscapeADActivity extends ADActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If this call ran after super.onCreate, the create span would miss the superclass
        // initialization.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logging does not affect key handling: the superclass still consumes or passes the event.
        QAPMActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart(){
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume(){
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reporting the start before super.onStart lets the state monitor see the activity as
        // visible as early as possible.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
