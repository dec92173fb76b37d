/*
 * Shows a full-screen pre-roll video ad through static state shared between a host activity and
 * this one. startAd resets that state, stores the ad settings, and builds a container and a
 * PreRollVideoAd whose listener forwards events to the caller's listener. relaunch then starts
 * this activity from the remembered host, so startAd must run first. On creation the activity
 * registers itself in videoActivityRef and with IncentiveVideoManager and binds its layout
 * container. Pause, resume, back and destroy are forwarded to the manager's adView, and close,
 * completion, error or no-ad events finish the activity.
 */
package com.teltenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.common.util.ActivityUtil;
import app.incentive.IncentiveVideoManager;
import ads.core.AdError2;
import ads.core.PreRollListener;
import ads.core.PreRollVideoAd;

import java.lang.ref.WeakReference;

@QAPMInstrumented
public class IncentiveVideoActivity extends AppCompatActivity {

    public interface Callback {
    }

    /**
     * Settings for the next ad are held statically so startAd can set them before this activity
     * exists; resetState gives them their default values.
     */
    public static String placementId;
    public static String slotTag;
    /**
     * The ad object is reachable here only through this weak reference, so every use checks get()
     * for null first.
     */
    public static WeakReference<PreRollVideoAd> adRef;
    public static FrameLayout adContainer;
    private FrameLayout container;

    public static PreRollListener adListener;
    public static int adTimeout;
    public static boolean muted;
    public static boolean allowSkip;
    public static boolean showControls;
    /**
     * Host activity passed to startAd; relaunch starts the video activity from it.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * Set in onCreate and read by the ad callbacks, which finish the activity through it while it
     * is still alive.
     */
    public static WeakReference<IncentiveVideoActivity> videoActivityRef;

    /**
     * Passes the current muted flag to the ad's setAllowBack, and does nothing if no ad was
     * created or it has been collected.
     */
    public static void applyMuteState() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAllowBack(muted);
        }
    }

    /**
     * Before startAd has run, or after resetState, activityRef is null and nothing starts.
     */
    public static void relaunch() {
        if (activityRef != null && activityRef.get() != null) {
            ActivityUtil.startActivity(activityRef.get(), new Intent(activityRef.get(), IncentiveVideoActivity.class));
        }
    }

    public static void startAd(@NonNull final Activity activity,
                               @NonNull final String placementId,
                               final String slotTag,
                               @NonNull final PreRollListener adListener,
                               final int adTimeout,
                               final boolean muted,
                               final boolean allowSkip,
                               final boolean showControls,
                               final int adPosition) {

        // Clears state left by a previous ad, including videoActivityRef, before the new settings
        // are stored; adRef is left as is and replaced below.
        resetState();
        IncentiveVideoActivity.allowSkip = allowSkip;
        IncentiveVideoActivity.showControls = showControls;
        IncentiveVideoActivity.placementId = placementId;
        IncentiveVideoActivity.slotTag = slotTag;
        IncentiveVideoActivity.adListener = adListener;
        IncentiveVideoActivity.adTimeout = adTimeout;
        IncentiveVideoActivity.muted = muted;
        // The ad draws into this full-size container, created on the host activity rather than the
        // video activity.
        adContainer = new FrameLayout(activity);
        adContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityRef = new WeakReference<>(activity);
        // The callbacks read the static adListener when each event fires rather than the
        // parameter, so a later startAd or resetState changes who receives them.
        adRef = new WeakReference<>(new PreRollVideoAd(activity, adContainer, IncentiveVideoActivity.placementId, IncentiveVideoActivity.slotTag, new PreRollListener() {
            @Override
            public void onAdClick() {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdClick();
                }
            }

            // Close, completion, error and no-ad end the ad: each forwards the event and then
            // finishes the video activity if it is still alive. Click, prepared, start and time
            // updates only forward.
            @Override
            public void onAdClosed() {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdClosed();
                }

                if (videoActivityRef != null && videoActivityRef.get() != null) {
                    videoActivityRef.get().finish();
                }
            }

            @Override
            public void onAdComplete() {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdComplete();
                }

                if (videoActivityRef != null && videoActivityRef.get() != null) {
                    videoActivityRef.get().finish();
                }
            }

            @Override
            public void onAdError(@NonNull AdError2 adError) {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdError(adError);
                }

                if (videoActivityRef != null && videoActivityRef.get() != null) {
                    videoActivityRef.get().finish();
                }
            }

            @Override
            public void onAdPrepared() {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdPrepared();
                }
            }

            @Override
            public void onAdStart() {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onAdStart();
                }
            }

            @Override
            public void onNoAd(@NonNull AdError2 adError) {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onNoAd(adError);
                }

                if (videoActivityRef != null && videoActivityRef.get() != null) {
                    videoActivityRef.get().finish();
                }
            }

            @Override
            public void onUpdateAdTime(int leftTime) {
                if (null != IncentiveVideoActivity.adListener) {
                    IncentiveVideoActivity.adListener.onUpdateAdTime(leftTime);
                }
            }
        }, IncentiveVideoActivity.adTimeout, IncentiveVideoActivity.muted, adPosition));
        // Player options are applied after construction; adTimeout, muted and adPosition also go
        // to the constructor, and adPosition is set again here.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setShowControls(IncentiveVideoActivity.showControls);
            adRef.get().setSkippable(IncentiveVideoActivity.allowSkip);
            adRef.get().setAdPosition(adPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The manager then gets its back callback, its ad
        // view is destroyed, and the manager detaches from this activity.
        super.onBackPressed();
        Log.v("IncentiveVideoActivity", "onBackPressed = ");
        // Any exception from the manager is printed and dropped, so back navigation still
        // completes.
        try {
            if (IncentiveVideoManager.getInstance().adView != null) {
                IncentiveVideoManager.getInstance().onBackPressed();
                IncentiveVideoManager.getInstance().adView.onDestroy();
                IncentiveVideoManager.getInstance().detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so ad callbacks can finish this instance.
        videoActivityRef = new WeakReference<>(this);
        IncentiveVideoManager.getInstance().attach(this);
        // The container is looked up and bound only after the layout is set, since findViewById
        // needs the inflated views.
        setContentView(R.layout.mgad_incentive_video_activity);
        try {
            container = (FrameLayout) findViewById(R.id.container);
            // If the lookup or binding throws, the error is printed and the activity stays open
            // without a bound container.
            IncentiveVideoManager.getInstance().bindContainer(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("IncentiveVideoActivity", "onDestroy = ");
        try {
            // The ad view is destroyed and the manager detached only while the manager still holds
            // an ad view; errors are printed and ignored.
            if (IncentiveVideoManager.getInstance().adView != null) {
                IncentiveVideoManager.getInstance().adView.onDestroy();
                IncentiveVideoManager.getInstance().detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pause and resume reach the ad view only while the manager holds one.
            if (IncentiveVideoManager.getInstance().adView != null) {
                IncentiveVideoManager.getInstance().adView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        try {
            if (IncentiveVideoManager.getInstance().adView != null) {
                IncentiveVideoManager.getInstance().adView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Restores defaults: empty strings, a null listener, a timeout of 1000 and all flags false.
     * The container and both activity references are dropped, so relaunch does nothing until the
     * next startAd.
     */
    public static void resetState() {
        placementId = "";
        slotTag = "";
        adListener = null;
        adTimeout = 1000;
        muted = false;
        showControls = false;
        allowSkip = false;
        adContainer = null;
        activityRef = null;
        videoActivityRef = null;
        allowSkip = false;
        showControls = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to QAPM, then leaves handling to the framework.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the QAPM state monitor before the framework's own handling runs.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

}
