/*
 * Tests of the player's three ad overlays, the pre-roll, the pause carousel and the reward gate,
 * each placed full size in a FrameLayout that serves as a bare activity's content. Each test's
 * listener appends event names to the shared events list, which the assertions compare. texts()
 * flattens the visible text of an overlay so a test can check which ad content is on screen.
 */
package com.cydarex.qkvideo.ui.video.player;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydarex.qkvideo.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player's ad overlays, each on its position of the replacement backend, as the play page uses them. */
@RunWith(TestHost.Runner.class)
public class AdOverlayViewTest {
    private ActivityController<Activity> controller;
    private FrameLayout player;
    /**
     * A fresh list for each test, since JUnit creates a new instance per test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void openPlayer() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        player = new FrameLayout(controller.get());
        // -1 is MATCH_PARENT for both width and height, so the overlays fill the window.
        controller.get().setContentView(player, new ViewGroup.LayoutParams(-1, -1));
    }

    @After
    public void closePlayer() {
        controller.pause().stop().destroy();
    }

    private <T extends View> T add(T overlay) {
        player.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        return overlay;
    }

    /**
     * Walks the tree depth first in child order and appends each shown TextView's text followed by
     * '|'; hidden views add nothing. For example, a group holding shown TextViews "A" and "B"
     * gives "A|B|".
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void thePreRollShowsTheHighestPricedAdThenTheVideoGoesOn() {
        VideoAdView preRoll = add(new VideoAdView(controller.get()));
        preRoll.setAdListener(new VideoAdView.AdEventListener() {
            @Override public void onAdSkipped() { events.add("skipped"); }
            @Override public void onAdFailed() { events.add("failed"); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onFinish() { events.add("finish"); }
        });
        preRoll.showAd();
        // ks (eCPM 700) beats gdt (650) of the "pre-roll" list
        TestHost.idleUntil("the pre-roll ad", () -> texts(preRoll).contains("7000801"));
        // The lower-priced entry's content must not appear alongside the winner.
        assertFalse(texts(preRoll).contains("gdt-preroll-01"));
        // No listener call happens while the ad is still showing.
        assertTrue(events.isEmpty());

        // With no user action, the countdown ends and reports skipped only, and the view hides
        // itself.
        TestHost.idleUntil("the countdown's end", () -> !events.isEmpty());
        assertEquals("[skipped]", events.toString());
        assertEquals(View.GONE, preRoll.getVisibility());
    }

    @Test
    public void thePauseAdShowsItsCarouselWhilePaused() {
        VideoAdPauseView pause = add(new VideoAdPauseView(controller.get()));
        pause.setAdListener(new VideoAdPauseView.AdEventListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdSkip() { events.add("skip"); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onFinish() { events.add("finish"); }
        });
        pause.checkAndRequestAd();
        // Waits until the overlay is shown and its carousel text is present, then waits for the
        // exposure callback.
        TestHost.idleUntil("the pause ad", () -> pause.isShown() && texts(pause).contains("gdt-pause-01"));
        TestHost.idleUntil("its exposure", () -> events.contains("show"));
    }

    @Test
    public void theRewardGateOpensOnlyOnceTheRewardIsEarned() {
        VideoRewardAdView gate = add(new VideoRewardAdView(controller.get()));
        // Made visible by hand, as the play page would do before listening.
        gate.setVisibility(View.VISIBLE);
        gate.setAdListener(new VideoRewardAdView.AdListener() {
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onAdDone() { events.add("done"); }
            @Override public void onAdFallback() { events.add("fallback"); }
            @Override public void onFinish() { events.add("finish"); }
        });
        View decor = controller.get().getWindow().getDecorView();
        // The first child is what the user taps to request the reward ad.
        gate.getChildAt(0).performClick();
        TestHost.idleUntil("the reward ad", () -> TestHost.findText(decor, "×") != null);
        // closed at once: no reward, the gate stays
        TestHost.findText(decor, "×").performClick();
        TestHost.idleUntil("the fallback", () -> events.contains("fallback"));
        // Closing early sends fallback and leaves the gate in place.
        assertEquals(View.VISIBLE, gate.getVisibility());

        gate.getChildAt(0).performClick();
        TestHost.idleUntil("the reward ad again", () -> TestHost.findText(decor, "×") != null);
        // Notes the uptime when the ad appears and closes it only after 3000 ms of looper time, so
        // the reward is earned and the gate hides.
        long shown = SystemClock.uptimeMillis();
        TestHost.idleUntil("the end of the ad", () -> SystemClock.uptimeMillis() >= shown + 3000);
        TestHost.findText(decor, "×").performClick();
        TestHost.idleUntil("the open gate", () -> events.contains("done"));
        assertEquals(View.GONE, gate.getVisibility());
    }
}
