// Stand-in for the app's backend server, which cannot be had: the state it keeps while running (users, tokens, records, feedback).
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** In-memory state of one server: users by sign-in code, sessions by token, per-user records. */
final class Store {
    /** Session length: 30 days, in seconds (LoginBean.expiresAt is an epoch second). */
    static final long SESSION_SECONDS = 30L * 24 * 3600;

    static final class User {
        final long uid;
        final String code;
        final String nickName;
        final long createdAt;
        final String regIp;
        String lastIp;
        String uuid = "";
        long updatedAt;
        /** albumId to the last PlayRecordBean received for it. */
        final Map<String, JsonObject> collects = new LinkedHashMap<>();
        final Map<String, JsonObject> plays = new LinkedHashMap<>();

        User(long uid, String code, String ip) {
            this.uid = uid;
            this.code = code;
            this.nickName = "用户" + String.valueOf(uid).substring(String.valueOf(uid).length() - 4);
            this.createdAt = System.currentTimeMillis();
            this.updatedAt = createdAt;
            this.regIp = ip;
            this.lastIp = ip;
        }
    }

    static final class Session {
        final User user;
        final String token;
        final long expiresAt;

        Session(User user, String token, long expiresAt) {
            this.user = user;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private long nextUid = 10_000_001L;

    /** Signs in by code: the same code is the same user; every sign-in issues a new token. */
    synchronized Session login(String code, String ip) {
        User user = usersByCode.computeIfAbsent(code, c -> new User(nextUid++, c, ip));
        user.lastIp = ip;
        user.updatedAt = System.currentTimeMillis();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        Session s = new Session(user, token.toString(), System.currentTimeMillis() / 1000 + SESSION_SECONDS);
        sessions.put(s.token, s);
        return s;
    }

    /** The live session of a token, or null for a missing, unknown or expired one. */
    synchronized Session session(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s != null && s.expiresAt < System.currentTimeMillis() / 1000) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** Ends a session (for tests of the app's bad-token path). */
    synchronized void expire(String token) {
        sessions.remove(token);
    }

    /** Keeps each record by albumId; an older updatedTs never replaces a newer one. Returns the newest kept. */
    synchronized JsonObject record(Map<String, JsonObject> into, List<JsonObject> records) {
        for (JsonObject r : records) {
            String id = Catalog.str(r, "albumId");
            if (id.isEmpty()) continue;
            if (Catalog.lng(r, "updatedTs") == 0) r.addProperty("updatedTs", String.valueOf(System.currentTimeMillis()));
            JsonObject old = into.get(id);
            if (old == null || Catalog.lng(old, "updatedTs") <= Catalog.lng(r, "updatedTs")) into.put(id, r);
        }
        List<JsonObject> list = newestFirst(into);
        return list.isEmpty() ? null : list.get(0);
    }

    synchronized int destroy(Map<String, JsonObject> from, List<String> albumIds) {
        int n = 0;
        for (String id : albumIds) if (from.remove(id) != null) n++;
        return n;
    }

    synchronized List<JsonObject> newestFirst(Map<String, JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records.values());
        list.sort(Comparator.comparingLong((JsonObject r) -> Catalog.lng(r, "updatedTs")).reversed());
        return list;
    }

    synchronized int addFeedback(JsonObject entry) {
        feedback.add(entry);
        return feedback.size();
    }

    synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    synchronized void countSearch(String keyword) {
        searchCounts.merge(keyword, 1, Integer::sum);
    }

    /** Searched keywords, most searched first. */
    synchronized List<String> topSearches() {
        List<String> list = new ArrayList<>(searchCounts.keySet());
        list.sort((a, b) -> searchCounts.get(b) - searchCounts.get(a));
        return list;
    }

    /** Start of the next batch of an endless feed for one client and key; advances by size. */
    synchronized int nextCursor(String key, int size, int total) {
        int start = cursors.getOrDefault(key, 0);
        cursors.put(key, total == 0 ? 0 : (start + size) % total);
        return start;
    }
}
