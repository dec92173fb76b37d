/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the data behind the service and the widgets.
 * The catalog is the replacement backend's drama list, read once from the class-path resource
 * /backend/dramas.json; cover paths are made absolute against the backend base URL (system property
 * "qkvideo.baseUrl", default http://127.0.0.1:8910/). Watch history and unlocked episodes are kept
 * per install in the app's SharedPreferences.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.djx.model.DJXDrama;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

final class DramaStore {
    static final String RESOURCE = "/backend/dramas.json";
    private static final String PREFS = "djx_stand_in";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_UNLOCKED = "unlocked_";
    private static final int HISTORY_MAX = 100;

    private static List<DJXDrama> catalog;

    private DramaStore() {
    }

    static String baseUrl() {
        String url = System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** Loads the catalog once; later calls answer the same list. */
    static synchronized List<DJXDrama> load() throws IOException, JSONException {
        if (catalog != null) {
            return catalog;
        }
        InputStream in = DramaStore.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException("missing class-path resource " + RESOURCE);
        }
        String json;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            json = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        JSONArray array = new JSONObject(json).getJSONArray("dramas");
        List<DJXDrama> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            DJXDrama d = new DJXDrama();
            d.id = o.getLong("id");
            d.title = o.optString("title");
            d.type = o.optString("type");
            d.desc = o.optString("desc");
            d.total = o.optInt("total", 1);
            d.status = o.optInt("status", 0);
            String cover = o.optString("cover");
            d.coverImage = cover.startsWith("http://") || cover.startsWith("https://") ? cover : baseUrl() + cover;
            list.add(d);
        }
        catalog = Collections.unmodifiableList(list);
        return catalog;
    }

    /** The loaded catalog, or an empty list when it could not be loaded. */
    static List<DJXDrama> catalog() {
        try {
            return load();
        } catch (IOException | JSONException e) {
            DJXSdk.log("catalog: " + e);
            return Collections.emptyList();
        }
    }

    static DJXDrama find(long id) {
        for (DJXDrama d : catalog()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** A fresh copy whose index is the last watched episode, or 1. */
    static DJXDrama copy(Context context, DJXDrama d) {
        int watched = context == null ? 0 : watchedIndex(context, d.id);
        return copy(d, watched > 0 ? watched : 1);
    }

    static DJXDrama copy(DJXDrama d, int index) {
        DJXDrama c = new DJXDrama();
        c.id = d.id;
        c.title = d.title;
        c.type = d.type;
        c.desc = d.desc;
        c.total = d.total;
        c.status = d.status;
        c.coverImage = d.coverImage;
        c.index = Math.max(1, Math.min(index, Math.max(1, d.total)));
        return c;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray history(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** History entries as {id, index}, latest first. */
    static List<long[]> readHistory(Context context) {
        JSONArray array = history(context);
        List<long[]> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(new long[]{o.optLong("id"), o.optLong("index", 1)});
            }
        }
        return list;
    }

    static int watchedIndex(Context context, long id) {
        for (long[] entry : readHistory(context)) {
            if (entry[0] == id) {
                return (int) entry[1];
            }
        }
        return 0;
    }

    /** Puts the drama at the head of the history with the episode being watched. */
    static synchronized void recordWatch(Context context, long id, int index) {
        JSONArray old = history(context);
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("id", id).put("index", index).put("time", System.currentTimeMillis()));
            for (int i = 0; i < old.length() && array.length() < HISTORY_MAX; i++) {
                JSONObject o = old.optJSONObject(i);
                if (o != null && o.optLong("id") != id) {
                    array.put(o);
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY_HISTORY, array.toString()).apply();
    }

    static synchronized void clearHistory(Context context) {
        prefs(context).edit().remove(KEY_HISTORY).apply();
    }

    static TreeSet<Integer> unlocked(Context context, long id) {
        TreeSet<Integer> set = new TreeSet<>();
        String saved = prefs(context).getString(KEY_UNLOCKED + id, "");
        for (String part : saved.split(",")) {
            if (!part.isEmpty()) {
                try {
                    set.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                    // skips a damaged entry
                }
            }
        }
        return set;
    }

    static synchronized void addUnlocked(Context context, long id, Collection<Integer> episodes) {
        TreeSet<Integer> set = unlocked(context, id);
        set.addAll(episodes);
        StringBuilder sb = new StringBuilder();
        for (Integer e : set) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e);
        }
        prefs(context).edit().putString(KEY_UNLOCKED + id, sb.toString()).apply();
    }
}
