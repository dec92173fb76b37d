/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.mobile.manage): the description of an
 * offline media file, encoded as a query string.
 */
package com.obrilor.video.mobile.manage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadUrl {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public DownloadUrl mediaUrl(String url, String videoId, long size, long fileSize, long duration, String fileName, String downloadId) {
        fields.clear();
        fields.put("url", url);
        fields.put("vid", videoId);
        fields.put("size", String.valueOf(size));
        fields.put("file_size", String.valueOf(fileSize));
        fields.put("duration", String.valueOf(duration));
        fields.put("file", fileName);
        fields.put("download_id", downloadId);
        return this;
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
