// Stand-in for the app's backend server, which cannot be had: the catalog it serves, read from catalog.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indexes catalog.json (albums, drawers, pages, ranks, specials, clips, dramas ...) and turns its
 * entries into the shapes of the app's beans: AlbumModel, PlaySourceModel, PlayEpisodesModel,
 * DrawerBean. Paths under /media/ stay relative here; Http.absolute makes them absolute per request.
 */
final class Catalog {
    static final String RESOURCE = "/backend/catalog.json";
    static final String FILE = "stubs/backend/catalog.json";
    /** Seconds per generated HLS segment. */
    static final int SEGMENT_SECONDS = 2;

    final JsonObject root;
    final Map<String, JsonObject> albums = new LinkedHashMap<>();
    final Map<String, JsonObject> drawers = new LinkedHashMap<>();
    final Map<String, JsonObject> pages = new LinkedHashMap<>();
    final Map<String, JsonObject> ranks = new LinkedHashMap<>();
    final Map<String, JsonObject> specials = new LinkedHashMap<>();
    final Map<String, JsonObject> clips = new LinkedHashMap<>();
    final Map<String, JsonObject> authors = new LinkedHashMap<>();
    final Map<String, JsonObject> clipCategories = new LinkedHashMap<>();
    final Map<String, JsonObject> dramas = new LinkedHashMap<>();
    /** Playlist path (e.g. /media/v/a101/5/1.m3u8) to its segment count. */
    final Map<String, Integer> media = new HashMap<>();

    Catalog(JsonObject root) {
        this.root = root;
        index(albums, "albums", "albumId");
        index(drawers, "drawers", "id");
        index(pages, "pageLabels", "code");
        index(ranks, "rankLabels", "id");
        index(specials, "specials", "id");
        index(clips, "clips", "id");
        index(authors, "authors", "id");
        index(clipCategories, "clipCategories", "code");
        index(dramas, "dramas", "id");
        for (JsonObject a : albums.values()) {
            for (JsonElement s : arr(a, "sources")) addMedia(arr(s.getAsJsonObject(), "episodes"));
        }
        for (Map.Entry<String, JsonElement> w : obj(root, "webSources").entrySet()) {
            for (JsonElement s : w.getValue().getAsJsonArray()) addMedia(arr(s.getAsJsonObject(), "episodes"));
        }
        for (JsonObject c : clips.values()) media.put(str(c, "playLink"), segments(str(c, "duration")));
        for (JsonObject d : dramas.values()) {
            for (int i = 1; i <= num(d, "total"); i++) media.put(dramaLink(str(d, "id"), i), 3);
        }
    }

    /** Reads /backend/catalog.json from the class path, else stubs/backend/catalog.json. */
    static Catalog load() {
        try (InputStream in = Catalog.class.getResourceAsStream(RESOURCE)) {
            if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Path file = Paths.get(FILE);
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return parse(r);
        } catch (IOException e) {
            throw new UncheckedIOException("catalog not found on the class path (" + RESOURCE + ") nor at " + file.toAbsolutePath(), e);
        }
    }

    static Catalog parse(Reader r) {
        return new Catalog(Http.GSON.fromJson(r, JsonObject.class));
    }

    private void index(Map<String, JsonObject> map, String key, String idKey) {
        for (JsonElement e : arr(root, key)) map.put(str(e.getAsJsonObject(), idKey), e.getAsJsonObject());
    }

    private void addMedia(JsonArray episodes) {
        for (JsonElement e : episodes) media.put(str(e.getAsJsonObject(), "playLink"), segments(str(e.getAsJsonObject(), "duration")));
    }

    static String dramaLink(String dramaId, int index) {
        return "/media/d/" + dramaId + "/" + index + ".m3u8";
    }

    static String cover(String key, String shape) {
        return "/media/cover/" + key + "-" + shape + ".png";
    }

    // ---- small JSON accessors -------------------------------------------------------------

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static long lng(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** "mm:ss" or "hh:mm:ss" to seconds. */
    static int seconds(String duration) {
        int total = 0;
        for (String part : duration.split(":")) {
            try {
                total = total * 60 + Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    static int segments(String duration) {
        int n = (seconds(duration) + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        return Math.max(1, Math.min(30, n));
    }

    static Set<String> tags(String tagsName) {
        Set<String> set = new HashSet<>();
        for (String t : tagsName.split("[,;，]")) if (!t.trim().isEmpty()) set.add(t.trim());
        return set;
    }

    // ---- bean shapes ----------------------------------------------------------------------

    /** AlbumModel without sources: what lists, drawers, ranks and searches carry. */
    JsonObject albumSummary(JsonObject a) {
        return albumSummary(a, 0);
    }

    /** The summary as a drawer offers it: playing its source of that playType where it has one (0: its first). */
    JsonObject albumSummary(JsonObject a, int playType) {
        JsonObject m = new JsonObject();
        String id = str(a, "albumId");
        for (String k : Arrays.asList("albumId", "name", "score", "videoType", "showType", "areaName", "screenYear", "tagsName",
                "actorName", "directorName", "description", "subName", "episodeStatus", "updateCycle",
                "badgeName", "badgeColor", "badgeFontColor", "badgeUrl")) {
            m.addProperty(k, str(a, k));
        }
        m.addProperty("picW", cover(id, "w"));
        m.addProperty("picH", cover(id, "h"));
        JsonObject first = arr(a, "sources").size() > 0 ? arr(a, "sources").get(0).getAsJsonObject() : new JsonObject();
        for (JsonElement s : arr(a, "sources")) if (playType != 0 && num(s.getAsJsonObject(), "playType") == playType) first = s.getAsJsonObject();
        JsonArray eps = sourceEpisodes(first);
        m.addProperty("playType", str(first, "playType"));
        m.addProperty("source", str(first, "playType"));
        m.addProperty("sourceName", str(first, "name"));
        m.addProperty("episodes", String.valueOf(eps.size()));
        m.addProperty("currentEpisode", String.valueOf(eps.size()));
        m.addProperty("playCode", id);
        m.addProperty("playLink", eps.size() > 0 ? str(eps.get(0).getAsJsonObject(), "playLink") : "");
        m.addProperty("wonderfulEpisode", "1");
        m.addProperty("wonderfulTime", "00:00:01");
        m.addProperty("updatedTs", str(a, "updatedTs"));
        m.addProperty("moduleType", "");
        m.addProperty("isPay", 0);
        m.addProperty("isFreeTime", 0);
        return m;
    }

    /** AlbumModel with sourceList and moduleReferralList; web=true puts link (WEB) sources first. */
    JsonObject albumDetail(JsonObject a, boolean web) {
        JsonObject m = albumSummary(a);
        List<JsonObject> sources = new ArrayList<>();
        for (JsonElement s : arr(a, "sources")) sources.add(s.getAsJsonObject());
        if (web) sources.sort((x, y) -> Boolean.compare(num(y, "playType") == 3, num(x, "playType") == 3));
        JsonArray list = new JsonArray();
        for (JsonObject s : sources) list.add(source(a, s));
        m.add("sourceList", list);
        if (!sources.isEmpty()) {
            m.addProperty("playType", str(sources.get(0), "playType"));
            m.addProperty("source", str(sources.get(0), "playType"));
            m.addProperty("sourceName", str(sources.get(0), "name"));
        }
        JsonArray refs = new JsonArray();
        for (JsonObject r : related(a, 6)) {
            JsonObject b = new JsonObject();
            String rid = str(r, "albumId");
            b.addProperty("album_id", rid);
            b.addProperty("name", str(r, "name"));
            b.addProperty("pic_h", cover(rid, "h"));
            b.addProperty("pic_w", cover(rid, "w"));
            b.addProperty("play_link", str(albumSummary(r), "playLink"));
            b.addProperty("sub_name", str(r, "subName"));
            b.addProperty("tags_name", str(r, "tagsName"));
            b.addProperty("video_type", str(r, "videoType"));
            b.addProperty("playType", str(albumSummary(r), "playType"));
            refs.add(b);
        }
        m.add("moduleReferralList", refs);
        return m;
    }

    /** Episodes of a source; a link (WEB) source takes those of its vodId in webSources. */
    JsonArray sourceEpisodes(JsonObject s) {
        if (s.has("episodes")) return arr(s, "episodes");
        JsonArray web = arr(obj(root, "webSources"), str(s, "playLink"));
        return web.size() > 0 ? arr(web.get(0).getAsJsonObject(), "episodes") : new JsonArray();
    }

    /** PlaySourceModel. */
    JsonObject source(JsonObject album, JsonObject s) {
        JsonObject m = new JsonObject();
        JsonArray eps = sourceEpisodes(s);
        int playType = num(s, "playType");
        m.addProperty("sourceType", s.has("sourceType") ? num(s, "sourceType") : 2);
        m.addProperty("name", str(s, "name"));
        m.addProperty("playType", playType);
        m.addProperty("playLink", playType == 3 ? str(s, "playLink") : eps.size() > 0 ? str(eps.get(0).getAsJsonObject(), "playLink") : "");
        m.addProperty("episodeCount", String.valueOf(eps.size()));
        m.addProperty("currentEpisode", String.valueOf(eps.size()));
        m.addProperty("episodeStatus", str(album, "episodeStatus"));
        m.addProperty("updateCycle", str(album, "updateCycle"));
        m.addProperty("mediaType", "1");
        JsonArray list = new JsonArray();
        String key = playType == 3 ? str(s, "playLink") : str(album, "albumId") + "-" + playType;
        for (int i = 0; i < eps.size(); i++) list.add(episode(album, eps.get(i).getAsJsonObject(), key, i + 1, playType));
        m.add("episodes", list);
        return m;
    }

    /** PlayEpisodesModel of an album episode (its id goes out as "id", the bean's @SerializedName). */
    JsonObject episode(JsonObject album, JsonObject e, String key, int n, int playType) {
        JsonObject m = new JsonObject();
        String albumId = str(album, "albumId");
        m.addProperty("id", key + "-" + n);
        m.addProperty("globalVid", key + "-" + n);
        m.addProperty("name", str(e, "name"));
        m.addProperty("episode", String.valueOf(n));
        m.addProperty("playLink", str(e, "playLink"));
        m.addProperty("picW", cover(albumId, "w"));
        m.addProperty("picH", cover(albumId, "h"));
        m.addProperty("duration", String.valueOf(seconds(str(e, "duration")))); // the app reads whole seconds
        m.addProperty("durationSecond", String.valueOf(seconds(str(e, "duration"))));
        m.addProperty("videoName", str(album, "name"));
        m.addProperty("source", String.valueOf(playType));
        m.addProperty("type", e.has("type") ? num(e, "type") : 1);
        m.addProperty("isPay", 0);
        return m;
    }

    /** PlayEpisodesModel of a short clip; "video" is the linked album or one with albumId "". */
    JsonObject clip(JsonObject c) {
        JsonObject m = new JsonObject();
        String id = str(c, "id");
        JsonObject author = authors.get(str(c, "authorId"));
        JsonObject category = clipCategories.get(str(c, "category"));
        m.addProperty("id", id);
        m.addProperty("globalVid", id);
        m.addProperty("name", str(c, "name"));
        m.addProperty("episode", "1");
        m.addProperty("playLink", str(c, "playLink"));
        m.addProperty("picW", cover(id, "w"));
        m.addProperty("picH", cover(id, "h"));
        m.addProperty("duration", String.valueOf(seconds(str(c, "duration")))); // the app reads whole seconds
        m.addProperty("durationSecond", String.valueOf(seconds(str(c, "duration"))));
        m.addProperty("authorId", str(c, "authorId"));
        m.addProperty("videoName", str(author, "name"));
        m.addProperty("authorIntro", str(author, "intro"));
        m.addProperty("authorIcon", cover(str(c, "authorId"), "s"));
        m.addProperty("channel", str(category, "name"));
        m.addProperty("tag", id);
        m.addProperty("isPay", 0);
        JsonObject album = albums.get(str(c, "albumId"));
        JsonObject video = album != null ? albumSummary(album) : new JsonObject();
        if (album == null) video.addProperty("albumId", "");
        m.add("video", video);
        return m;
    }

    /** DrawerBean with its albums as summaries. */
    JsonObject drawer(JsonObject d) {
        JsonObject m = new JsonObject();
        m.addProperty("id", str(d, "id"));
        m.addProperty("name", str(d, "name"));
        m.addProperty("showType", str(d, "showType"));
        m.addProperty("moduleType", str(d, "moduleType"));
        m.addProperty("moreWord", str(d, "moreWord"));
        m.addProperty("moreLink", str(d, "moreLink"));
        m.addProperty("moreLinkType", num(d, "moreLinkType"));
        m.addProperty("changed", num(d, "changed"));
        m.addProperty("group_type", "");
        JsonArray list = new JsonArray();
        for (JsonObject a : drawerAlbums(d)) list.add(albumSummary(a, num(d, "playType")));
        m.addProperty("showCount", String.valueOf(list.size()));
        m.add("list", list);
        return m;
    }

    List<JsonObject> drawerAlbums(JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : arr(d, "albums")) {
            JsonObject a = albums.get(id.getAsString());
            if (a != null) list.add(a);
        }
        return list;
    }

    /** MenuModel: {id, code, name, pageType}. */
    static JsonObject menu(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        o.addProperty("code", str(m, "code"));
        o.addProperty("name", str(m, "name"));
        o.addProperty("pageType", num(m, "pageType"));
        return o;
    }

    /** Albums of the same videoType sharing the most tags with a, best score first. */
    List<JsonObject> related(JsonObject a, int limit) {
        Set<String> mine = tags(str(a, "tagsName"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : albums.values()) {
            if (b == a || !str(b, "videoType").equals(str(a, "videoType"))) continue;
            Set<String> shared = tags(str(b, "tagsName"));
            shared.retainAll(mine);
            if (!shared.isEmpty()) list.add(b);
        }
        list.sort((x, y) -> {
            Set<String> sx = tags(str(x, "tagsName"));
            sx.retainAll(mine);
            Set<String> sy = tags(str(y, "tagsName"));
            sy.retainAll(mine);
            return sx.size() != sy.size() ? sy.size() - sx.size() : Double.compare(dbl(y, "score"), dbl(x, "score"));
        });
        return list.subList(0, Math.min(limit, list.size()));
    }

    /** The album holding an episode with this play link or episode id, or null. */
    JsonObject albumOfEpisode(String linkOrId) {
        String path = pathOf(linkOrId);
        for (JsonObject a : albums.values()) {
            for (JsonElement s : arr(a, "sources")) {
                JsonObject src = s.getAsJsonObject();
                JsonArray eps = sourceEpisodes(src);
                String key = num(src, "playType") == 3 ? str(src, "playLink") : str(a, "albumId") + "-" + str(src, "playType");
                for (int i = 0; i < eps.size(); i++) {
                    if (path.equals(str(eps.get(i).getAsJsonObject(), "playLink")) || linkOrId.equals(key + "-" + (i + 1))) return a;
                }
            }
        }
        return null;
    }

    /** The path of a link the app may send back absolute and with extra query (sign, app_id). */
    static String pathOf(String link) {
        String s = link == null ? "" : link;
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            int slash = s.indexOf('/', scheme + 3);
            s = slash < 0 ? "/" : s.substring(slash);
        }
        int q = s.indexOf('?');
        return q < 0 ? s : s.substring(0, q);
    }
}
