/*
 * Robolectric tests of casting from the play page of album a101. The cast button opens
 * CastScreenActivity, and tapping a device row opens the CastScreenDeviceActivity remote. Each
 * next screen is built by hand from the intent the previous one started. The TV's real state is
 * read over UPnP AVTransport (GetMediaInfo, GetPositionInfo), sent through the control point of
 * the app's DlnaController, and compared with what the screens show. Before each test the boot
 * config is fetched and stored, and each test destroys its own controllers, topmost first.
 */
package com.cydarex.qkvideo.ui.cast_screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.TestHost;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.ui.video.player.VideoCastScreenView;
import com.cydarex.qkvideo.ui.video.player.VideoPlayerFragment;
import com.google.gson.JsonParser;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.upnp.DlnaController;
import app.upnp.UpnpServiceManager;
import store.CacheStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(TestHost.Runner.class)
public class CastScreenTest {
    /**
     * Friendly name of the renderer the tests need: tv() picks the registered device by it, and
     * the list checks look for it as row text.
     */
    private static final String TV = "客厅电视";
    /**
     * Text the device list shows while it is empty; the third test expects it absent while the TV
     * is listed and present once the TV is removed.
     */
    private static final String SEARCHING = "正在搜索可投屏的设备，请确认手机与电视连接同一Wi-Fi";

    /**
     * Fetches the boot response from TestHost.backend() and stores only its "data" object, parsed
     * as AppConfigBean, in CacheStore, so the play page starts with a config in place.
     */
    @Before
    public void bootConfig() throws Exception {
        // The boot config as MainActivity saves it from /app/v1/boot.
        String boot;
        // try-with-resources closes the stream, and readAllBytes takes the whole body before it is
        // decoded as UTF-8.
        try (InputStream in = new URL(TestHost.backend() + "app/v1/boot?channel=default").openStream()) {
            boot = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        CacheStore.getInstance().saveAppConfig(GsonUtils.fromJson(
                JsonParser.parseString(boot).getAsJsonObject().get("data").toString(), AppConfigBean.class));
    }

    /** The play page of album a101 (its source plays the backend's own signed links), started as the home page starts it. */
    private static ActivityController<VideoActivity> playPage() {
        // Only the album id is set before the album is passed under the extra key "VideoActivity".
        AlbumModel album = new AlbumModel();
        album.setAlbumId("a101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("VideoActivity", album);
        // setup() runs create, start and resume; the wait then lasts until the cast button exists
        // and isShown(), which is false while any ancestor is hidden.
        ActivityController<VideoActivity> play = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        TestHost.idleUntil("the cast button", () -> {
            View cast = play.get().findViewById(R.id.image_cast_screen);
            return cast != null && cast.isShown();
        });
        return play;
    }

    /** What the system does with the activity the app asks for: the one below pauses and stops, the new one shows. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> expected) {
        // Robolectric hands back the next intent this activity started and takes it off the queue,
        // so a later call sees only newer starts; null fails the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The new screen is built from that same intent so it gets the extras the app put in; the
        // screen below is not paused here, and the tests close it themselves.
        return Robolectric.buildActivity(expected, next).setup();
    }

    private static RecyclerView deviceList(Activity list) {
        return list.findViewById(R.id.rv_cast_device);
    }

    private static ControlPoint controlPoint() {
        return DlnaController.getInstance(RuntimeEnvironment.getApplication()).getCastDevice();
    }

    /**
     * Scans the registry for the first device with the TV's friendly name; throwing AssertionError
     * makes a missing TV a plain test failure.
     */
    private static Device tv() {
        for (Device d : DlnaController.getInstance(RuntimeEnvironment.getApplication()).getDevices()) {
            if (TV.equals(d.getDetails().getFriendlyName())) return d;
        }
        throw new AssertionError("no TV found");
    }

    /** The TV's own answer to GetMediaInfo, asked as any control point on the LAN may. */
    private static MediaInfo mediaOnTheTv() throws Exception {
        // execute returns a Future and get() blocks until the action ends, so the reference is
        // filled before it is read; a failure leaves it null, and callers check for null.
        AtomicReference<MediaInfo> got = new AtomicReference<>();
        controlPoint().execute(new GetMediaInfo(tv().findService(new UDAServiceType("AVTransport"))) {
            @Override
            public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                got.set(mediaInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        }).get();
        return got.get();
    }

    /**
     * A failed GetPositionInfo leaves the reference null, so getTrackElapsedSeconds throws;
     * callers inside idleUntil turn that into an AssertionError.
     */
    private static long secondsOnTheTv() throws Exception {
        AtomicReference<PositionInfo> got = new AtomicReference<>();
        controlPoint().execute(new GetPositionInfo(tv().findService(new UDAServiceType("AVTransport"))) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                got.set(positionInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        }).get();
        return got.get().getTrackElapsedSeconds();
    }

    /** Whether the TV's position moves on over two seconds of the device's clock. */
    private static boolean playingOnTheTv() throws Exception {
        // idleFor moves the main looper's clock on two seconds and runs what falls due; true only
        // if the elapsed seconds grew, for example 1 then 3.
        long before = secondsOnTheTv();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return secondsOnTheTv() > before;
    }

    /**
     * Depth-first search of the view tree; returns the first AVideoView found, or null if there is
     * none.
     */
    private static AVideoView localPlayer(View v) {
        if (v instanceof AVideoView) return (AVideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AVideoView found = localPlayer(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void castFromThePlayPageSeekAndPauseOnTheTvThenBackToLocalPlaybackAtItsPosition() throws Exception {
        ActivityController<VideoActivity> play = playPage();
        play.get().findViewById(R.id.image_cast_screen).performClick();
        ActivityController<CastScreenActivity> list = opened(play.get(), CastScreenActivity.class);
        // Device discovery is asynchronous, so the test waits for the TV's name to appear in the
        // list before tapping.
        TestHost.idleUntil("the TV in the list", () -> TestHost.findText(deviceList(list.get()), TV) != null);

        RecyclerView rows = deviceList(list.get());
        // Taps the first laid-out row, which the test takes to be the TV.
        rows.getChildAt(0).performClick();
        ActivityController<CastScreenDeviceActivity> remote = opened(list.get(), CastScreenDeviceActivity.class);
        // startsWith accepts anything after the playlist path of a101's episode; the wait keeps
        // polling until the TV reports that URI.
        TestHost.idleUntil("the episode on the TV", () -> {
            try {
                MediaInfo media = mediaOnTheTv();
                return media != null && media.getCurrentURI().startsWith(TestHost.backend() + "media/v/a101/5/1.m3u8");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotNull(TestHost.findText(remote.get().getWindow().getDecorView(), TV));
        // The TV must advance while playing; after the remote's pause button it must stand still.
        assertTrue(playingOnTheTv());
        remote.get().imagePausePlay.performClick();
        assertFalse(playingOnTheTv());
        // another device takes over where the TV stands
        long paused = secondsOnTheTv();
        // The label is expected as 00:00:SS with two digits, for example 5 gives "00:00:05", so
        // this holds only below one minute.
        TestHost.idleUntil("the remote at the TV's position", () -> String.format("00:00:%02d", paused).equals(remote.get().ttVideoCurrentTime.getText().toString()));
        remote.get().tvDeviceChange.performClick();
        // The device-change button starts a screen whose "position" extra is in milliseconds: 5
        // paused seconds must give 5000; -1 means the extra is missing.
        assertEquals(paused * 1000, shadowOf(remote.get()).getNextStartedActivity().getLongExtra("position", -1));

        // back on the play page, its remote overlay drives the TV
        remote.get().topBtnBack.performClick();
        // The remote and the list go away and the play page restarts, as when the user returns to
        // it.
        remote.pause().stop().destroy();
        list.pause().stop().destroy();
        play.restart().resume();
        VideoPlayerFragment player = (VideoPlayerFragment) play.get().getSupportFragmentManager().findFragmentById(R.id.play_screen_fragment);
        VideoCastScreenView overlay = player.castScreenView;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay must show the TV's 6-second duration before a seek is tried.
        TestHost.idleUntil("the TV's duration on the overlay", () -> TestHost.findText(overlay, "00:00:06") != null);
        SeekBar seekBar = overlay.findViewById(R.id.av_seek_bar);
        // A drag is replayed through the bar's own listener: start, set progress, stop. The test
        // expects progress 50 to put the TV at 3 s, half of the 6 s shown.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        TestHost.idleUntil("the TV at half the episode", () -> {
            try {
                return secondsOnTheTv() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestHost.idleUntil("the overlay at the TV's position", () -> TestHost.findText(overlay, "00:00:03") != null);

        // This button ends the overlay: it must hide, and local playback must resume.
        overlay.findViewById(R.id.top_btn_search).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        AVideoView local = localPlayer(player.getView());
        TestHost.idleUntil("local playback", local::isPlaying);
        // The window [3000, 4000) ms accepts local playback that has run on a little past the TV's
        // 3 s.
        assertTrue("local playback at the TV's 3 s, not " + local.getCurrentPosition(), local.getCurrentPosition() >= 3000 && local.getCurrentPosition() < 4000);
        play.pause().stop().destroy();
    }

    @Test
    public void theRunningRemoteTakesTheEpisodeOfANewCast() {
        ActivityController<VideoActivity> play = playPage();
        play.get().findViewById(R.id.image_cast_screen).performClick();
        ActivityController<CastScreenActivity> list = opened(play.get(), CastScreenActivity.class);
        TestHost.idleUntil("the TV in the list", () -> TestHost.findText(deviceList(list.get()), TV) != null);
        deviceList(list.get()).getChildAt(0).performClick();
        ActivityController<CastScreenDeviceActivity> remote = opened(list.get(), CastScreenDeviceActivity.class);
        // The remote's album comes from its "data" extra; its title is the album name plus the
        // first episode label.
        String name = ((AlbumModel) remote.get().getIntent().getSerializableExtra("data")).getName();
        assertEquals(name + " 第1集", remote.get().tvTitle.getText().toString());

        // the remote is single-task: casting the second episode hands it the new intent, which comes as the system
        // sends it, through a parcel
        Parcel parcel = Parcel.obtain();
        // A parcel round trip gives a new intent holding its own deserialized album, so changing
        // its index leaves the running remote's album alone.
        remote.get().getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        ((AlbumModel) next.getSerializableExtra("data")).setCurIndex(1);
        // Index 1 is the second episode, so the title must switch to the second episode label.
        remote.newIntent(next);
        assertEquals(name + " 第2集", remote.get().tvTitle.getText().toString());
        remote.pause().stop().destroy();
        list.pause().stop().destroy();
        play.pause().stop().destroy();
    }

    @Test
    public void theListShowsTheSearchingStateWhileNoDeviceIsThereAndFindsTheTvAgain() {
        ActivityController<VideoActivity> play = playPage();
        play.get().findViewById(R.id.image_cast_screen).performClick();
        ActivityController<CastScreenActivity> list = opened(play.get(), CastScreenActivity.class);
        View screen = list.get().getWindow().getDecorView();
        TestHost.idleUntil("the TV in the list", () -> TestHost.findText(deviceList(list.get()), TV) != null);
        assertNull(TestHost.findText(screen, SEARCHING));

        // the TV leaves the network
        UpnpServiceManager.getInstance().getUpnpService().getRegistry().removeDevice(tv());
        // The wait lasts until the adapter is empty, after which the searching text must show.
        TestHost.idleUntil("the empty list", () -> deviceList(list.get()).getAdapter().getItemCount() == 0);
        assertNotNull(TestHost.findText(screen, SEARCHING));

        // it is back on: searching again finds it
        list.get().findViewById(R.id.top_btn_search).performClick();
        TestHost.idleUntil("the TV in the list again", () -> TestHost.findText(deviceList(list.get()), TV) != null);
        assertNull(TestHost.findText(screen, SEARCHING));
        list.pause().stop().destroy();
        play.pause().stop().destroy();
    }
}
