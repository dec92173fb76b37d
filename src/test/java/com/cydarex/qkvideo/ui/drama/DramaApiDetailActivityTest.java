/*
 * Tests the drama player's episode locks against the shared test backend. Before each test it
 * makes episodes 1 to 5 free and gives two episodes per unlock, so episode 6 is always the first
 * locked one and one unlock covers 6 and 7. With ads on, an unlock needs a reward ad watched long
 * enough, and the test counts ad-id requests in the backend's request log. With ads off, the
 * unlock is granted at once. Unlocks are saved in CacheStore and still hold on a later visit.
 */
package com.cydarex.qkvideo.ui.drama;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DramaInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import store.CacheStore;

import static com.cydarex.qkvideo.ui.drama.Dramas.drama;
import static com.cydarex.qkvideo.ui.drama.Dramas.open;
import static com.cydarex.qkvideo.ui.drama.Dramas.pickEpisode;
import static com.cydarex.qkvideo.ui.drama.Dramas.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class DramaApiDetailActivityTest {

    /**
     * JUnit runs this before every test, so each test starts from the same free count and unlock
     * size whatever an earlier test changed.
     */
    @Before
    public void dramaSettings() {
        // five free episodes, two per unlock, the "dj-reward" position on: as MainActivity sets them from the backend
        App.getWeakInstance().setSettingsMap(Collections.singletonMap("dj-reward", 1));
        // Episodes 1 to 5 play free, so picking any later episode leads to episode 6.
        DramaApiDetailActivity.Companion.setFreeSetCount(5);
        // Two per unlock means one unlock from episode 6 covers episodes 6 and 7.
        DramaApiDetailActivity.Companion.setAdUnlockCount(2);
    }

    /**
     * Saves a fresh config with only the ad switch set: 1 runs a reward ad before an unlock, 0
     * grants the unlock directly.
     */
    private static void adSwitch(int on) {
        AppConfigBean config = new AppConfigBean();
        config.setAdSwitch(on);
        CacheStore.getInstance().saveAppConfig(config);
    }

    /** How many requests the backend has had on the path with the query part. */
    private static int requests(String path, String query) throws Exception {
        int n = 0;
        // The backend's "_requests" page lists every request it has had; the "\\A" delimiter makes
        // next() return the whole answer as one token.
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                // The path must match exactly but the query only has to contain the part, so an
                // empty part counts every request on that path whatever its query.
                if (r.getString("path").equals(path) && r.optString("query").contains(query)) n++;
            }
        }
        return n;
    }

    private static View root(ActivityController<DramaApiDetailActivity> c) {
        return c.get().getWindow().getDecorView();
    }

    /** Taps the unlock offer and waits for the reward ad to show. */
    private static void watchAdFrom(ActivityController<DramaApiDetailActivity> c) {
        c.get().findViewById(R.id.unlock).performClick();
        // The ad's close button "×" appearing is what shows the ad is on screen.
        TestHost.idleUntil("the reward ad", () -> TestHost.findText(root(c), "×") != null);
    }

    private static void closeAdAfter(ActivityController<DramaApiDetailActivity> c, long millis) {
        // Waits until the clock is more than millis past this moment, then taps close, so the
        // length of the ad's run is under the test's control.
        long shown = SystemClock.uptimeMillis();
        TestHost.idleUntil("the ad playing", () -> SystemClock.uptimeMillis() > shown + millis);
        TestHost.findText(root(c), "×").performClick();
    }

    @Test
    public void reachingALockedEpisodeRunsTheRewardAdAndUnlocksIt() throws Exception {
        adSwitch(1);
        DJXDrama drama = drama(7004);
        ActivityController<DramaApiDetailActivity> c = open(drama);

        // an episode past the first locked one leads to the first locked one, with the offer
        pickEpisode(c.get(), 9);
        showing(c.get(), "第6集 · 未解锁");
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_unlock).getVisibility());
        assertNotNull(TestHost.findText(root(c), "看广告解锁2集"));

        // The count before the ad lets the check below prove there was exactly one more ad-id
        // request for this position.
        int adRequests = requests("/ads/v1/adid/list", "position=dj-reward");
        watchAdFrom(c);
        closeAdAfter(c, 5000);
        // The drama has no CacheStore record until the unlock is saved, so a non-null record marks
        // its end.
        TestHost.idleUntil("the unlock", () -> CacheStore.getInstance().findDrama(drama.id) != null);
        assertEquals(adRequests + 1, requests("/ads/v1/adid/list", "position=dj-reward"));
        DramaInfoBean saved = CacheStore.getInstance().findDrama(drama.id);
        // The unlock index is the last unlocked episode: 6 + 2 - 1 = 7, with both episodes listed
        // in the map below.
        assertEquals(7, saved.getMUnlockIndex());
        assertEquals(Arrays.asList(6, 7), saved.getMHasUnlockIndexMap());
        // The locked label going away means episode 6 has started to play.
        TestHost.idleUntil("episode 6 playing", () -> TestHost.findText(root(c), "第6集 · 未解锁") == null);
        assertNotNull(TestHost.findText(root(c), drama.title + "\n第6集"));
        assertEquals(View.GONE, c.get().findViewById(R.id.ll_unlock).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void closingTheAdBeforeItsRewardUnlocksNothing() {
        adSwitch(1);
        DJXDrama drama = drama(7006);
        ActivityController<DramaApiDetailActivity> c = open(drama);
        pickEpisode(c.get(), 6);
        showing(c.get(), "第6集 · 未解锁");

        watchAdFrom(c);
        // One second is shorter than the five seconds the first test waits, so the ad closes
        // before its reward.
        closeAdAfter(c, 1000);
        TestHost.idleUntil("the ad gone", () -> TestHost.findText(root(c), "×") == null);
        // Five more seconds of idle time give any late reward a chance to save before the check
        // that nothing was saved.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(CacheStore.getInstance().findDrama(drama.id));
        assertNotNull(TestHost.findText(root(c), "第6集 · 未解锁"));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_unlock).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void withAdsOffTheEpisodesAreGrantedAtOnceAndStayUnlockedOnTheNextVisit() throws Exception {
        adSwitch(0);
        DJXDrama drama = drama(7010);
        ActivityController<DramaApiDetailActivity> c = open(drama);
        pickEpisode(c.get(), 6);
        showing(c.get(), "第6集 · 未解锁");
        // An empty query part counts every ad-id request, whatever its position.
        int adRequests = requests("/ads/v1/adid/list", "");
        // With ads off, a tap on the offer unlocks directly, with no ad to wait for.
        c.get().findViewById(R.id.unlock).performClick();
        TestHost.idleUntil("the unlock", () -> CacheStore.getInstance().findDrama(drama.id) != null);
        showing(c.get(), drama.title + "\n第6集");
        // An unchanged count shows the unlock asked the backend for no ad at all.
        assertEquals(adRequests, requests("/ads/v1/adid/list", ""));
        c.pause().stop().destroy();

        // the next visit: 6 and 7 are marked unlocked, 8 locked; 7 plays, 8 asks for the unlock
        ActivityController<DramaApiDetailActivity> again = open(drama(7010));
        pickEpisode(again.get(), 7);
        showing(again.get(), drama.title + "\n第7集");
        assertEquals(View.GONE, again.get().findViewById(R.id.ll_unlock).getVisibility());
        RecyclerView list = again.get().findViewById(R.id.recyclerView_list);
        assertEquals(R.drawable.ic_drama_item_unlock, lockIcon(list, 6));
        assertEquals(R.drawable.ic_drama_item_unlock, lockIcon(list, 7));
        assertEquals(R.drawable.ic_drama_item_lock, lockIcon(list, 8));
        pickEpisode(again.get(), 8);
        showing(again.get(), "第8集 · 未解锁");
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.ll_unlock).getVisibility());
        again.pause().stop().destroy();
    }

    @Test
    public void theEpisodePickerPagesByThirtyAndAPickOnALaterPageLeadsToTheFirstLockedEpisode() {
        adSwitch(0);
        DJXDrama drama = drama(7011);
        ActivityController<DramaApiDetailActivity> c = open(drama);
        // The bottom area opens the episode picker.
        c.get().findViewById(R.id.ll_bottom_area).performClick();
        RecyclerView titles = c.get().findViewById(R.id.recyclerView_title);
        // Pages run 1-30 and 31-45, so this drama has 45 episodes.
        TestHost.idleUntil("the pages", () -> TestHost.findText(titles, "31-45") != null);
        assertNotNull(TestHost.findText(titles, "1-30"));
        TestHost.findText(titles, "31-45").performClick();
        RecyclerView list = c.get().findViewById(R.id.recyclerView_list);
        TestHost.idleUntil("the second page", () -> TestHost.findText(list, "第31集") != null);
        // The second page holds 45 - 30 = 15 episodes.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_drama_item_lock, lockIcon(list, 31));

        // Episode 40 is locked and lies past episode 6, so the pick leads to episode 6 with the
        // offer.
        TestHost.findText(list, "第40集").performClick();
        showing(c.get(), "第6集 · 未解锁");
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_unlock).getVisibility());
        c.pause().stop().destroy();
    }

    /** The lock icon the episode list shows on the episode. */
    private static int lockIcon(RecyclerView list, int episode) {
        // Finds the episode's row by its label, checks that its lock icon shows, and answers the
        // drawable resource the icon was created from.
        View row = Dramas.row(TestHost.findText(list, "第" + episode + "集"));
        ImageView icon = row.findViewById(R.id.image_lock);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
