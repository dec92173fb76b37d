package app.dmp.report;

import com.cydarex.qkvideo.TestHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The replacement backend's events host, read and steered from the test's side. */
public final class EventsHost {
    private EventsHost() {
    }

    /** Forgets what was received and answers again (the host is shared by every test of the JVM). */
    public static void reset() {
        get("api/v1/report/fail?on=0");
        get("api/v1/report/clear");
    }

    /** While on, the host answers every batch with HTTP 503. */
    public static void failing(boolean on) {
        get("api/v1/report/fail?on=" + (on ? 1 : 0));
    }

    /** Every event received so far (debug batches carry their events as JSON), in order. */
    public static List<JsonObject> events() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement batch : batches()) {
            JsonElement events = batch.getAsJsonObject().get("events");
            if (events != null && events.isJsonArray()) {
                for (JsonElement e : events.getAsJsonArray()) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The batches received so far: query, body, events. */
    public static JsonArray batches() {
        return JsonParser.parseString(get("api/v1/report/events")).getAsJsonObject().getAsJsonArray("data");
    }

    /** The received events whose key holds the value. */
    public static List<JsonObject> events(String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events()) {
            if (e.has(key) && value.equals(e.get(key).getAsString())) out.add(e);
        }
        return out;
    }

    private static String get(String path) {
        try (InputStream in = new URL(TestHost.backend() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
