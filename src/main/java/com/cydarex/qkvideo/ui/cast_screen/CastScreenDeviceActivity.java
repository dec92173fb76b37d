/*
 * Runs a cast session to a DLNA renderer for one album episode and serves as its remote control.
 * The launching intent carries the album and a resume offset in milliseconds. initView gets the
 * current device from DlnaController and connects a CastStateHolder to it. It loads the episode
 * URL only when the device or album differs from the one cast last, then starts playback. A
 * one-second Rx timer polls the device, and the listener's onTimelineChanged copies elapsed and
 * total seconds into fields that the seek bar, skip buttons and device switch read. The static
 * lastCastUrl and isPlaying outlive the activity, so a reopened screen knows what the TV is
 * already playing and which pause/play icon to show.
 */
package com.cydarex.qkvideo.ui.cast_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.player.VideoPlayerFragment;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.model.TimedToggleHolder;
import app.upnp.CastStateHolder;
import app.upnp.DlnaController;
import app.util.DebouncedClickListener;
import app.util.LogUtil;
import app.util.MediaUtils;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Screen that remote-controls the current cast device; the QAPM annotation and the QAPM calls in
 * the lifecycle and click methods only report to that monitoring SDK and take no part in playback.
 */
@QAPMInstrumented
public class CastScreenDeviceActivity extends BaseActivity {


    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.top_btn_search)
    public ImageView topBtnSearch;
    @BindView(R.id.header)
    public FrameLayout header;
    @BindView(R.id.tv_device_change)
    public TextView tvDeviceChange;
    @BindView(R.id.tv_device_name)
    public TextView tvDeviceName;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.image_last)
    public ImageView imageLast;
    @BindView(R.id.image_pause_play)
    public ImageView imagePausePlay;
    @BindView(R.id.image_next)
    public ImageView imageNext;
    @BindView(R.id.av_seek_bar)
    public SeekBar avSeekBar;
    @BindView(R.id.tt_video_current_time)
    public TextView ttVideoCurrentTime;
    @BindView(R.id.tt_video_total_time)
    public TextView ttVideoTotalTime;
    @BindView(R.id.rl_select_episodes)
    public RelativeLayout rlSelectEpisodes;
    @BindView(R.id.tv_select_episodes_title)
    public TextView tvSelectEpisodesTitle;
    @BindView(R.id.tv_select_episodes)
    public TextView tvSelectEpisodes;
    @BindView(R.id.rl_clarity)
    public RelativeLayout rlClarity;
    @BindView(R.id.tv_clarity)
    public TextView tvClarity;
    @BindView(R.id.rl_speed)
    public RelativeLayout rlSpeed;
    @BindView(R.id.tv_speed)
    public TextView tvSpeed;

    /**
     * Created anew on every initView pass; it stays null until a pass gets past the device check,
     * which is why onDestroy and vr test it.
     */
    private CastStateHolder castController;

    /**
     * Elapsed playback in seconds, as last reported by the device; it is multiplied by 1000
     * wherever it is handed on as a resume point in milliseconds.
     */
    private long position;
    /**
     * Track length in seconds from the last timeline report; it stays 0 until the device reports
     * one, and seek-bar drags are ignored while it is 0.
     */
    private long duration;
    /**
     * True while the user drags the seek bar, so timeline reports do not move the thumb under
     * their finger.
     */
    private boolean isSeeking;
    /**
     * Static so the state survives a new instance; onResume picks the icon from it, and the
     * pause/play button flips it after each command.
     */
    public static boolean isPlaying = true;

    /**
     * Resume offset in milliseconds from the intent; it is sought once the device reports a
     * non-zero track length, then reset to 0 so the seek happens only once.
     */
    private long changeDefinitionPosition;

    /**
     * Control point taken from DlnaController; if it is not ready yet, the ready listener fills it
     * in later.
     */
    private ControlPoint castDevice;

    /**
     * Set only by onVolumeChanged, so it is 0 until the device reports a volume; the volume keys
     * step from this value.
     */
    private int volume;//远端媒体设备当前音量

    /**
     * Opens the screen for an album; position is a resume offset in milliseconds, so 90000 makes
     * the device seek to 90 s once the track length is known.
     */
    public static void startActivity(@NonNull Context context, AlbumModel albumModel, long position) {
        Intent intent = new Intent(context, CastScreenDeviceActivity.class);
        intent.putExtra("data", albumModel);
        intent.putExtra("changeDefinitionPosition", position);
        context.startActivity(intent);
    }


    /**
     * Subscription of the one-second polling timer; it is disposed before a new one starts and in
     * onDestroy.
     */
    private Disposable progressTimer;

    /**
     * Observable.interval emits on the Rx computation scheduler by default, so this runs off the
     * main thread; it only asks the controller to poll the device.
     */
    private void onTimerTick(Long tick) throws Exception {
        castController.pollPosition();
    }

    /**
     * onNewIntent also re-runs this, so each step must cope with a second pass: the timer is
     * disposed before restarting, the controller is replaced and the click listeners are
     * overwritten.
     */
    @Override
    public void initView() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        AlbumModel albumModel = (AlbumModel) getIntent().getSerializableExtra("data");
        changeDefinitionPosition = getIntent().getLongExtra("changeDefinitionPosition", 0);
        PlaySourceModel playSourceModel = albumModel.getmCurrPlaySource();
        PlayEpisodesModel playEpisodesModel = albumModel.getmCurrPlayEpisodes();
        DlnaController dlnaController = DlnaController.getInstance(this);
        Device castDeviceItem = dlnaController.getCurrentDevice();
        // Without a selected device the screen cannot work, so it clears the last-cast marker,
        // posts a TimedToggleHolder(true) with the elapsed time in ms, shows an error toast and
        // closes.
        if (castDeviceItem == null) {
            lastCastUrl = "";

            TimedToggleHolder toggleHolder = new TimedToggleHolder(true);
            toggleHolder.setDuration(position * 1000);
            EventBus.getDefault().post(toggleHolder);

            ToastUtils.showShort("投屏异常，请重新投屏");


            finish();
        }
        // finish() does not end this method, so the null device must be checked again before
        // anything below dereferences it.
        if (castDeviceItem == null) {
            return;
        }
        // A UDN other than the one cast last means the old controller's session is stopped before
        // a new controller replaces it; on the first pass the controller is still null.
        if (!Objects.equals(castDeviceItem.getIdentity().getUdn().toString(), lastCastUrl)) {
            if (castController != null) {
                castController.stop();
            }
        }
        castController = new CastStateHolder();
        castController.setPlaybackListener(new CastStateHolder.PlaybackListener() {
            @Override
            public void onPlay() {
                LogUtil.logInfo(tag, "<-onPlay-> changeDefinitionPosition:" + changeDefinitionPosition);
            }

            @Override
            public void onPaused() {
                LogUtil.logInfo(tag, "onPaused");
            }

            @Override
            public void onStop() {
                LogUtil.logInfo(tag, "onStop");
            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
                LogUtil.logInfo(tag, "onGetMediaInfo:" + mediaInfo.getMediaDuration() + "," + mediaInfo.getPlayMedium() + "," + mediaInfo.getRecordMedium() + "," + mediaInfo.getCurrentURI());
            }

            @Override
            public void onPlayError() {
                LogUtil.logInfo(tag, "onPlayError");
            }

            @Override
            public void onSeekCompleted() {
                LogUtil.logInfo(tag, "onSeekCompleted");
            }

            @Override
            public void onTimelineChanged(PositionInfo timelineInfo) {
                LogUtil.logInfo(tag, "onTimelineChanged:" + timelineInfo.getTrackDuration() + "," + timelineInfo.getRelTime() + "," + timelineInfo.getAbsTime() + "," + timelineInfo.getTrackDurationSeconds() + "," + timelineInfo.getTrackElapsedSeconds());
                // A null view means the views are no longer bound, so the report is dropped
                // without touching the UI.
                if (ttVideoCurrentTime == null) {
                    return;
                }
                // Deferred resume waits for a known track length, then converts the ms offset to
                // seconds: 125000 becomes seek(125).
                if (changeDefinitionPosition != 0 && timelineInfo.getTrackDurationSeconds() != 0) {
                    castController.seek((int) (changeDefinitionPosition / 1000));
                    changeDefinitionPosition = 0;
                }

                position = timelineInfo.getTrackElapsedSeconds();

                ttVideoCurrentTime.setText(timelineInfo.getRelTime());
                ttVideoTotalTime.setText(timelineInfo.getTrackDuration());
                // While the user drags, the thumb is left alone, but the time labels still update.
                if (!isSeeking) {
                    avSeekBar.setProgress(timelineInfo.getElapsedPercent());
                }
                duration = timelineInfo.getTrackDurationSeconds();
            }

            @Override
            public void onMuteStatusChanged(boolean isMute) {
                LogUtil.logInfo(tag, "onMuteStatusChanged:" + isMute);
            }

            @Override
            public void onVolumeChanged(int volume) {//投屏时音量的范围是0-100
                LogUtil.logInfo(tag, "onVolumeChanged:" + volume);
                CastScreenDeviceActivity.this.volume = volume;
            }
        });

        castDevice = dlnaController.getCastDevice();
        // The listener fills castDevice only if it was null when read above; connect below already
        // used whatever value was there at that moment.
        dlnaController.addReadyListener(new DlnaController.ReadyListener() {
            @Override
            public void onReady() {
                if (castDevice == null) {
                    castDevice = dlnaController.getCastDevice();
                }
            }
        });
        castController.connect(castDeviceItem, castDevice);

        // Media is reloaded only when casting to another device, or to another album than
        // VideoPlayerFragment.castingAlbumId; otherwise the TV keeps its media and only play() is
        // sent. After a load the UDN is remembered and a TimedToggleHolder(false) is posted.
        if (!Objects.equals(castDeviceItem.getIdentity().getUdn().toString(), lastCastUrl) || !Objects.equals(VideoPlayerFragment.castingAlbumId, albumModel.getAlbumId())) {
            String mediaUrl = playEpisodesModel.getPlayLink();
            // WEB2 sources cast a signed URL built from the play link; other play types cast the
            // link as it is.
            if (playSourceModel.getPlayType() == EnumPlayerType.WEB2.getValue()) {
                mediaUrl = MediaUtils.buildSignedUrl(playEpisodesModel.getPlayLink());
            }
            castController.load(albumModel.getName(), mediaUrl);
            lastCastUrl = castDeviceItem.getIdentity().getUdn().toString();

            EventBus.getDefault().post(new TimedToggleHolder(false));
        }
        // Sent on every pass, including passes where nothing was loaded.
        castController.play();


        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // 返回
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        tvDeviceName.setText(castDeviceItem.getDetails().getFriendlyName());
        // The episode number shown is 1-based: curIndex 0 displays as episode 1.
        tvTitle.setText(albumModel.getName() + " 第" + (albumModel.getCurIndex() + 1) + "集");


        // 设置默认
        ttVideoTotalTime.setText("--");
        ttVideoCurrentTime.setText("--");
        // 每秒刷新一次播放进度
        if (progressTimer != null) progressTimer.dispose(); // the previous intent's ticks
        // The first tick fires one second after subscribing; errors and completion are only
        // printed to the standard streams.
        progressTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribe(
                        this::onTimerTick,
                        error -> System.err.println("Error: " + error),
                        () -> System.out.println("Complete")
                );
        avSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before the duration check, so after a drag on a track of
                // unknown length the timeline reports can move the thumb again.
                isSeeking = false;
                int progress = seekBar.getProgress();
                if (duration == 0) {
                    return;
                }
                // Progress is read as a percentage of the duration: with duration 600 s and the
                // thumb at 25, the device seeks to 150 s. The product is computed as a long before
                // the cast to int.
                castController.seek((int) (duration * progress / 100));
            }
        });

        tvDeviceChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // 切换设备
                // the resume point while it is still to be sought, else where the TV is now
                CastScreenActivity.startActivity(CastScreenDeviceActivity.this, albumModel, changeDefinitionPosition != 0 ? changeDefinitionPosition : position * 1000);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Re-cast: clearing lastCastUrl makes the next opening of this screen load the media
        // again, even on the same device.
        topBtnSearch.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 重新投屏
                lastCastUrl = "";
                castController.stop();

                // Hands the elapsed time back in ms, so 42 s becomes 42000.
                TimedToggleHolder toggleHolder = new TimedToggleHolder(true);
                toggleHolder.setDuration(position * 1000);
                EventBus.getDefault().post(toggleHolder);

                finish();
            }
        });

        imageLast.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 后退15秒
                if (albumModel.getCurIndex() == 0) {
                    return;
                }
                castController.seek((int) (position) - 15);
            }
        });
        imageNext.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 快进15秒
                if (albumModel.getCurIndex() == playSourceModel.getEpisodes().size() - 1) {
                    return;
                }
                castController.seek((int) (position) + 15);
            }
        });
        imagePausePlay.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The icon shows the action the next tap will take, so after pausing it shows
                // play.
                if (isPlaying) {
                    castController.pause();
                    imagePausePlay.setImageResource(R.drawable.ic_av_play);
                } else {
                    castController.resume();
                    imagePausePlay.setImageResource(R.drawable.ic_av_pause);
                }
                isPlaying = !isPlaying;
            }
        });
        // The picker labels are built once per initView pass from the current source; TV-type
        // albums list each episode's episode field, and every other show type lists its name.
        List<String> items = new ArrayList<>();
        // showType is a numeric string: a non-number throws NumberFormatException, and a value
        // with no matching enum makes requireNonNull throw.
        switch (Objects.requireNonNull(EnumAlbumShowType.getByValue(Integer.parseInt(albumModel.getShowType())))) {
            case TV:
                for (PlayEpisodesModel playEpisodesModel1 : playSourceModel.getEpisodes()) {
                    items.add(playEpisodesModel1.getEpisode());
                }
                break;
            default:
                for (PlayEpisodesModel playEpisodesModel1 : playSourceModel.getEpisodes()) {
                    items.add(playEpisodesModel1.getName());
                }
                break;
        }
        rlSelectEpisodes.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {

                int screenH = ScreenUtils.getScreenHeight();
                // The popup is capped at two fifths of the screen height, so 800 px on a 2000 px
                // screen.
                new com.lxj.xpopup.XPopup.Builder(CastScreenDeviceActivity.this).atView(rlSelectEpisodes)
                        .maxHeight(screenH * 2 / 5)
                        .asBottomList("选集", items.toArray(new String[0]), new int[]{}, new OnSelectListener() {
                            @Override
                            public void onSelect(int index, String item) {
                                // Picking an index switches the album's current episode, and
                                // bindAlbum loads it on the device; position and lastCastUrl stay
                                // as they are.
                                albumModel.setCurIndex(index);
                                albumModel.setmCurrPlayEpisodes(playSourceModel.getEpisodes().get(albumModel.getCurIndex()));
                                bindAlbum(albumModel);
                            }
                        }).show();
            }
        });

        rlClarity.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {

                int screenH = ScreenUtils.getScreenHeight();
                new com.lxj.xpopup.XPopup.Builder(CastScreenDeviceActivity.this).atView(rlSelectEpisodes)
                        .maxHeight(screenH * 2 / 5)
                        .asBottomList("清晰度", new String[]{"720P"}, new OnSelectListener() {
                            @Override
                            public void onSelect(int index, String item) {
                            }
                        }).show();
            }
        });

        rlSpeed.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Changing the speed is not offered while casting; a toast says so.
                ToastUtils.showShort("暂时不支持切换播放速度");
            }
        });
    }

    /**
     * Holds the UDN of the device the media was last loaded on, not a media URL; an empty string
     * makes the next initView load again.
     */
    public static String lastCastUrl;

    /**
     * Refreshes the screen for the album's current episode. It dims the previous or next button at
     * the first or last episode, rewrites the title, and loads the episode URL (signed for WEB2)
     * onto the connected device.
     */
    private void bindAlbum(AlbumModel albumModel) {
        if (albumModel.getCurIndex() == 0) {
            imageLast.setColorFilter(Color.parseColor("#99000000"));
        } else {
            imageLast.clearColorFilter();
        }
        if (albumModel.getCurIndex() == albumModel.getmCurrPlaySource().getEpisodes().size() - 1) {
            imageNext.setColorFilter(Color.parseColor("#99000000"));
        } else {
            imageNext.clearColorFilter();
        }
        tvTitle.setText(albumModel.getName() + " 第" + (albumModel.getCurIndex() + 1) + "集");
        String mediaUrl = albumModel.getmCurrPlayEpisodes().getPlayLink();
        // As in initView, only WEB2 sources need a signed link.
        if (albumModel.getmCurrPlaySource().getPlayType() == EnumPlayerType.WEB2.getValue()) {
            mediaUrl = MediaUtils.buildSignedUrl(mediaUrl);
        }

        castController.load(albumModel.getName(), mediaUrl);
    }


    @Override
    public void onDestroy() {
        if (progressTimer != null) progressTimer.dispose(); // with no device initView ends before the timer
        if (castController != null) castController.release(); // and the controller are made
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Steps of 5 on the device's 0-100 scale, counted from the last reported volume;
            // before any report that is 0, so the first up press asks for 5.
            vr(volume - 5);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            vr(volume + 5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Out-of-range targets are dropped, not clamped: at 97 the up key would ask for 102, so
     * nothing is sent.
     */
    private void vr(int volume) {
        if (volume > 100) return;
        if (volume < 0) return;
        if (castController != null) {
            castController.setVolume(volume);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initView so it reads the new album and offset, not the ones
        // the activity was created with.
        setIntent(intent);
        initView();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Restores the pause/play icon from the static isPlaying flag, which a previous instance
        // may have changed.
        if (!isPlaying) {
            imagePausePlay.setImageResource(R.drawable.ic_av_play);
        } else {
            imagePausePlay.setImageResource(R.drawable.ic_av_pause);
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cast_screen_device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the monitoring also covers the base class's
        // creation work.
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
