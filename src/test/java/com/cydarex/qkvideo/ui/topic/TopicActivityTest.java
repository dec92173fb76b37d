/*
 * Follows the home screen's more link into the topic list. It starts MainActivity through
 * HomeFragmentTest and taps the link in a home channel. It then builds TopicActivity from the
 * intent MainActivity queued and waits for the drawer's albums to load and bind. Finally it checks
 * that tapping one queues the play page with that album as a serializable extra.
 */
package com.cydarex.qkvideo.ui.topic;

import android.content.Intent;
import android.view.View;

import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.ui.home.HomeChildFragment;
import com.cydarex.qkvideo.ui.home.HomeChildFragmentTest;
import com.cydarex.qkvideo.ui.home.HomeFragmentTest;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class TopicActivityTest {

    @Test
    public void theHomeMoreLinkOpensTheDrawersAlbumsAndAnAlbumOpensThePlayPage() {
        ActivityController<MainActivity> main = HomeFragmentTest.startHome(false);
        // The channel at index 1 holds the more link tapped next.
        HomeChildFragment picks = HomeChildFragmentTest.channel(HomeFragmentTest.home(main.get()), 1);
        HomeChildFragmentTest.tap(TestHost.findText(picks.getView(), "更多"));
        // Robolectric only records the started intent, so TopicActivity is built from it by hand
        // to carry the flow on.
        Intent more = shadowOf(main.get()).getNextStartedActivity();

        ActivityController<TopicActivity> topic = Robolectric.buildActivity(TopicActivity.class, more).setup();
        TopicActivity activity = topic.get();
        assertEquals("热播好剧", activity.tvTitle.getText().toString());
        // the drawer's six albums, one page (shorter than 20: no more to load)
        TestHost.idleUntil("the drawer's albums", () -> activity.recyclerViewAlbum.getAdapter().getItemCount() == 6);
        // The progress indicator is hidden once the page has loaded.
        assertEquals(View.GONE, activity.progress.getVisibility());
        // An item count is not enough before tapping; the row's view must be bound, so the test
        // waits for its title text.
        TestHost.idleUntil("the first row", () -> TestHost.findText(activity.recyclerViewAlbum, "青石巷的春天") != null);

        HomeChildFragmentTest.tap(TestHost.findText(activity.recyclerViewAlbum, "青石巷的春天"));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The album travels under VideoActivity.TAG, and its id must be the one of the tapped
        // title.
        assertEquals("a101", ((AlbumModel) play.getSerializableExtra(VideoActivity.TAG)).getAlbumId());
        topic.pause().stop().destroy();
        // The topic screen is closed before the main one, the reverse of the start order.
        main.pause().stop().destroy();
    }
}
