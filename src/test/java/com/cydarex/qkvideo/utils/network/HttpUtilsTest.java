/*
 * Tests of HttpUtils' shared request parameters and headers, and of its reaction to a rejected
 * token, against the TestHost backend. The backend logs each request under "_requests";
 * lastRequest reads that log and returns the newest entry for a path, so assertions check what was
 * actually sent. The second test registers this instance on EventBus and expects one ToggleHolderB
 * event with getEnabled false once the backend refuses the token.
 */
package com.cydarex.qkvideo.utils.network;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.ResponseBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.api.ApiService;
import app.model.ToggleHolderB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(TestHost.Runner.class)
public class HttpUtilsTest {

    /** The last request the backend received on the given path, as it logged it. */
    private static JSONObject lastRequest(String path) throws Exception {
        // The "\\A" delimiter makes next() return the whole response as one token;
        // try-with-resources closes the stream.
        try (Scanner in = new Scanner(new URL(TestHost.backend() + "_requests").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data");
            // Searches from the end so that the most recent request on the path wins.
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("path").equals(path)) return all.getJSONObject(i);
            }
        }
        // Reached when no logged request has the path.
        throw new AssertionError("no request on " + path);
    }

    @Test
    public void requestsCarryTheCommonParametersAndHeaders() throws Exception {
        App app = App.getInstance();
        app.setToken("token-1");
        app.setCityCode("110100");
        app.imei = "imei-1";
        ResponseBean<AppConfigBean> reply = HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig("default").blockingFirst();
        assertTrue(reply.isSuccessful());

        JSONObject request = lastRequest("/app/v1/boot");
        String query = request.getString("query");
        // ts is only checked for presence, because its value changes with every call.
        assertTrue(query, query.contains("channel=default") && query.contains("pid=1") && query.contains("area=110100")
                && query.contains("version=" + app.getAppVersionName()) && query.contains("ts="));
        JSONObject headers = request.getJSONObject("headers");
        assertEquals("token-1", headers.getString("token"));
        assertEquals("4", headers.getString("type"));
        assertEquals("Android", headers.getString("os"));
        assertEquals("imei-1", headers.getString("imei"));
        assertEquals("default", headers.getString("channel"));
    }

    /**
     * Filled by onLogin while this instance is registered on EventBus.
     */
    private final List<ToggleHolderB> loginEvents = new ArrayList<>();

    @Subscribe
    public void onLogin(ToggleHolderB event) {
        loginEvents.add(event);
    }

    @Test
    public void aReplyToABadTokenLogsTheUserOut() {
        App.getInstance().setToken("no-such-token");
        // Registered before the call so an event posted while the reply is handled is caught; the
        // finally block unregisters even if the call throws.
        EventBus.getDefault().register(this);
        try {
            HttpUtils.INSTANCE.createByGson(ApiService.class).getUserInfo().blockingFirst();
        } catch (RuntimeException expected) {
            // the backend answers HTTP 401
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(App.getInstance().hasToken());
        // Exactly one logout event must be posted for the single refused call.
        assertEquals(1, loginEvents.size());
        assertFalse(loginEvents.get(0).getEnabled());
    }
}
