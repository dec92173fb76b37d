// Stand-in for the app's backend server, which cannot be had: request/response helpers shared by its handlers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Query parsing, the {code,msg,data} envelope, paging and byte replies (HEAD and Range aware). */
final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    /** Query keys with their first value; the app's interceptors may append a key twice. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.putIfAbsent(k, v);
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True for an absent filter: null, blank, "-1" or "全部". */
    static boolean any(String v) {
        return v == null || v.trim().isEmpty() || "-1".equals(v.trim()) || "全部".equals(v.trim());
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Parses a request body as JSON, or returns null when it is not JSON. */
    static JsonElement jsonBody(HttpExchange ex) throws IOException {
        try {
            return GSON.fromJson(body(ex), JsonElement.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The base URL for absolute links: the request's Host unless it names an outside host. */
    static String base(HttpExchange ex, Server server) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) return server.baseUrl();
        String name = host.startsWith("[") ? host : host.split(":")[0];
        if (name.endsWith(".example")) return server.baseUrl();
        return "http://" + host;
    }

    /** Client identity for per-client cursors: uuid header, else token, else remote address. */
    static String client(HttpExchange ex) {
        String uuid = ex.getRequestHeaders().getFirst("uuid");
        if (uuid != null && !uuid.isEmpty()) return uuid;
        String token = ex.getRequestHeaders().getFirst("TOKEN");
        if (token != null && !token.isEmpty()) return "t:" + token;
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return envelope(0, "success", data);
    }

    static JsonObject fail(int code, String msg) {
        return envelope(code, msg, JsonNull.INSTANCE);
    }

    static int pageOf(Map<String, String> q) {
        return Math.max(1, intParam(q, "page", 1));
    }

    static int sizeOf(Map<String, String> q, int def) {
        int size = intParam(q, "size", def);
        return size <= 0 ? def : Math.min(size, 500);
    }

    /** PageBean: {list,total,page,pageSize[,special]} holding items [(page-1)*size, page*size). */
    static JsonObject page(List<? extends JsonElement> all, int page, int size, JsonObject special) {
        JsonArray list = new JsonArray();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        return pageOf(list, all.size(), page, size, special);
    }

    static JsonObject pageOf(JsonArray list, int total, int page, int size, JsonObject special) {
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("total", total);
        p.addProperty("page", page);
        p.addProperty("pageSize", size);
        if (special != null) p.add("special", special);
        return p;
    }

    /** Items [start, start+size) of a list read as a ring, for feeds that never run out. */
    static JsonArray ring(List<? extends JsonElement> all, int start, int size) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(size, all.size()); i++) list.add(all.get((start + i) % all.size()));
        return list;
    }

    /** Copies a tree, turning paths served here (/media/..., /download/...) into absolute URLs. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && (p.getAsString().startsWith("/media/") || p.getAsString().startsWith("/download/"))) {
            return new JsonPrimitive(base + p.getAsString());
        }
        return p;
    }

    static void json(HttpExchange ex, int status, JsonObject reply, String base) throws IOException {
        byte[] data = GSON.toJson(absolute(reply, base)).getBytes(StandardCharsets.UTF_8);
        bytes(ex, status, "application/json; charset=utf-8", data);
    }

    /** Sends bytes; HEAD gets only the headers, "Range: bytes=a-b" gets a 206 slice. */
    static void bytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = data.length - 1;
        if (status == 200 && range != null && range.startsWith("bytes=") && data.length > 0) {
            String[] ab = range.substring(6).split(",")[0].split("-", -1);
            try {
                if (ab[0].isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(ab[1].trim()));
                } else {
                    from = Integer.parseInt(ab[0].trim());
                    if (ab.length > 1 && !ab[1].isEmpty()) to = Math.min(to, Integer.parseInt(ab[1].trim()));
                }
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        try (OutputStream out = ex.getResponseBody()) {
            if (len > 0) out.write(data, from, len);
        }
    }
}
