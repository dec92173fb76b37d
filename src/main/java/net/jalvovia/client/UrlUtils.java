/*
 * Edits query strings in URL text without encoding anything: setQueryParam replaces a key's value
 * or appends the key, keeping any #fragment at the end, and addQueryParams applies it once per map
 * entry.
 */
package net.jalvovia.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

public class UrlUtils {
    /**
     * Replaces the text from start up to the next '&', or to the end of the URL if there is none.
     */
    private static String replaceValueAt(@NonNull String url, String replace, int start) {
        int end = url.indexOf('&', start);
        if (end == -1) {
            end = url.length();
        }

        StringBuilder sb = new StringBuilder(url);
        sb.replace(start, end, replace);
        return sb.toString();
    }

    public static String setQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String[] hash = new String[1];
        url = splitFragment(url, hash);
        final String paramName = key + "=";

        final int q = url.indexOf('?');
        if (q < 0) {
            return createQueryString(url, paramName, value) + hash[0];
        }

        // 参数是否存在于问号后
        int valueIndex = url.indexOf("&" + paramName, q);
        if (valueIndex == -1) {
            valueIndex = url.indexOf("?" + paramName, q);
        }

        if (valueIndex != -1) {
            // valueIndex + 1 跳过 & 或者 ?
            return replaceValueAt(url, value, valueIndex + 1 + paramName.length()) + hash[0];
        }

        // 将参数添加在URL末尾
        return appendQueryParam(url, paramName, value) + hash[0];
    }

    public static String addQueryParams(String url, @Nullable Map<String, String> queryParams) {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }

        Set<Map.Entry<String, String>> entries = queryParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            url = setQueryParam(url, entry.getKey(), entry.getValue());
        }
        return url;
    }

    /**
     * fragment[0] receives the text from '#' on, or "" when there is no fragment, so callers can
     * always append it.
     */
    @NonNull
    private static String splitFragment(@NonNull String url, @Nullable String[] fragment) {
        int hashIndex = url.indexOf('#');
        if (hashIndex < 0) {
            if (fragment != null) {
                fragment[0] = "";
            }
            return url;
        }

        if (fragment != null) {
            fragment[0] = url.substring(hashIndex);
        }

        return url.substring(0, hashIndex);
    }

    @NonNull
    private static String createQueryString(String url, String param, String value) {
        return url + '?' + param + value;
    }

    private static String appendQueryParam(@NonNull String url, String param, String value) {
        StringBuilder sb = new StringBuilder(url);
        // No separator is added when the URL already ends in '?' or '&', so "h?" with "a=" and "1"
        // gives "h?a=1".
        if (!url.endsWith("&") && !url.endsWith("?")) {
            sb.append('&');
        }
        sb.append(param).append(value);
        return sb.toString();
    }
}
