// Stand-in for the app's backend server, which cannot be had: the events host DmpReporter posts batches to (/api/v1/report/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * POST /api/v1/report/event?appid&type&clientTime&debug keeps each batch (raw body, and its events
 * when the body is a plain JSON array as debug builds send it) and answers {code:0}. While the
 * failing toggle is on, it answers HTTP 503 {code:503} and keeps nothing, so a test can check that
 * the app keeps failed batches and sends them again. GET /api/v1/report/events lists what was kept;
 * /api/v1/report/fail?on=1|0 and /api/v1/report/clear drive the toggle and the list from outside.
 */
final class EventsApi implements HttpHandler {
    /** One received POST. */
    static final class Batch {
        final long receivedAt;
        final Map<String, String> query;
        final String body;
        /** The events when the body is a JSON array (debug builds), else null (encrypted body). */
        final JsonArray events;

        Batch(long receivedAt, Map<String, String> query, String body, JsonArray events) {
            this.receivedAt = receivedAt;
            this.query = query;
            this.body = body;
            this.events = events;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("receivedAt", receivedAt);
            JsonObject q = new JsonObject();
            query.forEach(q::addProperty);
            o.add("query", q);
            o.addProperty("body", body);
            o.add("events", events);
            o.addProperty("count", events == null ? 0 : events.size());
            return o;
        }
    }

    private static final List<Batch> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean failing;

    /** While true every POST fails with HTTP 503. */
    static void setFailing(boolean on) {
        failing = on;
    }

    static boolean isFailing() {
        return failing;
    }

    static List<Batch> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    static void clear() {
        RECEIVED.clear();
    }

    private final Server server;

    EventsApi(Server server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        String base = server.baseUrl();
        switch (path) {
            case "/api/v1/report/event":
                if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    Http.json(ex, 405, Http.fail(405, "POST only"), base);
                } else if (failing) {
                    Http.body(ex);
                    Http.json(ex, 503, Http.fail(503, "events host told to fail"), base);
                } else {
                    String body = Http.body(ex);
                    JsonArray events = null;
                    try {
                        JsonElement e = Http.GSON.fromJson(body, JsonElement.class);
                        if (e != null && e.isJsonArray()) events = e.getAsJsonArray();
                    } catch (RuntimeException notJson) {
                        events = null;
                    }
                    RECEIVED.add(new Batch(System.currentTimeMillis(), q, body, events));
                    JsonObject data = new JsonObject();
                    data.addProperty("batches", RECEIVED.size());
                    data.addProperty("events", events == null ? 0 : events.size());
                    Http.json(ex, 200, Http.ok(data), base);
                }
                return;
            case "/api/v1/report/events":
                JsonArray list = new JsonArray();
                for (Batch b : received()) list.add(b.toJson());
                Http.json(ex, 200, Http.ok(list), base);
                return;
            case "/api/v1/report/fail":
                setFailing("1".equals(q.get("on")) || "true".equals(q.get("on")));
                JsonObject state = new JsonObject();
                state.addProperty("failing", failing);
                Http.json(ex, 200, Http.ok(state), base);
                return;
            case "/api/v1/report/clear":
                clear();
                Http.json(ex, 200, Http.ok(null), base);
                return;
            default:
                Http.json(ex, 404, Http.fail(404, "no such path: " + path), base);
        }
    }
}
