/*
 * A single test of IncentiveVideoActivity's static startAd and relaunch flow. A PreRollListener
 * appends one string per callback to heard, so the full callback order can be compared once the
 * activity finishes.
 */
package com.teltenix.activity;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cydarex.qkvideo.TestHost;
import com.teltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.core.AdError2;
import ads.core.PreRollListener;
import standin.PlainAdView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class IncentiveVideoActivityTest {
    /** The stand-in engine names the plain ad after the request's type. */
    private static final String SLOT = "ADS_TYPE_INCENTIVE_VIDEO";

    /**
     * startAd readies the ad, relaunch opens the activity, which shows the ad in its container while it plays; each
     * second and the end are relayed to the caller's listener, and the end finishes the activity.
     */
    @Test
    public void theAdPlaysInTheActivityToItsEndAndTheActivityFinishes() {
        // The caller activity receives the start request that relaunch records.
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        List<String> heard = new ArrayList<>();
        IncentiveVideoActivity.startAd(caller.get(), "media-1", "slot-1", new PreRollListener() {
            @Override
            public void onAdPrepared() {
                heard.add("prepared");
            }

            @Override
            public void onUpdateAdTime(int seconds) {
                heard.add("left " + seconds);
            }

            @Override
            public void onAdStart() {
                heard.add("start");
            }

            @Override
            public void onAdComplete() {
                heard.add("complete");
            }

            @Override
            public void onAdClick() {
                heard.add("click");
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }

            @Override
            public void onAdError(@NonNull AdError2 error) {
                heard.add("error " + error);
            }

            @Override
            public void onNoAd(@NonNull AdError2 error) {
                heard.add("no ad " + error);
            }
        }, 1000, false, true, true, 0);
        // The recorded intent is then used to build the ad activity, as the system would.
        IncentiveVideoActivity.relaunch();
        ActivityController<IncentiveVideoActivity> ad = Robolectric.buildActivity(IncentiveVideoActivity.class,
                shadowOf(caller.get()).getNextStartedActivity()).setup();
        ViewGroup container = ad.get().findViewById(R.id.container);

        // Once "left 3" is heard, playback is under way, so the ad's view should be in the
        // container.
        TestHost.idleUntil("the ad to play", () -> heard.contains("left 3"));
        // The ad's title and description appear in a single text, joined by a newline.
        assertNotNull(TestHost.findText(container, PlainAdView.title(SLOT) + "\n" + PlainAdView.description(SLOT)));
        TestHost.idleUntil("the activity to finish", () -> ad.get().isFinishing());
        // The exact order is prepared, a countdown from 4 to 0 and then complete; no start, click,
        // closed, error or no-ad callback may occur.
        assertEquals(Arrays.asList("prepared", "left 4", "left 3", "left 2", "left 1", "left 0", "complete"), heard);

        ad.pause().stop().destroy();
        caller.pause().stop().destroy();
    }
}
