// Stand-in for the network side of Cling 2.x (org.fourthline.cling.transport): the LAN and the
// one DLNA media renderer (a TV) a search finds, which this machine does not have. The renderer
// lives in this process; its AVTransport keeps the URL it is given and plays, pauses, stops and
// seeks, its position advancing with SystemClock while it plays; its RenderingControl keeps the
// volume (0..100) and mute. Like a real renderer it reads the media to learn its duration: an
// HLS playlist (the sum of its #EXTINF) on this machine (file:, or http(s) to a loopback host);
// other media, or media on other hosts, keep an unknown duration ("00:00:00") and play on
// without end. Invalid requests get the UPnP AVTransport error codes.
package org.fourthline.cling.transport;

import android.os.SystemClock;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class StandInRenderer {

    public static final String FRIENDLY_NAME = "客厅电视";

    private static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    private static final String STOPPED = "STOPPED";
    private static final String PLAYING = "PLAYING";
    private static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    private static final int MAX_PLAYLIST_BYTES = 1 << 20;
    private static final int TIMEOUT_MS = 3000;

    private static StandInRenderer instance;

    private final Device device;

    private String transportState = NO_MEDIA_PRESENT;
    private String currentUri = "";
    private long positionMs;
    private long playingSinceMs;
    /** 0 while unknown. */
    private long durationSeconds;
    /** Bumped by every new URI, so a late duration probe of an older one is dropped. */
    private int mediaGeneration;
    private int volume = 50;
    private boolean mute;

    public static synchronized StandInRenderer getInstance() {
        if (instance == null) {
            instance = new StandInRenderer();
        }
        return instance;
    }

    private StandInRenderer() {
        UDN udn = new UDN(UUID.nameUUIDFromBytes("stand-in media renderer".getBytes(StandardCharsets.UTF_8)));
        device = new Device(new DeviceIdentity(udn),
                new DeviceDetails(FRIENDLY_NAME, "Stand-in", "MediaRenderer"),
                new Service(new UDAServiceType("AVTransport"), this::avTransport),
                new Service(new UDAServiceType("RenderingControl"), this::renderingControl));
    }

    public Device getDevice() {
        return device;
    }

    // ---- AVTransport ----------------------------------------------------------------------

    private synchronized void avTransport(ActionInvocation invocation) {
        try {
            checkInstance(invocation);
            // Each call first advances the position by the elapsed clock time. So after Play from
            // 0, a GetPositionInfo 2.5 s later reports 2 whole seconds, and a Pause keeps the
            // position reached at that moment.
            settle();
            switch (invocation.getActionName()) {
                case "SetAVTransportURI":
                    setUri((String) invocation.getInput("CurrentURI"));
                    break;
                case "Play":
                    requireMedia();
                    if (!PLAYING.equals(transportState)) {
                        transportState = PLAYING;
                        playingSinceMs = SystemClock.elapsedRealtime();
                    }
                    break;
                case "Pause":
                    if (!PLAYING.equals(transportState)) {
                        throw new ActionException(701, "Transition not available");
                    }
                    transportState = PAUSED_PLAYBACK;
                    break;
                case "Stop":
                    requireMedia();
                    transportState = STOPPED;
                    positionMs = 0;
                    break;
                case "Seek":
                    seek((String) invocation.getInput("Unit"), (String) invocation.getInput("Target"));
                    break;
                case "GetPositionInfo":
                    String relTime = ModelUtil.toTimeString(positionMs / 1000);
                    invocation.setOutput("TrackDuration", ModelUtil.toTimeString(durationSeconds));
                    invocation.setOutput("RelTime", relTime);
                    invocation.setOutput("AbsTime", relTime);
                    break;
                case "GetMediaInfo":
                    invocation.setOutput("CurrentURI", currentUri);
                    invocation.setOutput("MediaDuration", ModelUtil.toTimeString(durationSeconds));
                    invocation.setOutput("PlayMedium", NO_MEDIA_PRESENT.equals(transportState) ? "NONE" : "NETWORK");
                    invocation.setOutput("RecordMedium", "NOT_IMPLEMENTED");
                    break;
                default:
                    throw new ActionException(401, "Invalid Action");
            }
        } catch (ActionException e) {
            invocation.setFailure(e);
        }
    }

    /**
     * A new URI starts from 0; a renderer that was playing plays the new media at once, otherwise
     * it waits stopped.
     */
    private void setUri(String uri) throws ActionException {
        if (uri == null || uri.isEmpty()) {
            throw new ActionException(716, "Resource not found");
        }
        currentUri = uri;
        positionMs = 0;
        durationSeconds = 0;
        if (PLAYING.equals(transportState)) {
            playingSinceMs = SystemClock.elapsedRealtime();
        } else {
            transportState = STOPPED;
        }
        int generation = ++mediaGeneration;
        Thread probe = new Thread(() -> {
            // Until this probe stores a duration, durationSeconds stays 0. In that window Seek
            // accepts any target, and playback never stops on its own.
            long seconds = probeDurationSeconds(uri, 0);
            synchronized (StandInRenderer.this) {
                if (generation == mediaGeneration) {
                    durationSeconds = seconds;
                }
            }
        }, "renderer-probe");
        probe.setDaemon(true);
        probe.start();
    }

    private void seek(String unit, String target) throws ActionException {
        requireMedia();
        if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
            throw new ActionException(710, "Seek mode not supported");
        }
        long seconds;
        try {
            seconds = ModelUtil.fromTimeString(target);
        } catch (IllegalArgumentException e) {
            throw new ActionException(711, "Illegal seek target");
        }
        if (durationSeconds > 0 && seconds > durationSeconds) {
            throw new ActionException(711, "Illegal seek target");
        }
        positionMs = seconds * 1000;
        playingSinceMs = SystemClock.elapsedRealtime();
    }

    /**
     * Brings the position up to now: while playing it runs on with the clock; at the end of media
     * of known duration the renderer stops and goes back to 0.
     */
    private void settle() {
        if (!PLAYING.equals(transportState)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        positionMs += now - playingSinceMs;
        playingSinceMs = now;
        if (durationSeconds > 0 && positionMs >= durationSeconds * 1000) {
            transportState = STOPPED;
            positionMs = 0;
        }
    }

    private void requireMedia() throws ActionException {
        if (NO_MEDIA_PRESENT.equals(transportState)) {
            throw new ActionException(701, "Transition not available");
        }
    }

    // ---- RenderingControl -----------------------------------------------------------------

    private synchronized void renderingControl(ActionInvocation invocation) {
        try {
            checkInstance(invocation);
            // The channel is checked before the action name, so an unknown action sent without
            // Master gets 402 rather than 401.
            if (!"Master".equals(invocation.getInput("Channel"))) {
                throw new ActionException(402, "Invalid Args");
            }
            switch (invocation.getActionName()) {
                case "SetVolume":
                    Object desired = invocation.getInput("DesiredVolume");
                    long value = desired instanceof Number ? ((Number) desired).longValue() : -1;
                    if (value < 0 || value > 100) {
                        throw new ActionException(402, "Invalid Args");
                    }
                    volume = (int) value;
                    break;
                case "GetVolume":
                    invocation.setOutput("CurrentVolume", volume);
                    break;
                // This renderer has no SetMute, so that action falls to the 401 default and
                // GetMute always reports false.
                case "GetMute":
                    invocation.setOutput("CurrentMute", mute);
                    break;
                default:
                    throw new ActionException(401, "Invalid Action");
            }
        } catch (ActionException e) {
            invocation.setFailure(e);
        }
    }

    private static void checkInstance(ActionInvocation invocation) throws ActionException {
        Object id = invocation.getInput("InstanceID");
        if (!(id instanceof Number) || ((Number) id).longValue() != 0) {
            throw new ActionException(718, "Invalid InstanceID");
        }
    }

    // ---- Media -----------------------------------------------------------------------------

    /**
     * Seconds of an HLS playlist on this machine (a master playlist is followed to its first
     * variant), 0 when it cannot be read or is not a playlist.
     */
    private static long probeDurationSeconds(String uri, int depth) {
        try {
            URL url = new URL(uri);
            if (!isOnThisMachine(url)) {
                return 0;
            }
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String text;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The cap is checked before each write, so the text can exceed 1 MiB by up to one
                // 8192-byte buffer before reading stops.
                while ((n = in.read(buffer)) > 0 && out.size() < MAX_PLAYLIST_BYTES) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            }
            if (!text.startsWith("#EXTM3U")) {
                return 0;
            }
            double total = 0;
            boolean variantNext = false;
            for (String raw : text.split("\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    total += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    // Only the first variant is followed, and only one level deep; a master
                    // playlist inside a variant yields 0.
                    return depth == 0 ? probeDurationSeconds(new URL(url, line).toString(), 1) : 0;
                }
            }
            return Math.round(total);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isOnThisMachine(URL url) {
        String protocol = url.getProtocol();
        if ("file".equals(protocol)) {
            return true;
        }
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            return false;
        }
        String host = url.getHost();
        return "localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "[::1]".equals(host) || "::1".equals(host);
    }
}
