/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the content service behind DJXSdk.service().
 * Answers from the replacement backend's drama list and the per-install history, always on the
 * main looper.
 */
package com.bytedance.sdk.djx;

import android.content.Context;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves every request from the bundled catalog and this install's stored history with no network
 * call, unlike the SDK, which fetches content from its servers; the only errors come from calls
 * made before a successful start and from login.
 */
final class DJXServiceImpl implements IDJXService {
    static final DJXServiceImpl INSTANCE = new DJXServiceImpl();

    static final int ERR_NOT_STARTED = -1;
    static final int ERR_LOGIN = -2;

    /** Keys handed to getSignString in this process, so login can check a signature. */
    private final List<String> signKeys = new ArrayList<>();

    private DJXServiceImpl() {
    }

    @Override
    public void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        List<DJXDrama> all = DramaStore.catalog();
        List<DJXDrama> result = new ArrayList<>();
        if (!all.isEmpty() && count > 0) {
            // A recommendation feed does not run dry: pages keep rotating through the catalog.
            int start = (Math.max(page, 1) - 1) * count;
            for (int i = 0; i < count; i++) {
                result.add(DramaStore.copy(DJXSdk.context(), all.get((start + i) % all.size())));
            }
        }
        success(callback, result, page);
    }

    @Override
    public void requestAllDrama(int page, int count, boolean ascending, IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        List<DJXDrama> all = new ArrayList<>(DramaStore.catalog());
        if (!ascending) {
            Collections.reverse(all);
        }
        success(callback, copies(slice(all, page, count)), page);
    }

    @Override
    public void requestDrama(List<Long> ids, IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        List<DJXDrama> result = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                DJXDrama d = id == null ? null : DramaStore.find(id);
                if (d != null) {
                    result.add(DramaStore.copy(DJXSdk.context(), d));
                }
            }
        }
        success(callback, result, 1);
    }

    @Override
    public void searchDrama(String keyword, boolean fuzzy, int page, int count, IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<DJXDrama> hits = new ArrayList<>();
        if (!key.isEmpty()) {
            for (DJXDrama d : DramaStore.catalog()) {
                if (contains(d.title, key) || (fuzzy && (contains(d.type, key) || contains(d.desc, key)))) {
                    hits.add(d);
                }
            }
        }
        success(callback, copies(slice(hits, page, count)), page);
    }

    @Override
    public void getDramaHistory(int page, int count, IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        List<DJXDrama> watched = new ArrayList<>();
        for (long[] entry : DramaStore.readHistory(DJXSdk.context())) {
            DJXDrama d = DramaStore.find(entry[0]);
            if (d != null) {
                watched.add(DramaStore.copy(d, (int) entry[1]));
            }
        }
        success(callback, slice(watched, page, count), page);
    }

    @Override
    public void clearDramaHistory(IDJXDramaCallback callback) {
        if (!ready(callback)) {
            return;
        }
        DramaStore.clearHistory(DJXSdk.context());
        success(callback, new ArrayList<DJXDrama>(), 1);
    }

    @Override
    public String getSignString(String secureKey, String nonce, long timestamp, Map<String, String> params) {
        TreeMap<String, String> fields = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    fields.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
        fields.put("nonce", nonce == null ? "" : nonce);
        fields.put("timestamp", String.valueOf(timestamp));
        String canonical = canonical(fields);
        String key = secureKey == null ? "" : secureKey;
        synchronized (signKeys) {
            if (!signKeys.contains(key)) {
                signKeys.add(key);
            }
        }
        return canonical + "&sign=" + hmac(key, canonical);
    }

    /**
     * Makes no server call, unlike the SDK's login: the string passes only if its sign matches an
     * HMAC-SHA256 of the part before it, under a key given to getSignString earlier in this
     * process, and success hands back an empty DJXUser.
     */
    @Override
    public void login(String signString, final IDJXCallback<DJXUser> callback) {
        final String error = checkSignString(signString);
        DJXSdk.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(new DJXUser(), new DJXOthers());
                } else {
                    callback.onError(ERR_LOGIN, error);
                }
            }
        });
    }

    /** Null when the string is well formed and signed with a key this process signed with. */
    private String checkSignString(String signString) {
        if (signString == null || !signString.contains("&sign=")) {
            return "not a signed string";
        }
        int at = signString.lastIndexOf("&sign=");
        String canonical = signString.substring(0, at);
        String sign = signString.substring(at + "&sign=".length());
        boolean nonce = false;
        boolean timestamp = false;
        for (String pair : canonical.split("&")) {
            nonce |= pair.startsWith("nonce=");
            timestamp |= pair.startsWith("timestamp=") && pair.length() > "timestamp=".length();
        }
        if (!nonce || !timestamp) {
            return "nonce or timestamp missing";
        }
        synchronized (signKeys) {
            for (String key : signKeys) {
                if (hmac(key, canonical).equals(sign)) {
                    return null;
                }
            }
        }
        return "signature does not match";
    }

    private static String canonical(TreeMap<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    /** Page 0 and page 1 are both the first page. */
    private static List<DJXDrama> slice(List<DJXDrama> list, int page, int count) {
        List<DJXDrama> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int start = (Math.max(page, 1) - 1) * count;
        for (int i = start; i < list.size() && i < start + count; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private static List<DJXDrama> copies(List<DJXDrama> list) {
        Context context = DJXSdk.context();
        List<DJXDrama> result = new ArrayList<>();
        for (DJXDrama d : list) {
            result.add(DramaStore.copy(context, d));
        }
        return result;
    }

    private static boolean ready(final IDJXDramaCallback callback) {
        if (DJXSdk.isStartSuccess() && DJXSdk.context() != null) {
            return true;
        }
        DJXSdk.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(ERR_NOT_STARTED, "DJXSdk has not started");
                }
            }
        });
        return false;
    }

    private static void success(final IDJXDramaCallback callback, final List<DJXDrama> list, int page) {
        final Map<String, Object> extra = new HashMap<>();
        extra.put("page", page);
        extra.put("count", list.size());
        DJXSdk.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(list, extra);
                }
            }
        });
    }
}
