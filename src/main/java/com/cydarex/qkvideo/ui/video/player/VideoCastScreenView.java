/*
 * Shows a cast-screen control overlay for the video player and drives a DLNA renderer through a
 * CastStateHolder. connectCast runs from initListeners in the single-argument constructor, or from
 * showAndConnect. It takes the DlnaController's current device and builds a fresh client whose
 * listener writes position, duration and volume into the view. The client connects now or once the
 * controller reports ready, and a one-second RxJava interval then polls the position. startCasting
 * loads and plays an album episode on that client. The seek bar, skip, pause and volume-key
 * handlers send commands to the same client, and release and hide stop polling or the timer.
 */
package com.cydarex.qkvideo.ui.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.ui.cast_screen.CastScreenActivity;
import com.cydarex.qkvideo.ui.cast_screen.CastScreenDeviceActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.upnp.CastStateHolder;
import app.upnp.DlnaController;
import app.model.TimedToggleHolder;
import app.util.DebouncedClickListener;
import app.util.LogUtil;
import app.util.MediaUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

@QAPMInstrumented
public class VideoCastScreenView extends FrameLayout implements IControlComponent, View.OnClickListener {
    private static final String TAG = "VideoCastScreenView";
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private TextView moreText;
    private RelativeLayout moreLayout;
    private ImageView pausePlayButton;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView clarityView;
    private TextView speedView;
    private TextView deviceChangeView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private FrameLayout header;
    private VideoActivity activity;
    private ControlWrapper controlWrapper;
    private AVideoNormalController normalController;
    public AdModel adModel;
    private static final int DP_6 = ConvertUtils.dp2px(6);
    private static final int DP_4 = ConvertUtils.dp2px(4);
    private int playerState;
    /**
     * Handle of the current one-second poll timer; every place that starts a timer disposes the
     * old one first, so only one ticks at a time.
     */
    private Disposable timerDisposable;
    /**
     * Null until a connectCast call finds a device, and replaced on each later successful call;
     * release, resumePlayback and setVolume check it for null first.
     */
    private CastStateHolder castClient;
    /**
     * True while the user drags the seek bar, so timeline updates do not move the thumb under the
     * finger.
     */
    private boolean seeking;
    /**
     * Track length in seconds from the last timeline update; it stays zero until one arrives, and
     * while it is zero seek-bar drags send no seek.
     */
    private long duration;
    /**
     * Last volume the renderer reported; the volume keys step by 5 from this value, starting from
     * 0 before any report.
     */
    private int volume;

    /**
     * Elapsed seconds from the last timeline update; this is the base for the 15-second skips and
     * for the position posted when casting ends.
     */
    private long currentPosition;
    /**
     * Holds the ControlPoint from getCastDevice; the ready listener reads it to tell whether a
     * connect is still pending.
     */
    private ControlPoint playbackInfo;
    /**
     * This field initializer runs after super() and before any constructor body, so the layout is
     * attached before bindViews looks up its children.
     */
    private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_cast_screen, this, true);
    public CastScreenListener listener;

    public void onPlayerReset() {
    }

    /**
     * Only this constructor stores the activity and calls initListeners, which also runs
     * connectCast; the context must be a VideoActivity or the cast throws. The other two
     * constructors only bind views, leaving activity null and no handlers set.
     */
    public VideoCastScreenView(@NonNull Context context) {
        super(context);
        bindViews();
        bringToFront();
        activity = (VideoActivity) context;
        initListeners();
    }

    public VideoCastScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindViews();
        bringToFront();
    }

    public VideoCastScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
        bringToFront();
    }

    /**
     * Run each second by the timer that startCasting starts; it asks the client to poll the
     * renderer's position.
     */
    private void onRemoteIntervalTick(Long l1) throws Exception {
        castClient.pollPosition();
    }

    /**
     * Run each second by the timer that connectCast starts; it does the same poll.
     */
    private void onIntervalTick(Long l1) throws Exception {
        castClient.pollPosition();
    }

    /**
     * Stops client polling and disposes the timer but keeps castClient, so resumePlayback can call
     * startPolling on it again; that method does not recreate the timer.
     */
    public void release() {
        if (castClient != null) {
            castClient.stopPolling();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    public void resumePlayback() {
        if (castClient != null) {
            castClient.startPolling();
        }
        // The icon follows the static play flag: the play icon while not playing, the pause icon
        // while playing.
        if (!CastScreenDeviceActivity.isPlaying) {
            pausePlayButton.setImageResource(R.drawable.ic_av_play);
        } else {
            pausePlayButton.setImageResource(R.drawable.ic_av_pause);
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public VideoCastScreenView setListener(CastScreenListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * connectCast tears down any earlier client polling and timer before building a new client.
     */
    public void showAndConnect() {
        setVisibility(VISIBLE);
        connectCast();
    }

    /**
     * controlWrapper is null until attach has run.
     */
    public void startPlayback() {
        controlWrapper.start();
    }

    /**
     * Relies on castClient having been created by connectCast; if no device was selected, it is
     * still null here.
     */
    public void startCasting(AlbumModel album) {
        String url = album.getmCurrPlayEpisodes().getPlayLink();
        String signedUrl = url;
        // Only WEB2 sources have their link passed through buildSignedUrl; links of other types
        // are sent unchanged.
        if (album.getmCurrPlaySource().getPlayType() == EnumPlayerType.WEB2.getValue()) {
            signedUrl = MediaUtils.buildSignedUrl(album.getmCurrPlayEpisodes().getPlayLink());
        }
        castClient.load(album.getName(), signedUrl);
        castClient.play();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // The timer first ticks after one second and then every second on RxJava's computation
        // scheduler; errors are printed to stderr and end the stream.
        timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribe(l1 -> onRemoteIntervalTick(l1),
                        e1 -> System.err.println("Error: " + e1),
                        () -> System.out.println("Complete"));
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        v.getId();
        QAPMActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    /**
     * Stops the previous client's polling and disposes the previous timer before anything new is
     * built, so repeated calls keep a single poll running.
     */
    private void connectCast() {
        if (castClient != null) {
            castClient.stopPolling();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        DlnaController of = DlnaController.getInstance(activity);
        Device selectedItem = of.getCurrentDevice();
        // With no selected device, the method returns before any client, timer or control handler
        // is set up; the old castClient stays in the field with its polling stopped.
        if (selectedItem == null) return;
        castClient = new CastStateHolder();
        // Of the renderer callbacks, only timeline and volume changes update state; the others
        // only log.
        castClient.setPlaybackListener(new CastStateHolder.PlaybackListener() {
            @Override
            public void onTimelineChanged(PositionInfo info) {
                LogUtil.logInfo(TAG, "onTimelineChanged:" + info.getTrackDuration() + "," + info.getRelTime() + "," + info.getAbsTime() + "," + info.getTrackDurationSeconds() + "," + info.getTrackElapsedSeconds());
                // Updates are skipped if the time view was not found in the layout.
                if (currentTimeView != null) {
                    currentPosition = info.getTrackElapsedSeconds();
                    currentTimeView.setText(info.getRelTime());
                    totalTimeView.setText(info.getTrackDuration());
                    if (!seeking) {
                        // getElapsedPercent is a 0–100 value; for example, 30 s into a 120 s track
                        // sets the bar to 25, the same scale the drag handler converts back.
                        seekBar.setProgress(info.getElapsedPercent());
                    }
                    duration = info.getTrackDurationSeconds();
                }
            }

            @Override
            public void onMuteStatusChanged(boolean isMuted) {
                LogUtil.logInfo(TAG, "onMuteStatusChanged:" + isMuted);
            }

            @Override
            public void onSeekCompleted() {
                LogUtil.logInfo(TAG, "onSeekCompleted");
            }

            @Override
            public void onVolumeChanged(int volume) {
                LogUtil.logInfo(TAG, "onVolumeChanged:" + volume);
                VideoCastScreenView.this.volume = volume;
            }

            @Override
            public void onPaused() {
                LogUtil.logInfo(TAG, "onPaused");
            }

            @Override
            public void onPlayError() {
                LogUtil.logInfo(TAG, "onPlayError");
            }

            @Override
            public void onGetMediaInfo(MediaInfo info) {
                LogUtil.logInfo(TAG, "onGetMediaInfo:" + info.getMediaDuration() + "," + info.getPlayMedium() + "," + info.getRecordMedium() + "," + info.getCurrentURI());
            }

            @Override
            public void onPlay() {
                LogUtil.logInfo(TAG, "<-onPlay->");
            }

            @Override
            public void onStop() {
                LogUtil.logInfo(TAG, "onStop");
            }
        });

        // Captured as a final local so the ready listener connects this client even if a later
        // connectCast replaces castClient.
        final CastStateHolder client = castClient;
        playbackInfo = of.getCastDevice();
        // Connects at once if the control point is already available; otherwise the ready listener
        // below connects when the controller reports ready.
        if (playbackInfo != null) {
            client.connect(selectedItem, playbackInfo);
        }
        of.addReadyListener(new DlnaController.ReadyListener() {
            @Override
            public void onReady() {
                // Fills playbackInfo only when the earlier read returned null, and then connects
                // the client with that value.
                if (playbackInfo == null) {
                    playbackInfo = of.getCastDevice();
                    if (playbackInfo != null) {
                        client.connect(selectedItem, playbackInfo);
                    }
                }
            }
        });
        castClient.startPolling();
        // Placeholders shown until the first timeline update arrives.
        currentTimeView.setText("--");
        totalTimeView.setText("--");
        timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribe(l1 -> onIntervalTick(l1),
                        e1 -> System.err.println("Error: " + e1),
                        () -> System.out.println("Complete"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seeking = false;
                final int progress = seekBar.getProgress();
                // For example, with duration 120 and the thumb released at 25, the client seeks to
                // 30 s; while duration is still 0 the drag sends nothing.
                if (duration != 0) {
                    // progress is a percentage of the total duration
                    castClient.seek((int) (duration * progress / 100));
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Ends casting: posts a TimedToggleHolder with the last position in milliseconds (42 s
        // becomes 42000), clears the static last cast URL and stops the renderer.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                TimedToggleHolder timedToggleHolder = new TimedToggleHolder(true);
                timedToggleHolder.setDuration(currentPosition * 1000);
                EventBus.getDefault().post(timedToggleHolder);
                CastScreenDeviceActivity.lastCastUrl = "";
                castClient.stop();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // The static isPlaying flag picks pause or resume and is then flipped; because it is
        // static, the state is shared with CastScreenDeviceActivity and with resumePlayback.
        pausePlayButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (CastScreenDeviceActivity.isPlaying) {
                    castClient.pause();
                    pausePlayButton.setImageResource(R.drawable.ic_av_play);
                } else {
                    castClient.resume();
                    pausePlayButton.setImageResource(R.drawable.ic_av_pause);
                }
                CastScreenDeviceActivity.isPlaying = !CastScreenDeviceActivity.isPlaying;
            }
        });

        lastButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Seeks to the last reported position minus 15 seconds, for example from 100 s to
                // 85 s.
                castClient.seek((int) currentPosition - 15);
            }
        });

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Seeks to the last reported position plus 15 seconds, for example from 100 s to
                // 115 s.
                castClient.seek((int) currentPosition + 15);
            }
        });
    }

    /**
     * Wires the buttons that need the host activity, then calls connectCast, which wires the cast
     * controls; it must run after bindViews so the buttons exist.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                final Activity act = PlayerUtils.scanForActivity(getContext());
                // In fullscreen the back button only leaves fullscreen; otherwise it finishes the
                // host activity.
                if (act != null && controlWrapper.isFullScreen()) {
                    controlWrapper.toggleFullScreen(act);
                } else {
                    act.finish();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        moreLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both this handler and the device-change handler set the album's current index to
                // the activity's episode index before passing the album on, so the opened screen
                // sees the episode being played.
                activity.album.setCurIndex(activity.episodeIndex);
                CastScreenDeviceActivity.startActivity(activity, activity.album, 0);
            }
        });

        deviceChangeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                activity.album.setCurIndex(activity.episodeIndex);
                CastScreenActivity.startActivity(activity, activity.album, 0);
            }
        });

        clarityView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The popup is capped at two fifths of the screen height; on a 2000 px screen that
                // is 800 px.
                int h = ScreenUtils.getScreenHeight();
                new XPopup.Builder(activity)
                        .atView(clarityView)
                        .maxHeight(h * 2 / 5)
                        .asBottomList("清晰度", new String[]{"720P"}, new OnSelectListener() {

                            @Override
                            public void onSelect(int position, String text) {

                            }
                        })
                        .show();
            }
        });

        speedView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only shows a short toast saying that changing playback speed is not supported.
                ToastUtils.showShort("暂时不支持切换播放速度");
            }
        });

        connectCast();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and step the renderer volume by 5 from the last reported
        // value; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setVolume(volume - 5);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setVolume(volume + 5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Out-of-range values are dropped rather than clamped, so at 98 a volume-up (103) does
     * nothing. The volume field is not changed here; it changes only when the renderer reports
     * back through onVolumeChanged.
     */
    private void setVolume(int newVol) {
        if (newVol > 100) return;
        if (newVol < 0) return;
        if (castClient != null) {
            castClient.setVolume(newVol);
        }
    }

    public void setVideoNormalController(AVideoNormalController normalController) {
        this.normalController = normalController;
    }

    /**
     * Disposes only the timer; unlike release, it leaves the client's own polling running.
     */
    public void hide() {
        setVisibility(GONE);
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    private void bindViews() {
        // moreLayout is looked up on rootView and the rest on this view; both reach the inflated
        // layout because it is attached to this FrameLayout. Any id not found leaves its field
        // null.
        moreLayout = rootView.findViewById(R.id.rl_more);
        backButton = findViewById(R.id.top_btn_back);
        titleView = findViewById(R.id.top_title_view);
        searchButton = findViewById(R.id.top_btn_search);
        header = findViewById(R.id.header);
        lastButton = findViewById(R.id.image_last);
        pausePlayButton = findViewById(R.id.image_pause_play);
        nextButton = findViewById(R.id.image_next);
        moreText = findViewById(R.id.tv_more);
        currentTimeView = findViewById(R.id.tv_current_time);
        seekBar = findViewById(R.id.av_seek_bar);
        totalTimeView = findViewById(R.id.tv_total_time);
        clarityView = findViewById(R.id.tv_clarity);
        speedView = findViewById(R.id.tv_speed);
        deviceChangeView = findViewById(R.id.tv_device_change);
    }

    /**
     * Registered through setListener; its four callbacks cover cast start and stop, ad clicks and
     * finishing.
     */
    public interface CastScreenListener {
        void onCastStart();

        void onCastStop();

        void onAdClick();

        void onFinish();
    }

}
