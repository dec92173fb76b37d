/*
 * Drives one chosen UPnP media renderer for casting: each public command reads the needed service
 * field into a local and hands a Cling action callback to execute, which runs it on the control
 * point given to connect. Replies reach the PlaybackListener through post, which queues them on
 * the main looper and reads the listener only at delivery time. pollPosition, called directly or
 * every second by pollTask once startPolling runs, reports the position each time. It reports
 * volume and mute only when they differ from lastVolume and lastMute, which setVolume and connect
 * also write. release clears the listener, control point and services, so later commands are only
 * logged.
 */
package app.upnp;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.renderingcontrol.callback.GetMute;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

import java.util.concurrent.RejectedExecutionException;

import app.util.LogUtil;

/**
 * 投屏控制：向选中的媒体渲染器发送AVTransport / RenderingControl 指令（加载、播放、暂停、
 * 跳转、停止、音量），并把设备的回复（进度、音量、静音）回调给界面。
 * <p>
 * connect(device, controlPoint) picks the device's AVTransport and RenderingControl services;
 * every command then goes through the control point. pollPosition asks for the position (and the
 * volume and mute, reported when they change); startPolling does that every second by itself.
 * Listener calls arrive on the main thread. Without a device or control point commands are
 * dropped.
 */
public class CastStateHolder {

    private static final String TAG = "CastStateHolder";
    private static final long POLL_INTERVAL_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because Cling calls back on its own threads; post reads it when the message runs on
     * the main thread, so a listener cleared by release before then gets nothing.
     */
    private volatile PlaybackListener listener;
    private volatile ControlPoint controlPoint;
    private volatile Service avTransport;
    private volatile Service renderingControl;
    /**
     * -1 means no volume known yet, so the first GetVolume answer after connect (say 40) differs
     * from it and is reported.
     */
    private volatile int lastVolume = -1;
    /**
     * Null means unknown, so the first GetMute answer is reported whatever it is.
     */
    private volatile Boolean lastMute;
    private volatile boolean polling;

    /**
     * Self-rescheduling poll loop; the polling check ends the chain when stopPolling has run even
     * if one run was already queued.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            pollPosition();
            // Rescheduled right after sending, not after the replies arrive, so a slow device can
            // have several rounds of requests in flight at once.
            mainHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Resetting lastVolume and lastMute makes the next poll report the new device's volume and
     * mute even if they match the previous device's values.
     */
    public void connect(Device device, ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        // findService gives null when the device lacks the service; commands needing that service
        // are then logged and dropped.
        this.avTransport = device == null ? null : device.findService(new UDAServiceType("AVTransport"));
        this.renderingControl = device == null ? null : device.findService(new UDAServiceType("RenderingControl"));
        lastVolume = -1;
        lastMute = null;
    }

    /**
     * Hands the media URL (with DIDL-Lite metadata carrying the title) to the device, then reads
     * back its media info.
     */
    public void load(String title, String url) {
        // Read once into a local that the callbacks capture, so a concurrent connect or release
        // cannot swap the service between the check and the action.
        Service service = avTransport;
        if (service == null) {
            LogUtil.logError(TAG, "SetAVTransportURI: no device connected");
            return;
        }
        execute(new SetAVTransportURI(service, url, metadata(title, url)) {
            @Override
            public void success(ActionInvocation invocation) {
                // Media info is asked for only after the device accepted the URI; a failure here
                // is only logged and raises no onPlayError.
                execute(new GetMediaInfo(service) {
                    @Override
                    public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                        post(l -> l.onGetMediaInfo(mediaInfo));
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        LogUtil.logError(TAG, "GetMediaInfo " + defaultMsg);
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "SetAVTransportURI " + defaultMsg);
                // Only load and play report failure to the listener; pause, stop and seek failures
                // are only logged.
                post(PlaybackListener::onPlayError);
            }
        });
    }

    public void play() {
        Service service = avTransport;
        if (service == null) {
            LogUtil.logError(TAG, "Play: no device connected");
            return;
        }
        execute(new Play(service) {
            @Override
            public void success(ActionInvocation invocation) {
                post(PlaybackListener::onPlay);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "Play " + defaultMsg);
                post(PlaybackListener::onPlayError);
            }
        });
    }

    /**
     * Plays on from where pause left off (UPnP has no separate resume).
     */
    public void resume() {
        play();
    }

    public void pause() {
        Service service = avTransport;
        if (service == null) {
            LogUtil.logError(TAG, "Pause: no device connected");
            return;
        }
        execute(new Pause(service) {
            @Override
            public void success(ActionInvocation invocation) {
                post(PlaybackListener::onPaused);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "Pause " + defaultMsg);
            }
        });
    }

    public void stop() {
        Service service = avTransport;
        if (service == null) {
            LogUtil.logError(TAG, "Stop: no device connected");
            return;
        }
        execute(new Stop(service) {
            @Override
            public void success(ActionInvocation invocation) {
                post(PlaybackListener::onStop);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "Stop " + defaultMsg);
            }
        });
    }

    /**
     * @param seconds position in the track; below 0 seeks to the start
     */
    public void seek(int seconds) {
        Service service = avTransport;
        if (service == null) {
            LogUtil.logError(TAG, "Seek: no device connected");
            return;
        }
        // Negative input is clamped to 0, so seek(-5) sends the same target as seek(0); the
        // seconds are turned into a time string by Cling's ModelUtil.
        execute(new Seek(service, ModelUtil.toTimeString(Math.max(0, seconds))) {
            @Override
            public void success(ActionInvocation invocation) {
                post(PlaybackListener::onSeekCompleted);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "Seek " + defaultMsg);
            }
        });
    }

    /**
     * @param volume 0..100
     */
    public void setVolume(int volume) {
        Service service = renderingControl;
        if (service == null) {
            LogUtil.logError(TAG, "SetVolume: no device connected");
            return;
        }
        // The volume is sent as given; nothing here clamps it to 0..100.
        execute(new SetVolume(service, volume) {
            @Override
            public void success(ActionInvocation invocation) {
                // Recording the value set keeps the next poll from reporting it again: after
                // setVolume(30) a poll answer of 30 gives no second onVolumeChanged.
                lastVolume = volume;
                post(l -> l.onVolumeChanged(volume));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "SetVolume " + defaultMsg);
            }
        });
    }

    /**
     * Asks the device for its position (reported every time) and its volume and mute (reported
     * when they differ from the last answer).
     */
    public void pollPosition() {
        Service transport = avTransport;
        Service rendering = renderingControl;
        // Both services are required, so a renderer with AVTransport but no RenderingControl gets
        // no position updates either.
        if (transport == null || rendering == null) {
            LogUtil.logError(TAG, "GetPositionInfo: no device connected");
            return;
        }
        // The three actions run independently; their replies can arrive in any order, and one
        // failing does not stop the others.
        execute(new GetPositionInfo(transport) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                post(l -> l.onTimelineChanged(positionInfo));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "GetPositionInfo " + defaultMsg);
            }
        });
        execute(new GetVolume(rendering) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                if (currentVolume != lastVolume) {
                    lastVolume = currentVolume;
                    post(l -> l.onVolumeChanged(currentVolume));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "GetVolume " + defaultMsg);
            }
        });
        execute(new GetMute(rendering) {
            @Override
            public void received(ActionInvocation invocation, boolean currentMute) {
                // The null check comes first so the comparison never unboxes a null Boolean.
                if (lastMute == null || lastMute != currentMute) {
                    lastMute = currentMute;
                    post(l -> l.onMuteStatusChanged(currentMute));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LogUtil.logError(TAG, "GetMute " + defaultMsg);
            }
        });
    }

    /**
     * Polls the position every second on the main thread until stopPolling or release.
     */
    public void startPolling() {
        // Removing a pending run first keeps repeated startPolling calls from starting a second
        // chain and polling twice a second.
        mainHandler.removeCallbacks(pollTask);
        polling = true;
        // Posted without delay, so the first poll happens at once rather than after one interval.
        mainHandler.post(pollTask);
    }

    public void stopPolling() {
        // Clearing the flag also stops a run that is already executing from rescheduling itself;
        // removeCallbacks drops the one still waiting.
        polling = false;
        mainHandler.removeCallbacks(pollTask);
    }

    /**
     * Lets go of the device without stopping it (it plays on); later commands are dropped and no
     * listener call follows.
     */
    public void release() {
        // Sends no Stop action; the device keeps playing.
        stopPolling();
        // Replies already in flight still reach post but find no listener and are dropped.
        listener = null;
        controlPoint = null;
        avTransport = null;
        renderingControl = null;
    }

    private void execute(ActionCallback callback) {
        ControlPoint cp = controlPoint;
        // Catches a null control point (before connect or after release) and any action built on a
        // null service.
        if (cp == null || callback.getActionInvocation().getService() == null) {
            LogUtil.logError(TAG, callback.getActionInvocation().getActionName() + ": no device connected");
            return;
        }
        // The control point's executor rejects work once the UPnP service is shut down; the
        // command is then only logged and its callback never runs, so no listener call follows.
        try {
            cp.execute(callback);
        } catch (RejectedExecutionException e) {
            LogUtil.logError(TAG, callback.getActionInvocation().getActionName() + ": UPnP service is shut down");
        }
    }

    private void post(Event event) {
        // Every listener method thus runs on the main thread whichever Cling thread produced the
        // reply.
        mainHandler.post(() -> {
            PlaybackListener l = listener;
            if (l != null) {
                event.send(l);
            }
        });
    }

    /**
     * Builds one DIDL-Lite item of class videoItem whose resource is the URL; the wildcard
     * protocolInfo leaves the media format for the device to work out.
     */
    private static String metadata(String title, String url) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + escape(title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + escape(url) + "</res>"
                + "</item></DIDL-Lite>";
    }

    /**
     * A null value yields an empty element.
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Lets post take method references such as PlaybackListener::onPlay or lambdas that carry a
     * reply value.
     */
    private interface Event {
        void send(PlaybackListener listener);
    }

    /**
     * All calls arrive on the main thread; onTimelineChanged follows every poll, and
     * onVolumeChanged follows a successful setVolume or a polled change.
     */
    public interface PlaybackListener {
        void onPlay();

        void onPaused();

        void onStop();

        void onGetMediaInfo(MediaInfo mediaInfo);

        void onPlayError();

        void onSeekCompleted();

        void onTimelineChanged(PositionInfo positionInfo);

        void onMuteStatusChanged(boolean isMute);

        void onVolumeChanged(int volume);
    }
}
