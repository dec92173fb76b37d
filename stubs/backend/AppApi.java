// Stand-in for the app's backend server, which cannot be had: the content API under /app/v1/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Every /app/v1/* path of ApiService, computed from the catalog and the server's store. */
final class AppApi implements HttpHandler {
    private final Server server;
    private final Catalog cat;
    private final Store store;

    AppApi(Server server) {
        this.server = server;
        this.cat = server.catalog();
        this.store = server.store();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/app/v1".length());
        Map<String, String> q = Http.query(ex);
        JsonObject reply;
        switch (path) {
            case "/boot": reply = boot(q.get("channel")); break;
            case "/checkVersion": reply = checkVersion(q.get("version")); break;
            case "/pageLabel": reply = menus(Catalog.arr(cat.root, "pageLabels")); break;
            case "/rankLabel": reply = menus(Catalog.arr(cat.root, "rankLabels")); break;
            case "/page": reply = drawerPage(cat.pages.get(q.getOrDefault("code", "")), null, q); break;
            case "/special": reply = specials(); break;
            case "/special_info": reply = specialInfo(q); break;
            case "/page/list": reply = drawerAlbums(q); break;
            case "/detail": reply = detail(q.get("albumId"), "1".equals(q.get("web"))); break;
            case "/recommend": reply = recommend(q.get("albumId")); break;
            case "/rank": reply = rank(q.get("id")); break;
            case "/filter": reply = filter(q, true); break;
            case "/filter/detail": reply = filter(q, false); break;
            case "/filter/menu": reply = Http.ok(Catalog.arr(cat.root, "filterMenu")); break;
            case "/search/hot": reply = hotWords(); break;
            case "/search/recommend": reply = recommendedWords(); break;
            case "/search/assoc": reply = suggestions(q.getOrDefault("keyword", "")); break;
            case "/search": reply = search(q); break;
            case "/search/feedback": reply = feedback(ex); break;
            case "/source": reply = webSource(q.getOrDefault("vodId", "")); break;
            case "/clipShortCategory": reply = clipCategories(); break;
            case "/clipShortVideo": reply = clipFeed(ex, q); break;
            case "/clipShortAlbum": reply = clipAlbum(q.getOrDefault("vid", ""), q.getOrDefault("sid", "")); break;
            case "/clipShortHistory": reply = clipPosition(q.getOrDefault("authorId", ""), q.getOrDefault("playLink", "")); break;
            case "/authorHome": reply = authorHome(q); break;
            case "/jointShortVideo": reply = jointClips(ex, q); break;
            case "/share": reply = Http.ok(Catalog.obj(cat.root, "share")); break;
            case "/ip/self": reply = Http.ok(new JsonPrimitive(ex.getRemoteAddress().getAddress().getHostAddress())); break;
            case "/ip": reply = ip(q.get("ip"), ex.getRemoteAddress().getAddress().getHostAddress()); break;
            default: reply = null;
        }
        if (reply == null) {
            Http.json(ex, 404, Http.fail(404, "no such path: " + ex.getRequestURI().getPath()), server.baseUrl());
        } else {
            Http.json(ex, 200, reply, Http.base(ex, server));
        }
    }

    // ---- start-up ---------------------------------------------------------------------------

    /** AppConfigBean: the default config with the channel's overrides, hot words and ad positions. */
    private JsonObject boot(String channel) {
        JsonObject boot = Catalog.obj(cat.root, "boot");
        JsonObject config = Catalog.obj(boot, "default").deepCopy();
        JsonObject over = Catalog.obj(Catalog.obj(boot, "channels"), channel == null ? "" : channel);
        for (Map.Entry<String, JsonElement> e : over.entrySet()) config.add(e.getKey(), e.getValue());
        JsonArray hot = new JsonArray();
        for (JsonElement w : Catalog.arr(cat.root, "hotWords")) hot.add(Catalog.str(w.getAsJsonObject(), "name"));
        config.add("searchHot", hot);
        config.add("adBoot", AdsApi.positions(cat));
        return Http.ok(config);
    }

    /** UpdateBean / AppVersionModel; a client already at the newest version gets state 0. */
    private JsonObject checkVersion(String version) {
        JsonObject v = Catalog.obj(cat.root, "version").deepCopy();
        boolean newer = version == null || version.isEmpty() || compareVersions(version, Catalog.str(v, "newVersion")) < 0;
        v.addProperty("needUpdate", newer);
        if (!newer) {
            v.addProperty("state", 0);
            v.addProperty("text", "当前已是最新版本");
        }
        return Http.ok(v);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int r = i < y.length ? parse(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject menus(JsonArray labels) {
        JsonArray list = new JsonArray();
        for (JsonElement m : labels) list.add(Catalog.menu(m.getAsJsonObject()));
        return Http.ok(list);
    }

    // ---- home pages, topics, ranks -------------------------------------------------------

    /** PageBean<DrawerBean> of a page label or a special; 404 for an unknown code. */
    private JsonObject drawerPage(JsonObject owner, JsonObject special, Map<String, String> q) {
        if (owner == null) return Http.fail(404, "unknown page code");
        List<JsonObject> drawers = new ArrayList<>();
        for (JsonElement id : Catalog.arr(owner, "drawers")) {
            JsonObject d = cat.drawers.get(id.getAsString());
            if (d != null) drawers.add(cat.drawer(d));
        }
        return Http.ok(Http.page(drawers, Http.pageOf(q), Http.sizeOf(q, 40), special));
    }

    private JsonObject specials() {
        JsonArray list = new JsonArray();
        for (JsonObject s : cat.specials.values()) {
            JsonObject t = new JsonObject();
            t.addProperty("id", Catalog.num(s, "id"));
            t.addProperty("special_name", Catalog.str(s, "name"));
            t.addProperty("picW", Catalog.cover("special-" + Catalog.str(s, "id"), "w"));
            t.addProperty("picH", Catalog.cover("special-" + Catalog.str(s, "id"), "h"));
            list.add(t);
        }
        return Http.ok(list);
    }

    private JsonObject specialInfo(Map<String, String> q) {
        JsonObject s = cat.specials.get(q.getOrDefault("code", ""));
        if (s == null) return Http.fail(404, "unknown special");
        JsonObject special = new JsonObject();
        special.addProperty("bgImage", Catalog.cover("special-" + Catalog.str(s, "id"), "b"));
        special.addProperty("fontColor", Catalog.str(s, "fontColor"));
        special.addProperty("color", Catalog.str(s, "color"));
        return drawerPage(s, special, q);
    }

    /** The albums of one drawer (a topic page), paged. */
    private JsonObject drawerAlbums(Map<String, String> q) {
        JsonObject d = cat.drawers.get(q.getOrDefault("mid", ""));
        if (d == null) return Http.fail(404, "unknown drawer");
        return Http.ok(Http.page(summaries(cat.drawerAlbums(d)), Http.pageOf(q), Http.sizeOf(q, 20), null));
    }

    private JsonObject detail(String albumId, boolean web) {
        JsonObject a = cat.albums.get(albumId == null ? "" : albumId);
        // The play page shows its empty view for a successful reply without data.
        return a == null ? Http.envelope(0, "album not found", null) : Http.ok(cat.albumDetail(a, web));
    }

    private JsonObject recommend(String albumId) {
        JsonObject a = cat.albums.get(albumId == null ? "" : albumId);
        if (a == null) return Http.fail(404, "album not found");
        return Http.ok(toArray(summaries(cat.related(a, 10))));
    }

    /** A rank label's albums: its videoType ("-1" all) ordered by hot, score or newest. */
    private JsonObject rank(String id) {
        JsonObject r = cat.ranks.get(id == null ? "" : id);
        if (r == null) return Http.fail(404, "unknown rank");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : cat.albums.values()) {
            if (Http.any(Catalog.str(r, "videoType")) || Catalog.str(r, "videoType").equals(Catalog.str(a, "videoType"))) list.add(a);
        }
        list.sort(order(Catalog.str(r, "sort")));
        int limit = Catalog.num(r, "limit") > 0 ? Catalog.num(r, "limit") : list.size();
        return Http.ok(toArray(summaries(list.subList(0, Math.min(limit, list.size())))));
    }

    private static Comparator<JsonObject> order(String sort) {
        switch (sort) {
            case "score": return Comparator.comparingDouble((JsonObject a) -> Catalog.dbl(a, "score")).reversed();
            case "hot": return Comparator.comparingInt((JsonObject a) -> Catalog.num(a, "hot")).reversed();
            case "new": return Comparator.comparing((JsonObject a) -> Catalog.str(a, "screenYear"))
                    .thenComparingLong(a -> Catalog.lng(a, "updatedTs")).reversed();
            default: return Comparator.comparingLong((JsonObject a) -> Catalog.lng(a, "updatedTs")).reversed();
        }
    }

    // ---- filter ---------------------------------------------------------------------------

    private static final List<String> FILTER_BEAN_KEYS = Arrays.asList("actorName", "albumId", "areaName", "currentEpisode",
            "description", "directorName", "episodeStatus", "name", "picH", "picW", "playLink", "playType", "score",
            "screenYear", "showType", "source", "subName", "videoType", "wonderfulEpisode", "wonderfulTime");

    /** Albums matching videoType, category (tagsName code), area and year, sorted by sortType, paged. */
    private JsonObject filter(Map<String, String> q, boolean filterBean) {
        String videoType = q.get("videoType");
        String tag = tagName(q.get("tagsName"));
        String area = q.get("areaName");
        String year = q.get("screenYear");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : cat.albums.values()) {
            if (!Http.any(videoType) && !videoType.equals(Catalog.str(a, "videoType"))) continue;
            if (tag != null && !Catalog.tags(Catalog.str(a, "tagsName")).contains(tag)) continue;
            if (!Http.any(area) && !areaMatches(area, Catalog.str(a, "areaName"))) continue;
            if (!Http.any(year) && !yearMatches(year, Catalog.str(a, "screenYear"))) continue;
            list.add(a);
        }
        list.sort(order("score".equals(q.get("sortType")) ? "score" : "hot".equals(q.get("sortType")) ? "hot" : "update_time"));
        List<JsonObject> out = summaries(list);
        if (filterBean) {
            for (JsonObject m : out) m.keySet().retainAll(new HashSet<>(FILTER_BEAN_KEYS));
        }
        return Http.ok(Http.page(out, Http.pageOf(q), Http.sizeOf(q, 20), null));
    }

    /** A category code of the filter menu to its tag name; an unknown value is taken as a tag name. */
    private String tagName(String code) {
        if (Http.any(code)) return null;
        for (JsonElement menu : Catalog.arr(cat.root, "filterMenu")) {
            for (JsonElement c : Catalog.arr(menu.getAsJsonObject(), "list")) {
                if (code.equals(Catalog.str(c.getAsJsonObject(), "code"))) return Catalog.str(c.getAsJsonObject(), "name");
            }
        }
        return code;
    }

    private boolean areaMatches(String option, String area) {
        JsonObject rules = Catalog.obj(cat.root, "filterRules");
        JsonObject groups = Catalog.obj(rules, "areaGroups");
        if (groups.has(option)) {
            for (JsonElement e : groups.getAsJsonArray(option)) if (e.getAsString().equals(area)) return true;
            return false;
        }
        if (option.equals(Catalog.str(rules, "otherArea"))) {
            Set<String> known = new HashSet<>();
            for (Map.Entry<String, JsonElement> g : groups.entrySet()) g.getValue().getAsJsonArray().forEach(e -> known.add(e.getAsString()));
            Catalog.arr(rules, "knownAreas").forEach(e -> known.add(e.getAsString()));
            return !known.contains(area);
        }
        return option.equals(area);
    }

    private boolean yearMatches(String option, String screenYear) {
        int year;
        try {
            year = Integer.parseInt(screenYear.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        JsonObject rules = Catalog.obj(cat.root, "filterRules");
        if (option.equals(Catalog.str(rules, "earlierLabel"))) return year < Catalog.num(rules, "earlierThan");
        String[] ab = option.split("-");
        try {
            if (ab.length == 2) {
                int a = Integer.parseInt(ab[0].trim());
                int b = Integer.parseInt(ab[1].trim());
                return year >= Math.min(a, b) && year <= Math.max(a, b);
            }
            return year == Integer.parseInt(option.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- search ---------------------------------------------------------------------------

    /** Match score of an album for a keyword: 0 no match; name prefix beats name, then other fields. */
    private static int matchScore(JsonObject a, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return 0;
        String name = Catalog.str(a, "name").toLowerCase(Locale.ROOT);
        if (name.startsWith(k)) return 4;
        if (name.contains(k)) return 3;
        for (String f : Arrays.asList("actorName", "directorName", "tagsName")) {
            if (Catalog.str(a, f).toLowerCase(Locale.ROOT).contains(k)) return 2;
        }
        return Catalog.str(a, "subName").toLowerCase(Locale.ROOT).contains(k) || Catalog.str(a, "description").toLowerCase(Locale.ROOT).contains(k) ? 1 : 0;
    }

    private List<JsonObject> matches(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : cat.albums.values()) if (matchScore(a, keyword) > 0) list.add(a);
        list.sort(Comparator.comparingInt((JsonObject a) -> matchScore(a, keyword)).reversed()
                .thenComparing(Comparator.comparingDouble((JsonObject a) -> Catalog.dbl(a, "score")).reversed()));
        return list;
    }

    private JsonObject search(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim();
        int page = Http.pageOf(q);
        if (!keyword.isEmpty() && page == 1) store.countSearch(keyword);
        return Http.ok(Http.page(summaries(matches(keyword)), page, Http.sizeOf(q, 10), null));
    }

    private JsonObject suggestions(String keyword) {
        List<JsonObject> list = matches(keyword);
        return Http.ok(toArray(summaries(list.subList(0, Math.min(10, list.size())))));
    }

    private static JsonObject hotBean(JsonObject w, int sort, String source) {
        JsonObject b = new JsonObject();
        b.addProperty("name", Catalog.str(w, "name"));
        b.addProperty("keyword", Catalog.str(w, "keyword").isEmpty() ? Catalog.str(w, "name") : Catalog.str(w, "keyword"));
        b.addProperty("badgeName", Catalog.str(w, "badgeName"));
        b.addProperty("badgeBgColor", Catalog.str(w, "badgeBgColor"));
        b.addProperty("badgeFontColor", Catalog.str(w, "badgeFontColor"));
        b.addProperty("contentSort", sort);
        b.addProperty("source", source);
        return b;
    }

    private JsonObject hotWords() {
        JsonArray list = new JsonArray();
        for (JsonElement w : Catalog.arr(cat.root, "hotWords")) list.add(hotBean(w.getAsJsonObject(), list.size() + 1, "hot"));
        return Http.ok(list);
    }

    /** Most searched keywords that find something, then the hot words, at most 10. */
    private JsonObject recommendedWords() {
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (String k : store.topSearches()) {
            if (list.size() >= 10) break;
            if (matches(k).isEmpty() || !seen.add(k)) continue;
            JsonObject w = new JsonObject();
            w.addProperty("name", k);
            list.add(hotBean(w, list.size() + 1, "search"));
        }
        for (JsonElement w : Catalog.arr(cat.root, "hotWords")) {
            if (list.size() >= 10) break;
            if (seen.add(Catalog.str(w.getAsJsonObject(), "name"))) list.add(hotBean(w.getAsJsonObject(), list.size() + 1, "hot"));
        }
        return Http.ok(list);
    }

    /** Stores a "request a title" keyword with what the catalog already holds for it. */
    private JsonObject feedback(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) return Http.fail(405, "POST only");
        JsonElement body = Http.jsonBody(ex);
        String keyword = body != null && body.isJsonObject() ? Catalog.str(body.getAsJsonObject(), "keyword").trim() : "";
        if (keyword.isEmpty()) return Http.fail(400, "keyword required");
        JsonObject entry = new JsonObject();
        entry.addProperty("keyword", keyword);
        entry.addProperty("time", System.currentTimeMillis());
        entry.addProperty("uuid", Http.client(ex));
        entry.addProperty("matches", matches(keyword).size());
        JsonObject data = new JsonObject();
        data.addProperty("id", store.addFeedback(entry));
        data.addProperty("matches", entry.get("matches").getAsInt());
        return Http.ok(data);
    }

    /** AlbumModel holding the link (WEB) source of a vodId; no sources for an unknown vodId. */
    private JsonObject webSource(String vodId) {
        JsonObject m = new JsonObject();
        JsonArray sources = new JsonArray();
        JsonObject owner = null;
        for (JsonObject a : cat.albums.values()) {
            for (JsonElement s : Catalog.arr(a, "sources")) {
                if (Catalog.num(s.getAsJsonObject(), "playType") == 3 && vodId.equals(Catalog.str(s.getAsJsonObject(), "playLink"))) owner = a;
            }
        }
        JsonObject stub = owner != null ? owner : new JsonObject();
        if (owner == null) {
            stub.addProperty("albumId", "");
            stub.addProperty("name", vodId);
        }
        for (JsonElement w : Catalog.arr(Catalog.obj(cat.root, "webSources"), vodId)) {
            JsonObject src = new JsonObject();
            src.addProperty("playType", 3);
            src.addProperty("name", Catalog.str(w.getAsJsonObject(), "name"));
            src.addProperty("playLink", vodId);
            src.add("episodes", Catalog.arr(w.getAsJsonObject(), "episodes"));
            sources.add(cat.source(stub, src));
        }
        m.addProperty("albumId", Catalog.str(stub, "albumId"));
        m.addProperty("name", Catalog.str(stub, "name"));
        m.add("sourceList", sources);
        return Http.ok(m);
    }

    // ---- short clips ----------------------------------------------------------------------

    private JsonObject clipCategories() {
        JsonArray list = new JsonArray();
        for (JsonObject c : cat.clipCategories.values()) {
            JsonObject b = new JsonObject();
            b.addProperty("code", Catalog.str(c, "code"));
            b.addProperty("name", Catalog.str(c, "name"));
            b.addProperty("type", Catalog.num(c, "type"));
            list.add(b);
        }
        return Http.ok(list);
    }

    /**
     * Clips of a category ("-1" all). Page 1.. pages normally; page 0 is the endless feed the
     * instant tab asks for, the next batch for this client each time.
     */
    private JsonObject clipFeed(HttpExchange ex, Map<String, String> q) {
        String tag = q.getOrDefault("tag", "-1");
        if (!Http.any(tag) && !cat.clipCategories.containsKey(tag)) return Http.fail(404, "unknown category");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cat.clips.values()) {
            if (Http.any(tag) || tag.equals(Catalog.str(c, "category"))) list.add(cat.clip(c));
        }
        return pagedOrFeed(ex, q, "clips:" + tag, list);
    }

    private JsonObject pagedOrFeed(HttpExchange ex, Map<String, String> q, String key, List<JsonObject> list) {
        int size = Http.sizeOf(q, 10);
        if (Http.intParam(q, "page", 1) <= 0) {
            int start = store.nextCursor(Http.client(ex) + "|" + key, size, list.size());
            return Http.ok(Http.pageOf(Http.ring(list, start, size), list.size(), 0, size, null));
        }
        return Http.ok(Http.page(list, Http.pageOf(q), size, null));
    }

    private List<JsonObject> authorClips(String authorId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cat.clips.values()) if (authorId.equals(Catalog.str(c, "authorId"))) list.add(c);
        return list;
    }

    private JsonObject authorHome(Map<String, String> q) {
        String authorId = q.getOrDefault("authorId", "");
        if (!cat.authors.containsKey(authorId)) return Http.fail(404, "unknown author");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : authorClips(authorId)) list.add(cat.clip(c));
        return Http.ok(Http.page(list, Http.pageOf(q), Http.sizeOf(q, 20), null));
    }

    /** Position of a clip in its author's list, counted from 1 (the list's row 0 is its header); 0 if absent. */
    private JsonObject clipPosition(String authorId, String playLink) {
        if (!cat.authors.containsKey(authorId)) return Http.fail(404, "unknown author");
        List<JsonObject> list = authorClips(authorId);
        String path = Catalog.pathOf(playLink);
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(Catalog.str(list.get(i), "playLink"))) return Http.ok(new JsonPrimitive(i + 1));
        }
        return Http.ok(new JsonPrimitive(0));
    }

    /** Clips cut from an album; for a clip id (an instant favourite), the clips of its author. */
    private JsonObject jointClips(HttpExchange ex, Map<String, String> q) {
        String albumId = q.getOrDefault("albumId", "");
        List<JsonObject> list = new ArrayList<>();
        JsonObject asClip = cat.clips.get(albumId);
        for (JsonObject c : cat.clips.values()) {
            boolean hit = asClip != null ? Catalog.str(c, "authorId").equals(Catalog.str(asClip, "authorId")) : albumId.equals(Catalog.str(c, "albumId"));
            if (hit) list.add(cat.clip(c));
        }
        if (list.isEmpty() && asClip == null && !cat.albums.containsKey(albumId)) return Http.fail(404, "album not found");
        return pagedOrFeed(ex, q, "joint:" + albumId, list);
    }

    /** The album of a deep link: vid is an albumId, an episode id or a play link; sid an episode link. */
    private JsonObject clipAlbum(String vid, String sid) {
        JsonObject a = cat.albums.get(vid);
        if (a == null && !vid.isEmpty()) a = cat.albumOfEpisode(vid);
        if (a == null && !sid.isEmpty()) a = cat.albumOfEpisode(sid);
        if (a == null) {
            JsonObject c = cat.clips.get(vid);
            if (c != null) a = cat.albums.get(Catalog.str(c, "albumId"));
        }
        return a == null ? Http.envelope(0, "album not found", null) : Http.ok(cat.albumDetail(a, false));
    }

    // ---- IP lookup ------------------------------------------------------------------------

    /** IPAddressBean of the first ipTable range holding the address (the caller's own when blank). */
    private JsonObject ip(String ip, String remote) {
        String address = ip == null || ip.trim().isEmpty() ? remote : ip.trim();
        if (ipv4(address) < 0) return Http.fail(400, "not an IPv4 address: " + address);
        JsonObject row = ipRow(cat, address);
        if (row == null) return Http.envelope(404, "unknown address", null);
        JsonObject b = new JsonObject();
        for (String k : Arrays.asList("province", "city", "city_num", "city_short")) b.addProperty(k, Catalog.str(row, k));
        return Http.ok(b);
    }

    /** The first ipTable row whose CIDR range holds the IPv4 address, or null. */
    static JsonObject ipRow(Catalog cat, String address) {
        long value = ipv4(address);
        if (value < 0) return null;
        for (JsonElement e : Catalog.arr(cat.root, "ipTable")) {
            JsonObject row = e.getAsJsonObject();
            String[] cidr = Catalog.str(row, "cidr").split("/");
            int bits = cidr.length > 1 ? Integer.parseInt(cidr[1]) : 32;
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((value & mask) == (ipv4(cidr[0]) & mask)) return row;
        }
        return null;
    }

    static long ipv4(String s) {
        String[] p = s.split("\\.");
        if (p.length != 4) return -1;
        long v = 0;
        for (String x : p) {
            try {
                int n = Integer.parseInt(x);
                if (n < 0 || n > 255) return -1;
                v = (v << 8) | n;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return v;
    }

    // ---- helpers --------------------------------------------------------------------------

    private List<JsonObject> summaries(List<JsonObject> albums) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : albums) list.add(cat.albumSummary(a));
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
