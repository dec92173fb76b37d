// Stand-in for the app's backend server, which cannot be had: generated media (HLS playlists, segments, cover PNGs, the update APK).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * /media/.../x.m3u8: an HLS VOD playlist for every episode, clip and drama episode the catalog
 * knows (404 otherwise), whose segments /media/.../x/i.ts are small MPEG-TS byte runs (PAT, PMT
 * and one stream of filler made from the path); /media/cover/key-shape.png: a plain gradient PNG
 * coloured by its key (shape w 16:9, h 3:4, s square, b tall background); /download/name.apk: a
 * few bytes (a one-entry zip) for the update dialog. Segment lines are host-rooted paths, and a
 * path that repeats the playlist directory before /media/ (as the app's size counter builds it)
 * is read from its last /media/.
 */
final class MediaApi implements HttpHandler {
    private final Server server;
    private final Catalog cat;

    MediaApi(Server server) {
        this.server = server;
        this.cat = server.catalog();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getPath();
        int at = raw.lastIndexOf("/media/");
        String path = at > 0 ? raw.substring(at) : raw;
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            Http.bytes(ex, 200, "application/vnd.android.package-archive", apk(path.substring("/download/".length())));
        } else if (path.equals("/static/cover.png")) {
            cover(ex, "static-s");
        } else if (path.startsWith("/media/cover/") && path.endsWith(".png")) {
            cover(ex, path.substring("/media/cover/".length(), path.length() - 4));
        } else if (path.endsWith(".m3u8") && cat.media.containsKey(path)) {
            Http.bytes(ex, 200, "application/vnd.apple.mpegurl", playlist(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".ts") && segmentExists(path)) {
            Http.bytes(ex, 200, "video/mp2t", segment(path));
        } else {
            Http.json(ex, 404, Http.fail(404, "no such media: " + raw), server.baseUrl());
        }
    }

    // ---- HLS ------------------------------------------------------------------------------

    private String playlist(String path) {
        int count = cat.media.get(path);
        String dir = path.substring(0, path.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(Catalog.SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < count; i++) {
            sb.append("#EXTINF:").append(Catalog.SEGMENT_SECONDS).append(".000,\n").append(dir).append('/').append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** /media/.../x/i.ts exists when /media/.../x.m3u8 does and i is below its segment count. */
    private boolean segmentExists(String path) {
        int slash = path.lastIndexOf('/');
        Integer count = cat.media.get(path.substring(0, slash) + ".m3u8");
        try {
            int i = Integer.parseInt(path.substring(slash + 1, path.length() - 3));
            return count != null && i >= 0 && i < count;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** PAT + PMT (one H.264 stream on PID 0x100) + 16 stream packets of filler seeded by the path. */
    static byte[] segment(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pat = section(0x00, 1, new byte[]{0x00, 0x01, (byte) 0xF0, 0x00});
        byte[] pmt = section(0x02, 1, new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00, 0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00});
        out.writeBytes(packet(0x0000, true, 0, withPointer(pat)));
        out.writeBytes(packet(0x1000, true, 0, withPointer(pmt)));
        Random random = new Random(path.hashCode());
        for (int i = 0; i < 16; i++) {
            byte[] payload = new byte[184];
            random.nextBytes(payload);
            if (i == 0) {
                byte[] pes = {0x00, 0x00, 0x01, (byte) 0xE0, 0x00, 0x00, (byte) 0x80, 0x00, 0x00};
                System.arraycopy(pes, 0, payload, 0, pes.length);
            }
            out.writeBytes(packet(0x0100, i == 0, i & 0x0F, payload));
        }
        return out.toByteArray();
    }

    private static byte[] withPointer(byte[] section) {
        byte[] p = new byte[184];
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0;
        System.arraycopy(section, 0, p, 1, section.length);
        return p;
    }

    private static byte[] packet(int pid, boolean start, int counter, byte[] payload) {
        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) ((start ? 0x40 : 0) | (pid >> 8 & 0x1F));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | (counter & 0x0F));
        System.arraycopy(payload, 0, p, 4, 184);
        return p;
    }

    /** A PSI section: table id, id field, version 0, current, section 0 of 0, body, CRC-32/MPEG-2. */
    private static byte[] section(int tableId, int id, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | (length >> 8 & 0x0F));
        s[2] = (byte) length;
        s[3] = (byte) (id >> 8);
        s[4] = (byte) id;
        s[5] = (byte) 0xC1;
        s[6] = 0;
        s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = crc32Mpeg(s, s.length - 4);
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    static int crc32Mpeg(byte[] data, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    // ---- covers ---------------------------------------------------------------------------

    private void cover(HttpExchange ex, String name) throws IOException {
        int dash = name.lastIndexOf('-');
        String shape = dash < 0 ? "w" : name.substring(dash + 1);
        String key = dash < 0 ? name : name.substring(0, dash);
        int w;
        int h;
        switch (shape) {
            case "h": w = 180; h = 240; break;
            case "s": w = 96; h = 96; break;
            case "b": w = 360; h = 640; break;
            default: w = 320; h = 180;
        }
        Map<String, String> q = Http.query(ex);
        w = Math.max(1, Math.min(1024, Http.intParam(q, "w", w)));
        h = Math.max(1, Math.min(1024, Http.intParam(q, "h", h)));
        Http.bytes(ex, 200, "image/png", png(key, w, h));
    }

    /** A w×h RGB PNG, a vertical gradient from a colour picked by the key's hash to a darker one. */
    static byte[] png(String key, int w, int h) throws IOException {
        float hue = (key.hashCode() & 0xFFFF) / 65536f;
        int top = hsv(hue, 0.45f, 0.90f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
        byte[] row = new byte[1 + 3 * w];
        for (int y = 0; y < h; y++) {
            float k = 1f - 0.45f * y / Math.max(1, h - 1);
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (((top >> 16) & 0xFF) * k);
                row[2 + 3 * x] = (byte) (((top >> 8) & 0xFF) * k);
                row[3 + 3 * x] = (byte) ((top & 0xFF) * k);
            }
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** HSV (all 0..1) to 0xRRGGBB. */
    static int hsv(float hue, float s, float v) {
        float h = (hue - (float) Math.floor(hue)) * 6f;
        float f = h - (float) Math.floor(h);
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float[] rgb;
        switch ((int) h) {
            case 0: rgb = new float[]{v, t, p}; break;
            case 1: rgb = new float[]{q, v, p}; break;
            case 2: rgb = new float[]{p, v, t}; break;
            case 3: rgb = new float[]{p, q, v}; break;
            case 4: rgb = new float[]{t, p, v}; break;
            default: rgb = new float[]{v, p, q};
        }
        return (Math.round(rgb[0] * 255) << 16) | (Math.round(rgb[1] * 255) << 8) | Math.round(rgb[2] * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ---- update package -------------------------------------------------------------------

    /** A one-entry zip standing for the update package named in the path. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("placeholder.txt");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
