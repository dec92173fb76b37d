/*
 * Drives the feed's draw ad inside a Robolectric activity. A vertical ViewPager2 over an
 * InstantAdapter holds the pages. The load callback appends the ad as an item. The test waits for
 * that page, gives its slot to the provider and renders, then checks the order of the callbacks
 * and what the slot shows. The second test checks the minimum height the ad view asks for on an
 * xxhdpi screen.
 */
package app.ad.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdItemType;
import com.cydarex.qkvideo.ui.instant.InstantAdapter;

import app.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The draw ad of the short-video feed, joined as the feed's fragment joins it (the slot id the code hides aside). */
@RunWith(TestHost.Runner.class)
public class DrawAdProviderTest {

    @Test
    public void theDrawAdIsPlacedInItsFeedPageRendersIntoItsSlotAndReportsShowAndClick() {
        // setup() takes the activity through create, start and resume, so the pager can attach and
        // lay out its pages.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<AdItemType> items = new ArrayList<>();
        // The adapter shares the items list with the load callback below. Adding to that list and
        // notifying is what makes the pager build the ad page.
        InstantAdapter adapter = new InstantAdapter(items, 1);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        pager.setAdapter(adapter);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both sides, so the pager fills the window
        // and has room to lay out a page.
        activity.setContentView(pager, new ViewGroup.LayoutParams(-1, -1));
        // Callbacks are recorded in the order they fire. The final assertion compares the whole
        // list, so the position of each label matters.
        List<String> events = new ArrayList<>();

        DrawAdProvider provider = new DrawAdProvider(activity);
        provider.loadAd("csj-draw-01", null, false, new DrawAdProvider.ExpressAdCallback() {
            @Override public void onAdListLoaded(AdData ad, List<?> list) {
                // Wraps the loaded express ad as a feed item. notifyItemInserted at the last
                // index, here 0, makes the pager create exactly one page.
                items.add(new AdItemType(provider.getExpressAd(), 1));
                adapter.notifyItemInserted(items.size() - 1);
            }
            @Override public void onAdShow2(AdData ad) { events.add("show"); }
            @Override public void onAdSkip2(AdData ad) { }
            // This callback is logged as "request". The expected list shows that it fires first,
            // before the ad is rendered.
            @Override public void onAdClose2(AdData ad) { events.add("request"); }
            @Override public void onAdError2(AdData ad, String s) { events.add("error"); }
            @Override public void onAdReady(AdData ad) { }
            @Override public void onAdClick2(AdData ad) { events.add("click"); }
            @Override public void onCountdownFinish(AdData ad) { }
            @Override public void onAdStatusChanged(AdData ad, String s) { }
            @Override public void onVideoAdComplete() { }
            // The plain onAdShow marks the end of rendering. It is separate from onAdShow2, the
            // exposure that comes only after renderAd.
            @Override public void onAdShow() { events.add("rendered"); }
        });
        // The page only exists once onAdListLoaded has added the item, so the test waits for the
        // render before it looks for children.
        TestHost.idleUntil("the rendered draw ad", () -> events.contains("rendered"));
        // ViewPager2's first child is its inner RecyclerView, whose children are the pages.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TestHost.idleUntil("the ad page", () -> pages.getChildCount() == 1);

        // the ad page is selected: its slot takes the ad, as the feed does in startPlay
        FrameLayout slot = ((BaseViewHolder) pages.getChildAt(0).getTag()).getView(R.id.av_ad_view);
        // The container must be set before renderAd, which places the ad view into it.
        provider.setContainer(slot);
        provider.renderAd();
        TestHost.idleUntil("the ad's exposure", () -> events.contains("show"));
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The ad's text joins its title and its description with a newline.
        View ad = TestHost.findText(slot, "Ad csj-draw-01\nPlain ad for slot csj-draw-01");
        assertNotNull(ad);
        ((View) ad.getParent()).performClick();
        assertEquals("[request, rendered, show, click]", events.toString());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theDrawAdAsksForTheScreensHeightLessTheNavigationBarAnd150dp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onAdShow matters here. Because this class is not abstract, the other callbacks of
        // both interfaces must come from their defaults.
        class Rendered implements DrawAdProvider.ExpressAdCallback, AdListenerHolder.AdCallback {
            boolean rendered;
            @Override public void onVideoAdComplete() { }
            @Override public void onAdShow() { rendered = true; }
        }
        Rendered callback = new Rendered();
        DrawAdProvider provider = new DrawAdProvider(activity);
        provider.loadAd("csj-draw-01", null, false, callback);
        TestHost.idleUntil("the rendered draw ad", () -> callback.rendered);

        float density = activity.getResources().getDisplayMetrics().density;
        // For example, a 1920 px screen with a 126 px navigation bar at density 3 gives (1920 -
        // 126) / 3 - 150 = 448 dp.
        float heightDp = (activity.getResources().getDisplayMetrics().heightPixels
                - MediaUtils.getNavigationBarHeight(activity)) / density - 150;
        // Turned back to pixels and truncated, as the provider is expected to do: 448 dp × 3 =
        // 1344 px.
        assertEquals((int) (heightDp * density), provider.getExpressAd().getExpressAdView().getMinimumHeight());
    }
}
