// Stand-in for the app's backend server, which cannot be had: the user API under /uc/ (sign-in, favourites, play records).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * /uc/user/login issues a token for a sign-in code; every other /uc/ path needs that token in the
 * TOKEN header. An unknown or expired one gets HTTP 401 and JSON code 401 (the code AuthErrorInterceptor
 * and HostRewriteInterceptor log a signed-in user out on); a missing one, a user not signed in, gets
 * HTTP 200 with JSON code 401.
 */
final class UserApi implements HttpHandler {
    static final int BAD_TOKEN = 401;

    private final Server server;
    private final Catalog cat;
    private final Store store;

    UserApi(Server server) {
        this.server = server;
        this.cat = server.catalog();
        this.store = server.store();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = Http.base(ex, server);
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        if ("/uc/user/login".equals(path)) {
            Http.json(ex, 200, login(Http.query(ex).getOrDefault("code", ""), ip), base);
            return;
        }
        String token = ex.getRequestHeaders().getFirst("TOKEN");
        Store.Session session = store.session(token);
        if (session == null) {
            boolean signedOut = token == null || token.isEmpty();
            Http.json(ex, signedOut ? 200 : 401, Http.fail(BAD_TOKEN, signedOut ? "请先登录" : "登录已过期，请重新登录"), base);
            return;
        }
        Store.User user = session.user;
        user.lastIp = ip;
        String uuid = ex.getRequestHeaders().getFirst("uuid");
        if (uuid != null) user.uuid = uuid;
        JsonObject reply;
        switch (path) {
            case "/uc/user/info": reply = Http.ok(userInfo(user)); break;
            case "/uc/collect/list": reply = Http.ok(collectList(user)); break;
            case "/uc/collect/record": reply = record(ex, user.collects); break;
            case "/uc/collect/destroy": reply = destroy(ex, user.collects); break;
            case "/uc/play/list": reply = Http.ok(toArray(store.newestFirst(user.plays))); break;
            case "/uc/play/record": reply = record(ex, user.plays); break;
            case "/uc/play/destroy": reply = destroy(ex, user.plays); break;
            default:
                Http.json(ex, 404, Http.fail(404, "no such path: " + path), base);
                return;
        }
        Http.json(ex, 200, reply, base);
    }

    /** LoginBean {token, expiresAt (epoch seconds)}; a blank code is refused. */
    private JsonObject login(String code, String ip) {
        if (code.trim().isEmpty()) return Http.fail(400, "code required");
        Store.Session s = store.login(code.trim(), ip);
        JsonObject b = new JsonObject();
        b.addProperty("token", s.token);
        b.addProperty("expiresAt", s.expiresAt);
        return Http.ok(b);
    }

    /** UserInfoModel {userInfo: UserInfoBean}; province and city come from the sign-in address. */
    private JsonObject userInfo(Store.User u) {
        JsonObject i = new JsonObject();
        i.addProperty("ID", u.uid - 10_000_000L);
        i.addProperty("CreatedAt", iso(u.createdAt));
        i.addProperty("UpdatedAt", iso(u.updatedAt));
        i.addProperty("uid", u.uid);
        i.addProperty("nickName", u.nickName);
        i.addProperty("avatar", Catalog.cover("avatar-" + u.uid, "s"));
        i.addProperty("gender", 0);
        i.addProperty("reg_ip", u.regIp);
        i.addProperty("last_ip", u.lastIp);
        i.addProperty("reg_time", iso(u.createdAt));
        JsonObject place = AppApi.ipRow(cat, u.regIp);
        i.addProperty("province", Catalog.str(place, "province"));
        i.addProperty("city", Catalog.str(place, "city"));
        i.addProperty("enable", "1");
        i.addProperty("uuid", u.uuid);
        JsonObject m = new JsonObject();
        m.add("userInfo", i);
        return m;
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    /**
     * Favourites as AlbumModel, newest first: the catalog album with the record's time, episode and
     * source; a clip id comes back as an instant album holding that clip; anything else from the record.
     */
    private JsonArray collectList(Store.User u) {
        JsonArray list = new JsonArray();
        for (JsonObject r : store.newestFirst(u.collects)) {
            String id = Catalog.str(r, "albumId");
            JsonObject album = cat.albums.get(id);
            JsonObject m;
            if (album != null) {
                m = cat.albumSummary(album);
            } else {
                m = new JsonObject();
                m.addProperty("albumId", id);
                m.addProperty("name", Catalog.str(r, "videoName"));
                m.addProperty("picW", Catalog.str(r, "picW"));
                m.addProperty("picH", Catalog.str(r, "picW"));
                m.addProperty("videoType", Catalog.str(r, "videoType"));
                m.addProperty("showType", String.valueOf(Catalog.num(r, "showType")));
                m.addProperty("episodes", Catalog.str(r, "episodes"));
                for (String k : new String[]{"subName", "badgeName", "badgeColor", "badgeFontColor", "badgeUrl", "moduleType"}) m.addProperty(k, "");
                JsonObject clip = cat.clips.get(id);
                if (clip != null) {
                    m.addProperty("isInstant", true);
                    m.add("mCurrPlayEpisodes", cat.clip(clip));
                    m.addProperty("name", Catalog.str(clip, "name"));
                    m.addProperty("picW", Catalog.cover(id, "w"));
                    m.addProperty("picH", Catalog.cover(id, "h"));
                }
            }
            m.addProperty("updatedTs", Catalog.str(r, "updatedTs"));
            if (!Catalog.str(r, "source").isEmpty()) m.addProperty("source", Catalog.str(r, "source"));
            if (!Catalog.str(r, "sourceName").isEmpty()) m.addProperty("sourceName", Catalog.str(r, "sourceName"));
            list.add(m);
        }
        return list;
    }

    /** Stores a List<PlayRecordBean>; replies with the newest record kept. */
    private JsonObject record(HttpExchange ex, Map<String, JsonObject> into) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) return Http.fail(405, "POST only");
        JsonElement body = Http.jsonBody(ex);
        if (body == null || !body.isJsonArray()) return Http.fail(400, "a JSON list of records is required");
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) if (e.isJsonObject()) records.add(e.getAsJsonObject());
        JsonObject newest = store.record(into, records);
        return Http.envelope(0, "saved " + records.size(), newest);
    }

    /** Removes the albumIds of a PlayRecordDeleteBean {albumId: [...]}. */
    private JsonObject destroy(HttpExchange ex, Map<String, JsonObject> from) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) return Http.fail(405, "POST only");
        JsonElement body = Http.jsonBody(ex);
        JsonElement ids = body != null && body.isJsonObject() ? body.getAsJsonObject().get("albumId") : null;
        if (ids == null || !ids.isJsonArray()) return Http.fail(400, "albumId list required");
        List<String> list = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) list.add(e.getAsString());
        return Http.envelope(0, "removed " + store.destroy(from, list), null);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
