// Stand-in for the app's backend server, which cannot be had: a small local server on 127.0.0.1 answering every ApiService path.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain JDK HTTP server bound to 127.0.0.1 that answers the app's backend paths from
 * catalog.json: /app/v1/* content, /uc/* user records, /ads/v1/* ad configuration, the DMP events
 * host /api/v1/report/*, and generated /media/* and
 * /download/* bytes. Replies use the {code, msg, data} envelope, code 0 meaning success.
 * Start with {@link #start(int)} (0 picks a free port) or run {@link #main(String[])}.
 */
public final class Server {
    public static final int DEFAULT_PORT = 8910;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog catalog;
    private final Store store = new Store();
    /**
     * Every request since the server started, oldest first, for GET /_requests: a count taken at two times differs
     * only by what came in between (a log that dropped its oldest would lose earlier matches in between).
     */
    private final JsonArray requests = new JsonArray();

    private Server(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        AtomicInteger n = new AtomicInteger();
        this.pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        context("/app/v1/", new AppApi(this));
        context("/uc/", new UserApi(this));
        context("/ads/v1/", new AdsApi(this));
        context("/api/v1/report/", new EventsApi(this));
        MediaApi media = new MediaApi(this);
        context("/media/", media);
        context("/download/", media);
        context("/static/", media);
        context("/", ex -> {
            if ("/".equals(ex.getRequestURI().getPath())) {
                Http.json(ex, 200, Http.ok(index()), baseUrl());
            } else if ("/_requests".equals(ex.getRequestURI().getPath())) {
                synchronized (requests) {
                    Http.json(ex, 200, Http.ok(requests), baseUrl());
                }
            } else {
                Http.json(ex, 404, Http.fail(404, "no such path: " + ex.getRequestURI().getPath()), baseUrl());
            }
        });
    }

    /** Serves path with handler, keeping each request (method, path, query, headers) in the requests log. */
    private void context(String path, HttpHandler handler) {
        http.createContext(path, handler).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange ex, Chain chain) throws IOException {
                JsonObject r = new JsonObject();
                r.addProperty("method", ex.getRequestMethod());
                r.addProperty("path", ex.getRequestURI().getPath());
                r.addProperty("query", ex.getRequestURI().getRawQuery());
                JsonObject headers = new JsonObject();
                ex.getRequestHeaders().forEach((k, v) -> headers.addProperty(k.toLowerCase(), String.join(",", v)));
                r.add("headers", headers);
                synchronized (requests) {
                    if (!"/_requests".equals(ex.getRequestURI().getPath())) requests.add(r);
                }
                chain.doFilter(ex);
            }

            @Override
            public String description() {
                return "requests";
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the catalog from the class path or stubs/backend/. */
    public static Server start(int port) {
        return start(port, Catalog.load());
    }

    static Server start(int port, Catalog catalog) {
        try {
            Server s = new Server(port, catalog);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    Catalog catalog() {
        return catalog;
    }

    Store store() {
        return store;
    }

    // ---- accessors for tests ------------------------------------------------------------------

    /** The DMP event batches received so far, oldest first, as JSON objects {receivedAt, query, body, events, count}. */
    public static List<JsonObject> receivedEvents() {
        List<JsonObject> list = new ArrayList<>();
        for (EventsApi.Batch b : EventsApi.received()) list.add(b.toJson());
        return list;
    }

    /** While on, the events endpoint answers HTTP 503 and keeps nothing. */
    public static void setEventsFailing(boolean on) {
        EventsApi.setFailing(on);
    }

    public static void clearEvents() {
        EventsApi.clear();
    }

    /** Search feedback ("request a title") entries received, oldest first. */
    public List<JsonObject> feedback() {
        return store.feedback();
    }

    /** Ends a session, so the next /uc/ call with this token gets the bad-token reply. */
    public void expireToken(String token) {
        store.expire(token);
    }

    private JsonObject index() {
        JsonObject o = new JsonObject();
        o.addProperty("name", "stand-in backend");
        o.addProperty("baseUrl", baseUrl());
        JsonArray groups = new JsonArray();
        for (String p : new String[]{"/app/v1/", "/uc/", "/ads/v1/", "/api/v1/report/", "/media/", "/download/"}) groups.add(p);
        o.add("paths", groups);
        o.addProperty("albums", catalog.albums.size());
        o.addProperty("clips", catalog.clips.size());
        return o;
    }

    /** Runs standalone: java backend.Server [port] (default 8910); prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Server s = start(port);
        System.out.println(s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
