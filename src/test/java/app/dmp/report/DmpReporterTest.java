/*
 * Checks the reporter end to end against the events host. A home page shown at start must arrive
 * there as an event inside a batch. A batch the host refuses must be saved in CacheStore and then
 * delivered together with the next event. Before each test the host is reset and debug mode is
 * turned on, so the batches can be read back as JSON.
 */
package app.dmp.report;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.MainActivity;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(TestHost.Runner.class)
public class DmpReporterTest {

    @Before
    public void debugBuild() {
        // The reset comes before anything reports, so events(...) sees only this test's batches.
        EventsHost.reset();
        // A debug build: its batches go as plain JSON (a release build's body is AES with the key AppConfig leaves blank).
        App.getInstance().debuggable = true;
    }

    @Test
    public void theHomePageShownAtStartIsReportedToTheEventsHost() {
        AppConfigBean config = new AppConfigBean();
        config.setConfirmUserAgreement(true);
        // The config is saved before MainActivity is built, so its startup reads it.
        CacheStore.getInstance().saveAppConfig(config);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Reporting is asynchronous, so the test polls the host until the event lands.
        TestHost.idleUntil("the home page's event at the events host", () -> !EventsHost.events("part_event", "drawer_index_ss").isEmpty());
        JsonObject shown = EventsHost.events("part_event", "drawer_index_ss").get(0);
        assertEquals("index", shown.get("page").getAsString());
        // Besides the event itself, the first batch's query must carry the type "event".
        assertEquals("event", EventsHost.batches().get(0).getAsJsonObject().getAsJsonObject("query").get("type").getAsString());
        main.pause().stop().destroy();
    }

    @Test
    public void aBatchTheHostRefusesIsKeptAndSentWithTheNextEvent() throws Exception {
        // The host answers 503, so the first search event cannot be delivered.
        EventsHost.failing(true);
        DmpReporter.reportSearchEvent(11, "青石巷", "搜索");
        // Waits until the refused event has been written to the stored data.
        TestHost.idleUntil("the refused batch kept", () -> CacheStore.getInstance().getDmpData() != null);
        JSONArray kept = CacheStore.getInstance().getDmpData();
        assertEquals(1, kept.length());
        assertEquals("青石巷", kept.getJSONObject(0).getString("word"));

        EventsHost.failing(false);
        // The host accepts again. This report must also carry the stored event, older word first,
        // and then clear the store.
        DmpReporter.reportSearchEvent(11, "星际", "搜索");
        TestHost.idleUntil("both events at the events host", () -> EventsHost.events("part_event", "search_index_vv").size() == 2);
        List<JsonObject> sent = EventsHost.events("part_event", "search_index_vv");
        assertEquals("青石巷", sent.get(0).get("word").getAsString());
        assertEquals("星际", sent.get(1).get("word").getAsString());
        // A single received batch shows that the kept event went along with the new one.
        assertEquals(1, EventsHost.batches().size());
        assertNull(CacheStore.getInstance().getDmpData());
    }
}
