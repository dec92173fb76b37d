package app.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sorting of ad click-through URLs and small string helpers for the ad layer. A click-through may
 * carry several URLs joined by "|". Kinds: "MiniProgram://..." is a mini program; an http(s) URL
 * whose path ends in ".apk" is a download; "market://" and "intent://" are app (store) links,
 * "market://" ones being installs; any other non-web scheme is a deep link.
 */
public class EcpmUtils {

    /** Whether deep links in click-throughs are followed; they are. */
    private static final boolean deepLinkEnabled = true;

    private EcpmUtils() {
    }

    /** The non-empty parts of a "|"-joined URL list; an empty array for null or "". */
    public static String[] splitUrls(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return new String[0];
        }
        List<String> out = new ArrayList<>();
        for (String part : urls.split("\\|")) {
            String u = part.trim();
            if (!u.isEmpty()) {
                out.add(u);
            }
        }
        return out.toArray(new String[0]);
    }

    public static boolean isMiniProgramUrl(String url) {
        return url != null && url.startsWith("MiniProgram://");
    }

    public static boolean isDownloadUrl(String url) {
        if (!isHttp(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    public static boolean isDeepLinkUrl(String url) {
        String scheme = scheme(url);
        return scheme != null && !isHttp(url) && !isMiniProgramUrl(url) && !isAppUrl(url);
    }

    public static boolean isDeepLinkEnabled() {
        return deepLinkEnabled;
    }

    public static boolean isAppUrl(String url) {
        String scheme = scheme(url);
        return "market".equals(scheme) || "intent".equals(scheme);
    }

    public static boolean isInstallUrl(String url) {
        return "market".equals(scheme(url));
    }

    /** The text between the first open and the next close after it, or null. */
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = str.indexOf(close, start + open.length());
        if (end < 0) {
            return null;
        }
        return str.substring(start + open.length(), end);
    }

    /** The text after the first separator, or null. */
    public static String substringAfter(String str, String separator) {
        if (str == null || separator == null) {
            return null;
        }
        int pos = str.indexOf(separator);
        return pos < 0 ? null : str.substring(pos + separator.length());
    }

    public static boolean isImageUrl(String url) {
        return endsWithAny(url, ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp");
    }

    public static boolean isVideoUrl(String url) {
        return endsWithAny(url, ".mp4", ".m3u8", ".flv", ".3gp", ".webm", ".mov");
    }

    private static boolean isHttp(String url) {
        String scheme = scheme(url);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private static String scheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null ? null : scheme.toLowerCase(Locale.ROOT);
    }

    private static boolean endsWithAny(String url, String... suffixes) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ROOT);
        for (String s : suffixes) {
            if (path.endsWith(s)) {
                return true;
            }
        }
        return false;
    }
}
