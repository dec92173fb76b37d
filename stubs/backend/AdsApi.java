// Stand-in for the app's backend server, which cannot be had: the ad-configuration API under /ads/v1/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Ad positions and the ad ids of each position (provider, eCPM, bidding, priority) from the
 * catalog. A switched-off position (state 0) lists no ids, which keeps its ads off in the app.
 */
final class AdsApi implements HttpHandler {
    private final Server server;
    private final Catalog cat;

    AdsApi(Server server) {
        this.server = server;
        this.cat = server.catalog();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        JsonObject reply;
        switch (path) {
            case "/ads/v1/position/list": reply = Http.ok(positions(cat)); break;
            case "/ads/v1/adid/list": reply = adIds(q, true); break;
            case "/ads/v1/content/list": reply = adIds(q, false); break;
            default:
                Http.json(ex, 404, Http.fail(404, "no such path: " + path), server.baseUrl());
                return;
        }
        Http.json(ex, 200, reply, Http.base(ex, server));
    }

    /** AdPositionBean.ListBean list (also AppConfigBean.adBoot). */
    static JsonArray positions(Catalog cat) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Catalog.arr(cat.root, "adPositions")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject b = new JsonObject();
            b.addProperty("id", Catalog.num(p, "id"));
            b.addProperty("position", Catalog.str(p, "position"));
            b.addProperty("name", Catalog.str(p, "name"));
            b.addProperty("state", Catalog.num(p, "state"));
            for (String k : new String[]{"adLocation", "adInterval", "waitTime", "requestTime", "epiStart", "epiUnlock", "sc"}) {
                b.addProperty(k, Catalog.num(p, k));
            }
            b.addProperty("viewTime", Catalog.str(p, "viewTime"));
            list.add(b);
        }
        return list;
    }

    private JsonObject position(String name) {
        for (JsonElement e : Catalog.arr(cat.root, "adPositions")) {
            if (name.equals(Catalog.str(e.getAsJsonObject(), "position"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The ids of a position (and provider, when given), by priority then highest eCPM, paged.
     * AdIdBean {sc, position, name, list} for adid/list; the bare list for content/list.
     */
    private JsonObject adIds(Map<String, String> q, boolean asBean) {
        String name = q.getOrDefault("position", "");
        String provider = q.getOrDefault("provider", "");
        JsonObject pos = position(name);
        if (pos == null) return Http.fail(404, "unknown ad position: " + name);
        List<JsonObject> ids = new ArrayList<>();
        if (Catalog.num(pos, "state") != 0) {
            for (JsonElement e : Catalog.arr(cat.root, "adIds")) {
                JsonObject a = e.getAsJsonObject();
                if (name.equals(Catalog.str(a, "position")) && (provider.isEmpty() || provider.equals(Catalog.str(a, "provider")))) {
                    ids.add(listBean(a, pos));
                }
            }
        }
        ids.sort(Comparator.comparingInt((JsonObject a) -> Catalog.num(a, "priority"))
                .thenComparing(Comparator.comparingInt((JsonObject a) -> Integer.parseInt(Catalog.str(a, "ecpm"))).reversed()));
        int page = Http.pageOf(q);
        int size = Http.sizeOf(q, 50);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) list.add(ids.get(i));
        if (!asBean) return Http.ok(list);
        JsonObject bean = new JsonObject();
        bean.addProperty("sc", Catalog.num(pos, "sc"));
        bean.addProperty("position", name);
        bean.addProperty("name", Catalog.str(pos, "name"));
        bean.add("list", list);
        return Http.ok(bean);
    }

    /** AdListBean.ListBean: the id's own fields plus its position's settings. */
    private JsonObject listBean(JsonObject a, JsonObject pos) {
        JsonObject b = new JsonObject();
        b.addProperty("id", Catalog.num(a, "id"));
        b.addProperty("ad_id", Catalog.str(a, "ad_id"));
        b.addProperty("provider", Catalog.str(a, "provider"));
        b.addProperty("provider_id", Catalog.num(Catalog.obj(cat.root, "providers"), Catalog.str(a, "provider")));
        b.addProperty("ecpm", String.valueOf(Catalog.num(a, "ecpm")));
        b.addProperty("bidding", Catalog.num(a, "bidding"));
        b.addProperty("priority", Catalog.num(a, "priority"));
        b.addProperty("ad_type", Catalog.num(a, "ad_type"));
        b.addProperty("rendering_type", Catalog.num(a, "rendering_type"));
        b.addProperty("materiel_valid_time", a.has("materiel_valid_time") ? Catalog.num(a, "materiel_valid_time") : 60);
        b.addProperty("series_type", Catalog.num(a, "series_type"));
        b.addProperty("position", Catalog.str(pos, "position"));
        b.addProperty("position_name", Catalog.str(pos, "name"));
        b.addProperty("position_type", Catalog.num(pos, "id"));
        b.addProperty("name", Catalog.str(pos, "name"));
        b.addProperty("temple", "");
        for (String k : new String[]{"adLocation", "adInterval", "requestTime", "waitTime"}) b.addProperty(k, Catalog.num(pos, k));
        return b;
    }
}
