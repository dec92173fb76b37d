/*
 * Shows a screen built from the activity_reward_ad layout, opened from any Activity through the
 * static startActivity helper. Each lifecycle and key callback passes straight to
 * AppCompatActivity, wrapped by QAPM begin, end and state hooks, and adContainer is marked for
 * binding to the ad_container view.
 */
package com.cydarex.qkvideo.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class RewardAdActivity extends AppCompatActivity {
    @BindView(R.id.ad_container)
    public FrameLayout adContainer;

    public static void startActivity(Activity playVideoActivity) {
        // The given Activity is both the Context for the Intent and the one that launches it; no
        // extras are passed.
        playVideoActivity.startActivity(new Intent(playVideoActivity, RewardAdActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Tracing starts before super.onCreate and the end hook follows setContentView, so layout
        // inflation falls between the two hooks.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_reward_ad);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume()
    {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart()
    {
        // The state monitor hears about the start before the superclass runs, and onStop reports
        // the stop in the same order.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop()
    {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
