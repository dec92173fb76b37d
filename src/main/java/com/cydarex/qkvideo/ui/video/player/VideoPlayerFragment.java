/*
 * Plays one album inside the video activity. It builds the player view and its controller, puts
 * cast-screen and ad overlays on top, and picks how to get the stream from the current source's
 * player type. loadSource either reuses a cached URL, asks a PlayerFxController to resolve one, or
 * builds a signed URL that may be wrapped by TitanProxy. Two state listeners on the view send play
 * steps through DmpReporter, retry stalled loads, move to the next episode when one ends, and save
 * watch records. The static casting fields are shared by every instance, so a new fragment can
 * tell whether its album and episode are already being cast. initData must run first, because
 * every other path reads the album, videoActivity, controller and videoView it sets up.
 */
package com.cydarex.qkvideo.ui.video.player;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import titan.proxy.core.TitanProxy;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoControlView;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AdPositionBean;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.UserBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.bean.ViewTimeBean;
import com.cydarex.qkvideo.ui.cast_screen.CastScreenActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.media.player.AppContext;
import app.media.player.proxy.ProxyServer;
import app.media.player.engine.ControllerListener;
import app.media.player.engine.CustomVideoPlayer;
import app.AppConfig;
import app.model.FlagHolder;
import app.model.TimedToggleHolder;
import app.model.TokenStub;
import playlist.dialog.DefinitionDialog;
import playlist.dialog.EpisodeDialog;
import playlist.dialog.TextListDialog;
import app.player.fx.PlayerFxController;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.analytics.EventTracker;
import store.CacheStore;
import app.dmp.report.DmpReporter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Most state lives in mutable fields that the anonymous listeners read later, so playerType,
 * sourceIndex and episodeIndex must be set before loadSource runs.
 */
@BindEventBus
public class VideoPlayerFragment extends BaseChildFragment {
    /**
     * Static, so it outlives any one fragment. It holds the key sourceIndex * 10000 + episodeIndex
     * of the episode being cast, or -1 when nothing is cast. Example: source 2, episode 7 gives
     * 20007.
     */
    public static int castingEpisodeKey = -1;
    /**
     * Compared with album.getAlbumId() through Objects.equals, so a null value matches no real
     * album id.
     */
    public static String castingAlbumId;

    private AlbumModel album;
    private VideoActivity videoActivity;
    /**
     * Definitions for the quality dialog. PlayerFxController callbacks fill it; for web sources, a
     * press on the quality button replaces it with one fixed Definition.
     */
    private final List<Object> definitionList = new ArrayList<>();
    /**
     * Resolved stream URLs keyed by episode index. When an entry exists, loadSourceInternal plays
     * it directly and does not ask the controller again.
     */
    private HashMap<Integer, String> fsCacheList = new LinkedHashMap<>();

    private FrameLayout playerContainer;
    private AVideoView videoView;
    public AVideoNormalController controller;

    private DefinitionDialog sourceDialog;
    private TextListDialog speedDialog;
    private EpisodeDialog episodesDialog;

    /**
     * Both listeners are kept in fields so onDestroy can remove these exact instances: one handles
     * play states, the other handles screen modes.
     */
    private BaseVideoView.SimpleOnStateChangeListener playStateListener;
    private BaseVideoView.OnStateChangeListener playerStateListener;
    /**
     * The pending 10-second stall check. Every play-state change disposes it first, so it fires
     * only if the view stays in preparing or buffering.
     */
    private Disposable retryDisposable;

    private AppConfigBean appConfig;
    /**
     * Play times in ms at which the corner ad may show, built by parseViewTimes from the
     * play-conner ad config.
     */
    private List<ViewTimeBean> viewTimes;

    /**
     * False while an ad owns the screen. Start calls, resumeVideoOrAd and onPause then go to the
     * ad instead of the video, and the ad callbacks set it back to true.
     */
    private boolean autoPlay = true;
    /**
     * Set by initPlayer and cleared only by clearFirstLoad, which does so just for WEB, WEB2 and
     * OBRILOR sources.
     */
    private boolean firstLoad;
    /**
     * Set once a second of play has passed, or when casting starts. saveWatchRecord uploads and
     * stores history only while it is true, and playEpisode resets it.
     */
    private boolean watchStarted = false;

    private PlayerFxController obrilorHelper;
    /**
     * Passed to the quality dialog as its selected index. It is never assigned here, so it stays
     * -1.
     */
    private int m1905SelectedIndex = -1;
    /**
     * Time of the last fromStart load; every play report sends it.
     */
    private long startTime;
    private boolean hasPlayed;
    /**
     * Flips on each stall. The first stall restarts the view directly and sets it; the next stall
     * reloads the source and clears it. While it is true, WEB2 loads skip the TitanProxy wrapping.
     */
    private boolean proxyReady;
    private boolean playStart;
    /**
     * Numeric EnumPlayerType value of the current source; it picks the load path in
     * loadSourceInternal.
     */
    public int playerType = 0;
    public int sourceIndex = 0;
    public int episodeIndex = 0;
    public String referrer = "";
    /**
     * Position in ms that restorePosition applies on the next start before clearing it.
     */
    public long resumePosition = 0;
    /**
     * Index into the pending album's source list, used when a WEB source fails. It is reset to 0
     * whenever a new source or episode is chosen.
     */
    public int retryCount = 0;

    /**
     * Snapshot taken by switchInstantEpisode before it releases the view. saveWatchRecord uses it
     * for instant albums instead of the released view.
     */
    private long pausePosition = 0;
    private long totalDuration = 0;
    /**
     * Last screen mode from the player state listener; it starts at 10. Reports mark full screen
     * when it equals 11.
     */
    public int lastPlayerState = 10;
    /**
     * Previous play state, kept so that a change to playing (3) is reported as a resume only when
     * it follows a pause (4).
     */
    private int m_playState;
    /**
     * Seconds counted by countDownTimer, in steps of 3.
     */
    private int tickCount = 0;
    /**
     * Album whose source list provides fallback sources when a WEB source fails; set by
     * setPendingAlbum.
     */
    private AlbumModel pendingAlbum;

    private VideoAdView adView;
    private VideoAdDialogView adDialogView;
    private VideoAdPauseView adPauseView;
    private VideoRewardAdView rewardAdView;
    public VideoCastScreenView castScreenView;

    /**
     * Ticks every 3 s for 63 s and is restarted when media is prepared. tickCount reaches 30 on
     * the 10th tick and 60 on the 20th, and each mark sends step 13 with the seconds watched.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(63000, 3000) {
        public void onTick(long j) {
            tickCount += 3;
            if (tickCount == 30) {
                reportSimpleEvent("13", "30");
            }

            if (tickCount == 60) {
                reportSimpleEvent("13", "60");
            }
        }

        public void onFinish() {
        }
    };

    /**
     * Error code from the last resolve failure in startObrilorPlay. Error reports for non-web
     * sources send it, or -1 if none was seen.
     */
    private int lastErrorCode = -1;

    /**
     * Resumes after an ad or an episode change. For a WEB2 source whose album is being cast, the
     * local view pauses and the cast overlay takes over. The watch record is saved right away,
     * since no local progress will set watchStarted.
     */
    private void resumePlayback() {
        if (playerType == EnumPlayerType.WEB2.getValue() && Objects.equals(castingAlbumId, album.getAlbumId())) {
            if (castScreenView != null) {
                videoView.pause();
                castScreenView.setVisibility(View.VISIBLE);
                castScreenView.startCasting(album);
                // Key of the episode being cast: source index and episode index combined
                castingEpisodeKey = sourceIndex * 10000 + episodeIndex;
                watchStarted = true;
                saveWatchRecord();
            }
        } else {
            videoView.start();
        }
    }

    /**
     * Resolves the current source and episode play links through PlayerFxController and plays the
     * result through the local proxy. The controller and its callbacks are created only when none
     * exists, but initPlayer runs on every request.
     */
    private void startObrilorPlay() {
        album.setInstant(false);
        if (obrilorHelper == null) {
            obrilorHelper = new PlayerFxController();
            obrilorHelper.setListener(new PlayerFxController.PlayerCallback() {
                @Override
                public void onDefinition(List<Definition> definitions, Definition current) {
                    if (definitions != null) {
                        definitionList.clear();
                        definitionList.addAll(definitions);
                    }
                }

                @Override
                public void onFailed(FSError error) {
                    ToastUtils.showShort("风行解析错误");
                    // The code is stored before release, so reportPlayEvent can attach it once the
                    // view reports an error.
                    lastErrorCode = error.errorCode;
                    videoView.release();
                    videoView.setUrl("http://123");
                    videoView.start();
                }

                @Override
                public void onReceiveUrl(String url) {
                    videoView.release();
                    // The resolved URL goes through ProxyServer, and start waits on autoPlay so a
                    // visible ad is not covered.
                    String proxyUrl = ProxyServer.getProxy(getActivity()).getProxyUrl(url);
                    videoView.setUrl(proxyUrl);
                    LogUtil.logError(tag,"videoView.start111");
                    if (autoPlay) {
                        videoView.start();
                    }
                    // Every resolved URL logs one play view with the album and source details.
                    EventTracker.trackPlayVv(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getmCurrPlaySource().getPlayType()), "", referrer, album.isInstant() ? "" : "", EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())), album.getTagsName());

                }
            });
            bindControllerListeners();
        }

        obrilorHelper.initPlayer(videoActivity);
        // Both links are required; if either is missing, only a log line is written and nothing
        // plays.
        if (album.getmCurrPlaySource() == null || album.getmCurrPlayEpisodes() == null) {
            LogUtil.logErrorAlways("errorMessage", "mCurrPlaySource or mCurrPlayEpisodes is null");
        } else {
            obrilorHelper.requestAndPrepareTimed(album.getmCurrPlaySource().getPlayLink(), album.getmCurrPlayEpisodes().getPlayLink());
        }
    }

    /**
     * Works like startObrilorPlay but for instant episodes. It marks the album instant and
     * requests by the episode's play link and video id, sending "0" when the id is null. Callbacks
     * are installed only when no controller exists, so whichever path creates it decides which
     * callbacks run.
     */
    private void startInstantPlay(PlayEpisodesModel episode) {
        album.setInstant(true);
        if (obrilorHelper == null) {
            obrilorHelper = new PlayerFxController();
            obrilorHelper.setListener(new PlayerFxController.PlayerCallback() {
                @Override
                public void onDefinition(List<Definition> definitions, Definition current) {
                    if (definitions != null) {
                        definitionList.clear();
                        definitionList.addAll(definitions);
                    }
                }

                @Override
                public void onFailed(FSError error) {
                    videoView.release();
                    videoView.setUrl("http://123");
                    videoView.start();
                    ToastUtils.showShort("风行解析错误");
                }

                @Override
                public void onReceiveUrl(String url) {
                    videoView.release();
                    String proxyUrl = ProxyServer.getProxy(getActivity()).getProxyUrl(url);
                    videoView.setUrl(proxyUrl);
                    if (autoPlay) {
                        videoView.start();
                    }
                    EventTracker.trackPlayVv(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getmCurrPlaySource().getPlayType()), "", referrer, album.isInstant() ? "" : "", EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())), album.getTagsName());

                }
            });
            bindControllerListeners();
        }
        obrilorHelper.initPlayer(videoActivity);
        obrilorHelper.requestAndPrepareForUid(episode.getPlayLink(), episode.getVideoId() == null ? "0" : episode.getVideoId());
    }

    private String buildRealUrl(String originUrl, boolean isLastSource) {
        String value = AppConfig.appId + "|" + AppConfig.secretKey + "|" + System.currentTimeMillis();
        String sign = DmpReporter.encryptAes(value, AppConfig.secretKey);
        String separator = originUrl.contains("?") ? "&" : "?";
        String realUrl = originUrl + separator + "sign=" + sign + "&app_id=" + AppConfig.appId;

        if (isLastSource) {
            realUrl += "&retry=1";
        }

        LogUtil.logError(tag, "realUrl:" + realUrl);
        return realUrl;
    }

    /**
     * Treats the episode as recently played if its global video id was stamped within the last 5
     * minutes, then resumes playback at once and skips the reward ad. Stamps come from playEpisode
     * and saveWatchRecord; a missing stamp reads as 0, which always counts as old.
     */
    private boolean isRecentlyPlayed() {
        if (album.getmCurrPlayEpisodes() != null) {
            long lastTime = SPUtils.getInstance(tag).getLong(album.getmCurrPlayEpisodes().getGlobalVid(), 0);
            long now = System.currentTimeMillis();
            // Example: a stamp 4 minutes old passes the 300000 ms test; one 6 minutes old does
            // not.
            if (now - lastTime <= 5 * 60 * 1000) {
                autoPlay = true;
                resumePlayback();
                return true;
            }
        }
        return false;
    }

    /**
     * Installs the controller callbacks. Several load paths call it, and each call replaces the
     * previous listener. It does nothing before initPlayer creates the controller.
     */
    private void bindControllerListeners() {
        if (controller == null) return;
        controller.setControlListener(new ControllerListener() {
            @Override
            public void onProgress(int total, int played, int buffered) {
                if (!videoActivity.isSwitching && total != 0) {
                    // Example: 30000 played of 120000 total gives 25.0, stored as 25 percent after
                    // HALF_UP rounding.
                    float percent = played * 100.0F / total;
                    BigDecimal bigDecimal = (new BigDecimal((double) percent)).setScale(0, RoundingMode.HALF_UP);
                    album.setmCurPercent(bigDecimal.intValue());
                    // Watching more than half of a type 3 or 5 source marks the user as type 2
                    // once and saves the config; updateGrayList runs only for that type.
                    if (appConfig.getUserType() != 2 && (playerType == 3 || playerType == 5) && percent > 50.0F) {
                        appConfig.setUserType(2);
                        App.getWeakInstance().setUserStatus(2);
                        CacheStore.getInstance().saveAppConfig(appConfig);
                    }

                    if (adDialogView != null && viewTimes != null) {
                        for (ViewTimeBean viewTimeBean : viewTimes) {
                            // A slot shows the corner ad when it has not shown yet, at least 60 s
                            // have passed since its last show, and the played second equals its
                            // second. Any slot failing the first two tests has its flag cleared.
                            // So after a show the flag resets on the next progress call, and the
                            // 60 s gap alone blocks a repeat.
                            if (!viewTimeBean.isHasShow() && (System.currentTimeMillis() > viewTimeBean.getShowTime() + 60000)) {
                                // Compared in whole seconds: a slot at 300000 ms matches any
                                // played value from 300000 to 300999.
                                if (played / 1000 == viewTimeBean.getTime() / 1000) {
                                    adDialogView.showAd();
                                    viewTimeBean.setHasShow(true);
                                    viewTimeBean.setShowTime(System.currentTimeMillis());
                                }
                            } else {
                                viewTimeBean.setHasShow(false);
                            }
                        }
                    }
                }
                // The first full second of play marks the watch as started and saves a record once
                // for each episode.
                if (!watchStarted && played / 1000 >= 1) {
                    watchStarted = true;
                    saveWatchRecord();
                }
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.av_top_btn_back) {
                    videoActivity.goBack();
                } else if (view.getId() == R.id.av_btn_select_episodes) {
                    showEpisodeDialog();
                } else if (view.getId() == R.id.av_btn_speed) {
                    showSpeedDialog((Integer) view.getTag());
                } else if (view.getId() == R.id.av_btn_selectHD) {
                    TextView hdBtn = (TextView) view;
                    // Web sources have no definition list, so one fixed definition is offered;
                    // other types show the controller's current definition on the button.
                    if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB || EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB2) {
                        definitionList.clear();
                        definitionList.add(new Definition(2));
                    } else if (obrilorHelper.getDefinition() != null) {
                        hdBtn.setText(obrilorHelper.getDefinition().getDefinitionText());
                    }
                    showSourceDialog();
                } else if (view.getId() == R.id.av_btn_next_play) {
                    playNext();
                } else if (view.getId() == R.id.image_cast_screen) {
                    // Casting starts from the current local position and episode.
                    long seekPosition = videoView.getCurrentPosition();
                    album.setCurIndex(episodeIndex);
                    CastScreenActivity.startActivity(getActivity(), album, seekPosition);
                }

            }
        });
    }

    /**
     * For type 2 users, collects up to three album ids, in history order, from play-history
     * entries whose source play type is 3 or 5. It stores them as the gray list on the app
     * instance and in the cached user config, and creates a new UserBean when no config exists.
     */
    private void updateGrayList() {
        if (appConfig.getUserType() == 2) {
            UserBean config = CacheStore.getInstance().getUserConfig("");
            if (config == null) {
                config = new UserBean();
            }

            List<String> historyList = new ArrayList<>();
            UserHistoryModel playHistory = CacheStore.getInstance().getPlayHistory();
            if (playHistory != null) {
                for (AlbumModel historyEt : playHistory.getHistoryList()) {
                    if (historyEt.getmCurrPlaySource() != null) {
                        if (historyEt.getmCurrPlaySource().getPlayType() == 3 || historyEt.getmCurrPlaySource().getPlayType() == 5) {
                            historyList.add(historyEt.getAlbumId());
                        }
                    }
                    if (historyList.size() >= 3) break;
                }
            }

            App.getWeakInstance().historyList = historyList;

            config.setGrayList(historyList);
            CacheStore.getInstance().saveUserConfig(config);
        }
    }

    /**
     * Builds the player once for the fragment. It loads the config and corner-ad times, loads the
     * native ijk libraries, creates the view and controller, adds the cast and ad overlays, wires
     * the listeners, and then starts the first load. The overlays need the controller, and the
     * listeners are set before loadSource so they see its state changes.
     */
    private void initPlayer() {
        firstLoad = true;
        appConfig = CacheStore.getInstance().getAppConfig("");
        parseViewTimes();

        PlayerFactory playerFactory = new PlayerFactory<CustomVideoPlayer>() {
            public CustomVideoPlayer createPlayer(Context context) {
                return new CustomVideoPlayer(context);
            }
        };

        try {
            // Library load errors are printed and swallowed at both levels, so a failed load does
            // not stop the view from being built.
            IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                @Override
                public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                    try {
                        System.loadLibrary(libName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e){
            e.printStackTrace();
        }

        videoView = new AVideoView(AppContext.get());
        videoView.release();
        videoView.setPlayerFactory(playerFactory);
        videoView.setRenderViewFactory(TextureRenderViewFactory.create());

        playerContainer.addView(videoView, 0);

        controller = new AVideoNormalController(videoView,videoActivity);

        castScreenView = new VideoCastScreenView(getActivity());
        // The cast overlay stays visible only when this album is already being cast.
        if (!Objects.equals(castingAlbumId, album.getAlbumId())) {
            castScreenView.hide();
        }

        controller.addControlComponent(castScreenView);
        // Applies any saved resume position before the first load.
        restorePosition();

        // Ad switches for the default, pause, play-conner and pre-reward positions. Each block
        // below runs only when its value is 1.
        Integer adState = App.getWeakInstance().getSetting("");
        Integer pauseAdState = App.getWeakInstance().getSetting("pause");
        Integer connerAdState = App.getWeakInstance().getSetting("play-conner");
        Integer rewardAdState = App.getWeakInstance().getSetting("pre-reward");
        if (appConfig.getAdSwitch() == 1 && NetworkUtils.isConnected()) {
            if (album.getmCurrPlayEpisodes() != null) {
                String cacheFilePath = album.getmCurrPlayEpisodes().getCacheFilePath();
                // A locally cached episode skips the reward ad.
                if (cacheFilePath != null && !cacheFilePath.isEmpty()) {
                    rewardAdState = 0;
                }
            }

            rewardAdView = new VideoRewardAdView(videoActivity);
            controller.addControlComponent(rewardAdView);
            rewardAdView.setVideoNormalController(controller);
            rewardAdView.setAdListener(new VideoRewardAdView.AdListener() {
                @Override public void onAdClick() {
                    showLoading();
                }

                @Override
                public void onAdDone() {
                    dismissLoading();
                    autoPlay = true;
                    clearFirstLoad();
                    resumePlayback();
                }

                @Override
                public void onAdFallback() {
                    dismissLoading();
                    ToastUtils.showShort("");
                }
                @Override
                public void onFinish() { autoPlay = true; videoActivity.goBack(); }
            });

            if (rewardAdState == 1){
                // applyAdConfig returns 0, so when the reward ad is on, the normal ad below is not
                // shown.
                adState = applyAdConfig();
            } else {
                if (rewardAdView != null) {
                    rewardAdView.setVisibility(View.GONE);
                }
            }

            if (adState == 1) {
                // With the normal ad on, autoPlay stays false until the ad is skipped, fails or
                // finishes.
                autoPlay = false;
                adView = new VideoAdView(videoActivity);
                adView.setAdListener(new VideoAdView.AdEventListener() {
                    @Override
                    public void onAdSkipped() {
                        autoPlay = true;
                        clearFirstLoad();
                        resumePlayback();
                    }

                    @Override
                    public void onAdFailed() {
                        autoPlay = true;
                        clearFirstLoad();
                        resumePlayback();
                    }
                    @Override
                    public void onAdClick() {
                    }
                    @Override
                    public void onFinish() {
                        autoPlay = true;
                        videoActivity.goBack();
                    }
                });

                controller.addControlComponent(adView);
                adView.setVideoNormalController(controller);

                // No ad is shown while this episode is being cast.
                if (!isCastingCurrent()) {
                    if (adState == 1) {
                        adView.showAd();
                    }
                }
            } else if (pauseAdState == 1) {
                // With the pause ad on and no normal ad, the first load counts as done right away.
                clearFirstLoad();
            }

            if (pauseAdState == 1) {
                adPauseView = new VideoAdPauseView(videoActivity);
                adPauseView.setAdListener(new VideoAdPauseView.AdEventListener() {
                    @Override
                    public void onAdShow() {
                        autoPlay = true;
                    }

                    @Override
                    public void onAdSkip() {
                        autoPlay = true;
                    }
                    @Override
                    public void onAdClick() {
                    }


                    @Override
                    public void onFinish() { autoPlay = true; videoActivity.goBack(); }
                });
                adPauseView.setVisibility(View.GONE);
                controller.addControlComponent(adPauseView);
                adPauseView.setVideoNormalController(controller);
            }

            if (connerAdState == 1) {
                adDialogView = new VideoAdDialogView(videoActivity);
                adDialogView.setAdListener(new VideoAdDialogView.AdListener() {
                    @Override public void onAdReady() { autoPlay = true; }
                    @Override public void onAdError() { autoPlay = true; }
                    @Override public void onAdClick() { }

                    @Override public void onFinish() { autoPlay = true; videoActivity.goBack(); }
                });
                controller.addControlComponent(adDialogView);
                adDialogView.setVideoNormalController(controller);
                // Gives the pause ad a reference to the corner ad view.
                if (adPauseView != null) {
                    adPauseView.setDialogView(adDialogView);
                }

            }
        }

        boolean hideCast = false;
        // The cast button is hidden for WEB2 sources.
        if (playerType == EnumPlayerType.WEB2.getValue()) {
            hideCast = true;
        }
        controller.setSeekListener(new AVideoControlView.OnControlChangeListener(){
            @Override
            public void onSeek(int position) {
                reportSimpleEvent("15", "");
            }
        }, hideCast);
        videoView.setVideoController(controller);


        MediaUtils.getVideoViewManager().add(videoView, "seamless");
        controller.setTitleText(album.getName());
        controller.setIconSource(R.drawable.icon_play_fx_watermark);
        controller.setEnableOrientation(true);
        controller.setEnableInNormal(true);
        playStateListener = new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int i) {
                LogUtil.logError("TAG","playState"+i);
                if (retryDisposable != null) {
                    retryDisposable.dispose();
                }

                if (i == 5) {
                    // playback completed
                    album.setmPlayFinished(true);
                    // When an episode finishes, the album is marked finished before the next
                    // episode starts.
                    playNext();
                } else if (i == 0) {
                    // idle
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else if (i == 2) {
                    // prepared
                    if (controller != null) {
                        // Reapplies the speed currently shown on the button to the new media.
                        controller.setSpeedSelect(controller.getBtnSpeedText());
                    }
                    if (obrilorHelper != null) {
                        obrilorHelper.notifyMediaPrepared();
                        hasPlayed = true;
                    }


                    // Step 1 marks prepared, and the watch timer restarts from zero for each
                    // prepared media.
                    reportSimpleEvent("1", "");
                    tickCount = 0;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }
                } else if (i == -1) {
                    // error: WEB sources fall back to the next source of the pending album
                    if (playerType == EnumPlayerType.WEB.getValue()) {
                        // retryCount also serves as the index of the next source: the first error
                        // tries source 1, the second tries source 2, until the pending album runs
                        // out. That source must have the same episode index, or the error is
                        // reported instead.
                        retryCount++;
                        if (pendingAlbum != null && retryCount < pendingAlbum.getSourceList().size()) {
                            PlaySourceModel nextSource = (PlaySourceModel) pendingAlbum.getSourceList().get(retryCount);
                            if (episodeIndex < nextSource.getEpisodes().size()) {
                                album.setmCurrPlayEpisodes(nextSource.getEpisodes().get(episodeIndex));
                                nextSource.setSourceType(2);
                                album.setmCurrPlaySource(nextSource);
                                LogUtil.logError("TAG","播放错误，播放下一个源：");
                                // Reloads with the retry flag, which only adds retry=1 to WEB2
                                // URLs.
                                loadSourceInternal(false, true);
                            } else {
                                reportPlayEvent("5", "", "-1");
                            }
                        } else {
                            reportPlayEvent("5", "", "-1");
                        }
                    } else if (playerType == EnumPlayerType.WEB2.getValue()) {
                        reportPlayEvent("5", "", "-1");
                    } else {
                        // Other source types report the last resolve error code instead of -1.
                        reportPlayEvent("5", "", String.valueOf(lastErrorCode));
                    }
                } else if (i == 6 || i == 1) {
                    // buffering or preparing: retry if still stuck after 10 seconds
                    retryDisposable = Observable.timer(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // Runs only if no other state change arrived within 10 s. Both
                                    // branches save the current position first, so the retry
                                    // resumes from there.
                                    if (videoView != null) {
                                        if (proxyReady) {
                                            resumePosition = videoView.getCurrentPosition();
                                            if (App.getWeakInstance().showRetryToast) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showShort("");
                                                    }
                                                });
                                            }
                                            loadSourceInternal(false, true);
                                            proxyReady = false;
                                        } else {
                                            resumePosition = videoView.getCurrentPosition();
                                            // First stall: releases the view, applies the resume
                                            // position again, and puts the view into its error
                                            // state. Setting proxyReady makes the next WEB2 load
                                            // skip TitanProxy.
                                            videoView.release();
                                            restorePosition();
                                            videoView.onError();
                                            proxyReady = true;
                                        }
                                    }
                                }
                            });
                } else if (i == 4) {
                    // paused
                    reportSimpleEvent("2", "");
                } else if (i == 3) {
                    // playing again after a pause
                    if (m_playState == 4) {
                        reportSimpleEvent("3", "");
                    }
                }

                // Recorded last, so the branches above still see the previous state.
                m_playState = i;
            }
        };
        videoView.setOnStateChangeListener(playStateListener);
        playerStateListener = new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int i) {
                // Screen-mode changes are ignored until the activity has an album.
                if (videoActivity.album == null) return;
                if (i == 11) {
                    // full screen
                    EnumAlbumShowType showType = EnumAlbumShowType.getByValue(Integer.parseInt(videoActivity.album.getShowType()));
                    // Movies and variety shows keep the plain title; other show types add the
                    // 1-based episode number, so index 0 shows episode 1.
                    switch (showType) {
                        case MOVIE:
                        case VARIETY:
                            controller.setTitleText(album.getName());
                            break;
                        default:
                            controller.setTitleText(album.getName() + " " + getString(R.string.current_episode, String.valueOf(episodeIndex+1)));
                            break;
                    }
                } else if (i == 10) {
                    // normal screen
                    dismissDialogs();
                    controller.setTitleText(album.getName());
                    // The info fragment's ad timer restarts only on an actual change to normal
                    // mode (not a repeated 10), with no ad blocking, a pause ad present and a
                    // source other than MG.
                    if (autoPlay) {
                        if (adPauseView != null && videoView != null && playerType != EnumPlayerType.MG.getValue()) {
                            if (videoActivity.infoFragment != null) {
                                if (lastPlayerState != i) {
                                    videoActivity.infoFragment.restartAdTimer();
                                }
                            }
                        }
                    }
                }

                lastPlayerState = i;
            }

            @Override
            public void onPlayStateChanged(int i) {
            }
        };
        videoView.addOnStateChangeListener(playerStateListener);
        // fromStart reports step 0 and records the start time.
        loadSource(true);
    }

    /**
     * Turns the play-conner ad's comma-separated minutes into ms slots, none shown yet. Example:
     * "5,20" gives 300000 and 1200000. Each entry must parse as an int. playEpisode calls it
     * again, so the flags reset for every episode. If the position is missing, viewTimes keeps its
     * previous value.
     */
    private void parseViewTimes() {
        for (AdPositionBean.ListBean listBean : appConfig.getAdBoot()) {
            if ("play-conner".equals(listBean.getPosition())) {
                String[] s = listBean.getViewTime().split(",");
                viewTimes = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    int time = Integer.parseInt(s[i]);
                    viewTimes.add(new ViewTimeBean(time * 60 * 1000, false));
                }
            }
        }
    }

    /**
     * True when both the static cast key and the album id match this fragment's current source and
     * episode.
     */
    private boolean isCastingCurrent() {
        return (castingEpisodeKey == sourceIndex * 10000 + episodeIndex) &&
                Objects.equals(castingAlbumId, album.getAlbumId());
    }

    /**
     * Delayed start after a web load. WEB and OBRILOR always start; WEB2 starts only when its
     * episode is not being cast, which leaves the cast overlay in charge.
     */
    private void startIfNeeded() {
        if (playerType == EnumPlayerType.WEB.getValue() || playerType == EnumPlayerType.OBRILOR.getValue()) {
            videoView.start();
        } else if (playerType == EnumPlayerType.WEB2.getValue() && !isCastingCurrent()) {
            videoView.start();
        }
    }

    /**
     * The album goes into the arguments bundle, and initData reads it back under the same key.
     */
    public static VideoPlayerFragment newInstance(AlbumModel albumModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ALBUM_MODEL", albumModel);
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;
    }

    /**
     * Both load entry points lock on the fragment.
     */
    private synchronized void loadSource(boolean fromStart) {
        loadSourceInternal(fromStart, false);
    }

    /**
     * Starts the current episode according to the player type; other types, such as M1905 or MG,
     * do nothing here. fromStart adds the step-0 report, and useBackupSource only changes WEB2
     * URLs.
     */
    private synchronized void loadSourceInternal(boolean fromStart, boolean useBackupSource) {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR) {
            if (fromStart) {
                startTime = System.currentTimeMillis();
                videoActivity.lastEventTime = startTime;
                reportSimpleEvent("0", "");
            }

            // A cached URL for this episode plays directly, without the controller.
            if (fsCacheList.get(episodeIndex) != null) {
                videoView.release();
                videoView.setUrl(fsCacheList.get(episodeIndex));
                LogUtil.logError(tag,"videoView.start222");
                if (autoPlay) {
                    videoView.start();
                }
            } else {
                // Any previous controller is destroyed first, so a new one with new callbacks
                // handles this request.
                releaseObrilorHelper();
                if (album.getmCurrPlaySource().getMediaType() != null) {

                    // Media type "1", or no media type, uses the normal resolve; any other value
                    // uses the instant path.
                    if ("1".equals(album.getmCurrPlaySource().getMediaType())) {
                        startObrilorPlay();
                    } else {
                        startInstantPlay(album.getmCurrPlayEpisodes());
                    }
                } else {
                    startObrilorPlay();
                }
            }
        } else if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB || EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB2) {

            if (fromStart) {
                startTime = System.currentTimeMillis();
                videoActivity.lastEventTime = startTime;
                reportSimpleEvent("0", "");
            }

            String playUrl = "";
            // Nothing loads when no episode is selected, but the controller listeners are still
            // rebound.
            if (album.getmCurrPlayEpisodes() != null) {
                // The view is released before restorePosition, so the skip position applies to the
                // new URL.
                videoView.release();
                restorePosition();
                if (album.getmCurrPlayEpisodes() == null) {
                    playUrl = "http://123";
                } else if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB2) {
                    playUrl = album.getmCurrPlayEpisodes().getCacheFilePath();

                    // A cached file path is used only when the file exists. Otherwise, or when
                    // there is no path, the signed play link is built.
                    if (playUrl != null) {
                        File file = new File(playUrl);
                        if (!file.exists()) {
                            if (appConfig.getTitanSwitch() == 1) {
                                playUrl = buildRealUrl(album.getmCurrPlayEpisodes().getPlayLink(), useBackupSource);
                            } else {
                                playUrl = buildRealUrl(album.getmCurrPlayEpisodes().getPlayLink(), useBackupSource);
                                // Only when the titan switch is not 1 and no stall has set
                                // proxyReady is the signed URL wrapped by TitanProxy with boot
                                // scheduling options.
                                if (!proxyReady) {
                                    playUrl = TitanProxy.buildProxyUrl(playUrl, "{\"SCHED_BOOT_LEN\":400000,\"SCHED_BOOT_TIMEOUT\":2500}");
                                }
                            }
                        }
                    } else {
                        if (appConfig.getTitanSwitch() == 1) {
                            playUrl = buildRealUrl(album.getmCurrPlayEpisodes().getPlayLink(), useBackupSource);
                        } else {
                            playUrl = buildRealUrl(album.getmCurrPlayEpisodes().getPlayLink(), useBackupSource);
                            if (!proxyReady) {
                                playUrl = TitanProxy.buildProxyUrl(playUrl, "{\"SCHED_BOOT_LEN\":400000,\"SCHED_BOOT_TIMEOUT\":2500}");
                            }
                        }
                    }
                } else {
                    // WEB sources play the episode link unchanged.
                    playUrl = album.getmCurrPlayEpisodes().getPlayLink();
                }

                LogUtil.logError(tag, "videoView.setUrl:" + playUrl);

                videoView.setUrl(playUrl);

                if (autoPlay) {
                    // Start is posted 500 ms later through startIfNeeded, which checks the casting
                    // state again at that time.
                    videoView.postDelayed(() -> startIfNeeded(), 500L);
                }

                EventTracker.trackPlayVv(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getmCurrPlaySource().getPlayType()), "", referrer, album.isInstant() ? "" : "", EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())), album.getTagsName());
            }

            bindControllerListeners();

        }
    }

    /**
     * Saves progress, then advances. While the activity is switching, the info fragment chooses
     * the next episode. Otherwise it plays the next index in this source if one exists; index 4 of
     * 5 episodes falls through to the recommended item. M1905 sources never advance.
     */
    private void playNext() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.M1905) {
            return;
        }
        saveWatchRecord();

        if (videoActivity.isSwitching) {
            videoActivity.infoFragment.playNextEpisode();
        } else {
            if (album.getmCurrPlaySource().getEpisodes() != null) {
                if (album.getmCurrPlaySource().getEpisodes().size() > episodeIndex + 1) {
                    videoActivity.infoFragment.selectEpisode(episodeIndex + 1);
                    playEpisode(episodeIndex + 1);
                } else {
                    videoActivity.infoFragment.playRecommended();
                }
            } else {
                videoActivity.infoFragment.playRecommended();
            }
        }
    }

    private void clearFirstLoad() {
        if (firstLoad) {
            if (playerType == EnumPlayerType.WEB.getValue() || playerType == EnumPlayerType.WEB2.getValue() || playerType == EnumPlayerType.OBRILOR.getValue()) {
                firstLoad = false;
            }
        }
    }

    /**
     * A report with no error code.
     */
    private void reportSimpleEvent(String playStep, String playStepValue) {
        reportPlayEvent(playStep, playStepValue, "");
    }

    /**
     * Builds one player-cycle report from the current album and episode. The source-type field is
     * "10" for media type "2", "4" for instant albums, and otherwise the episode type (1 when
     * there is no episode). Duration is formatted only when the view reports one.
     */
    private void reportPlayEvent(String playStep, String playStepValue, String playErrorCode) {
        int playSourceType = album.getmCurrPlayEpisodes() != null ? album.getmCurrPlayEpisodes().getType() : 1;
        boolean isIpfx = "2".equals(album.getmCurrPlaySource().getMediaType());
        String episodeName = album.getmCurrPlayEpisodes() != null ? album.getmCurrPlayEpisodes().getName() : "";
        String episodeDuration = "";
        if (videoView != null && videoView.getDuration() != 0) {
            episodeDuration = PlayerUtils.stringForTime((int) videoView.getDuration());
        }

        String episodeSource = album.getmCurrPlayEpisodes() != null ? album.getmCurrPlayEpisodes().getPlayLink() : "";

        DmpReporter.reportPlayerCycle(playStep, referrer, "", album.getAlbumId(), album.getName(), EnumVideoChineseType.getWordsByValue(album.getmCurrPlaySource().getPlayType()), (isIpfx ? "10" : (album.isInstant() ? "4" : (playSourceType + ""))), album.getTagsName(), playStepValue,
                startTime, lastPlayerState == 11,
                EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())), playErrorCode, episodeName, episodeDuration, episodeSource);
    }

    /**
     * Uploads one record built from the album. The request is bound to the DESTROY lifecycle event
     * through lifecycleSubject, and success is only logged.
     */
    private void uploadPlayRecord(AlbumModel albumModel) {
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        ApiService apiService = httpUtils.createByGson(ApiService.class);
        List<PlayRecordBean> playRecordList = new ArrayList<>();
        PlayRecordBean recordBean = PlayRecordBean.form(albumModel);
        playRecordList.add(recordBean);
        httpUtils.toSubscribe(apiService.uploadPlayRecords(playRecordList), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<AlbumModel>>() {

            @Override
            public void onSuccess(ResponseBean<AlbumModel> r) {
                if (r.isSuccessful()) {
                    LogUtil.logInfo(tag, "历史记录添加成功");
                }
            }
        });
    }

    /**
     * Saves position and duration before release for saveWatchRecord. Episodes longer than 60
     * seconds restart the normal ad, and with ads on they turn autoPlay off so the resolved URL
     * waits. A new controller then resolves the episode.
     */
    public void switchInstantEpisode(PlayEpisodesModel episode) {
        if (videoView != null) {
            pausePosition = videoView.getCurrentPosition();
            totalDuration = videoView.getDuration();
            videoView.release();
        }

        // durationSecond must be an integer string: "45" skips this block, "1200" enters it.
        if (MediaUtils.isInt(episode.getDurationSecond()) && Integer.parseInt(episode.getDurationSecond()) > 60) {
            Integer adState = App.getWeakInstance().getSetting("");
            if (appConfig.getAdSwitch() == 1) {
                if (adState == 1 && NetworkUtils.isConnected()) {
                    autoPlay = false;
                }
            }
            if (adView != null) {
                adView.stop();
                adView.showAd();
            }
        }

        releaseObrilorHelper();
        startInstantPlay(episode);
    }

    /**
     * Marks the episode in the info fragment and selects it from the current source, clamping an
     * index past the end to the last episode (index 9 of 5 episodes picks index 4). Nothing is
     * selected when the current episode has no episode value. The parameter shadows the field,
     * which keeps its value, and no load starts here.
     */
    public void selectEpisode(int episodeIndex) {
        retryCount = 0;
        videoActivity.infoFragment.selectEpisode(episodeIndex);
        if (album.getmCurrPlayEpisodes().getEpisode() != null) {
            if (album.getmCurrPlaySource().getEpisodes().size() > 0) {
                List<PlayEpisodesModel> episodeModels = album.getmCurrPlaySource().getEpisodes();
                if (episodeIndex >= episodeModels.size()) {
                    album.setmCurrPlayEpisodes(episodeModels.get(episodeModels.size() - 1));
                } else {
                    album.setmCurrPlayEpisodes(episodeModels.get(episodeIndex));
                }
            }
        }
    }

    /**
     * Moves to another source at the same episode. It updates the player type and cast button,
     * keeps the current position for the next load, shows or hides the cast overlay, and makes the
     * ad decision again. It then pauses the view and selects the episode without calling
     * loadSource.
     */
    public void selectSource(int sourceIndex) {
        album.setmCurrentProcess(0);
        retryCount = 0;
        this.sourceIndex = sourceIndex;
        album.setmCurrPlaySource((PlaySourceModel) album.getSourceList().get(sourceIndex));
        playerType = album.getmCurrPlaySource().getPlayType();
        // Captured before the pause, so restorePosition can continue from here.
        resumePosition = videoView.getCurrentPosition();
        videoActivity.infoFragment.setPlaySourceIndex(this.sourceIndex);

        Integer adState = App.getWeakInstance().getSetting("");
        Integer rewardAdState = App.getWeakInstance().getSetting("pre-reward");
        autoPlay = true;

        controller.setHideCast(playerType == EnumPlayerType.WEB2.getValue());
        if (castScreenView != null) {
            if (isCastingCurrent()) {
                castScreenView.showAndConnect();
            } else {
                castScreenView.hide();
            }
        }

        if (appConfig.getAdSwitch() == 1 && NetworkUtils.isConnected()) {
            if (album.getmCurrPlayEpisodes() != null) {
                String cacheFilePath = album.getmCurrPlayEpisodes().getCacheFilePath();
                if (cacheFilePath != null && !cacheFilePath.isEmpty()) {
                    rewardAdState = 0;
                }
            }

            if (rewardAdState == 1) {
                adState = applyAdConfig();
            } else {
                if (rewardAdView != null) {
                    rewardAdView.setVisibility(View.GONE);
                }
            }


            if (adState == 1) {
                autoPlay = false;

                // These ad callbacks only turn autoPlay back on and do not resume playback, unlike
                // the ones made in initPlayer or playEpisode. They are attached only when the view
                // is created here.
                if (adView == null) {
                    adView = new VideoAdView(videoActivity);
                    adView.setAdListener(new VideoAdView.AdEventListener() {
                        @Override
                        public void onAdSkipped() {
                            autoPlay = true;
                        }

                        @Override
                        public void onAdFailed() {
                            autoPlay = true;
                        }

                        @Override
                        public void onFinish() {
                            autoPlay = true;
                        }

                        @Override
                        public void onAdClick() {
                        }
                    });

                    controller.addControlComponent(adView);
                    adView.setVideoNormalController(controller);
                }
            }
        }

        // Resets any running ad before deciding whether to show it again.
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stop();

            if (!isCastingCurrent()) {
                if (adState == 1) {
                    adView.showAd();
                }
            }
        }

        if (videoView != null) {
            videoView.pause();
        }

        selectEpisode(episodeIndex);
    }
    /**
     * Full episode switch. It resets retry, stall and timer state, releases the view, picks the
     * episode (clamped to the last one), updates the cast overlay, decides on ads, and loads from
     * the start. resumePlayback runs here only when no ad blocks; otherwise an ad callback resumes
     * later.
     */
    public void playEpisode(int episodeIndex) {

        reportSimpleEvent("19", "");
        playStart = false;
        proxyReady = false;
        retryCount = 0;
        tickCount = 0;
        resumePosition = 0;

        videoView.skipPositionWhenPlay(0);
        if (videoView != null) {
            videoView.release();
        }

        if (adDialogView != null) {
            adDialogView.setVisibility(View.GONE);
        }

        parseViewTimes();
        this.episodeIndex = episodeIndex;
        videoActivity.episodeIndex = episodeIndex;
        watchStarted = false;

        if (autoPlay) {
            if (album.getmCurrPlayEpisodes() != null) {
                // The album still holds the previous episode at this point, so that episode's id
                // is the one stamped.
                SPUtils.getInstance(tag).put(album.getmCurrPlayEpisodes().getGlobalVid(), System.currentTimeMillis());
            }
        }

        if (album.getmCurrPlaySource().getEpisodes() != null) {
            List<PlayEpisodesModel> episodeModels = album.getmCurrPlaySource().getEpisodes();
            if (episodeIndex >= episodeModels.size()) {
                album.setmCurrPlayEpisodes(episodeModels.get(episodeModels.size() - 1));
            } else {
                album.setmCurrPlayEpisodes(episodeModels.get(episodeIndex));
            }
            // The activity keeps a reference to the same episode.
            videoActivity.currentEpisode = album.getmCurrPlayEpisodes();
        }

        album.setmCurrentProcess(0);

        if (castScreenView != null) {
            if (isCastingCurrent()) {
                castScreenView.showAndConnect();
            } else {
                castScreenView.hide();
            }
        }

        Integer adState = App.getWeakInstance().getSetting("");
        Integer rewardAdState = App.getWeakInstance().getSetting("pre-reward");
        LogUtil.logError(tag, "adState:" + adState);

        // Reset to true here; the ad block below can turn it off again.
        autoPlay = true;
        if (appConfig.getAdSwitch() == 1 && NetworkUtils.isConnected()) {
            if (album.getmCurrPlayEpisodes() != null) {
                String cacheFilePath = album.getmCurrPlayEpisodes().getCacheFilePath();
                if (cacheFilePath != null && !cacheFilePath.isEmpty()) {
                    rewardAdState = 0;
                }
            }

            if (rewardAdState == 1) {
                adState = applyAdConfig();
            } else {
                if (rewardAdView != null) {
                    rewardAdView.setVisibility(View.GONE);
                }
            }

            if (adState == 1) {
                autoPlay = false;
                if (adView == null) {
                    adView = new VideoAdView(videoActivity);
                    adView.setAdListener(new VideoAdView.AdEventListener() {

                        @Override
                        public void onAdSkipped() {
                            autoPlay = true;
                            resumePlayback();
                        }

                        @Override
                        public void onAdFailed() {
                            autoPlay = true;
                            resumePlayback();
                        }

                        @Override
                        public void onFinish() {
                            autoPlay = true;
                            videoActivity.goBack();
                        }

                        @Override
                        public void onAdClick() {
                        }
                    });
                    controller.addControlComponent(adView);
                    adView.setVideoNormalController(controller);
                }
            }

            // When the reward ad is on, applyAdConfig may already have resumed through
            // isRecentlyPlayed; otherwise the reward ad's onAdDone resumes playback.
            if (adState != 1 && rewardAdState != 1) {
                resumePlayback();
            }

        } else {
            resumePlayback();
        }



        // M1905 stops here, with no ad and no load.
        if (playerType == EnumPlayerType.M1905.getValue()) {
            if (adView != null) {
                adView.stop();
            }
            return;
        }

        if (playerType == EnumPlayerType.OBRILOR.getValue()) {
            if (obrilorHelper != null && obrilorHelper.getPlayer() != null) {
                // Pauses the old OBRILOR player before loadSource releases it.
                obrilorHelper.getPlayer().onActivityPause();
            }
        }

        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stop();

            if (!isCastingCurrent()) {
                if (adState == 1) {
                    adView.showAd();
                }
            }
        }
        videoActivity.infoFragment.selectEpisode(this.episodeIndex);
        // loadSource runs even when autoPlay is false; the cached, resolved and web paths then set
        // the URL and wait for an ad callback to start.
        loadSource(true);
    }

    public void setSpeedLabel(String speedText) {
        if (controller != null) {
            controller.setSpeedSelect(speedText);
        }
    }

    private void showSourceDialog() {
        // The quality dialog opens only when there are definitions.
        if (definitionList.size() > 0) {
            sourceDialog = new DefinitionDialog(videoActivity, m1905SelectedIndex, definitionList);
            sourceDialog.show();
        }
    }

    private void showEpisodeDialog() {
        // Opens only when the current source has an episode list.
        if (album.getmCurrPlaySource().getEpisodes() != null) {
            episodesDialog = new EpisodeDialog(videoActivity, episodeIndex, album.getmCurrPlaySource().getEpisodes(), album.getShowType());
            episodesDialog.show();
        }
    }

    /**
     * Used when the reward ad is on. It stops autoPlay, hides the normal ad, and shows the reward
     * ad unless the episode is being cast or was played recently. isRecentlyPlayed may resume
     * playback and set autoPlay back to true. It returns 0 on every path, so callers never show
     * the normal ad as well.
     */
    @NonNull
    private Integer applyAdConfig() {
        autoPlay = false;
        Integer adState = 0;
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (rewardAdView != null) {
            if (!isCastingCurrent() && !isRecentlyPlayed()) {
                rewardAdView.setVisibility(View.VISIBLE);
                rewardAdView.bringToFront();
            }else{
                rewardAdView.setVisibility(View.GONE);
            }
        }
        return adState;
    }

    private void showSpeedDialog(int speed) {
        speedDialog = new TextListDialog(videoActivity, speed);
        speedDialog.show();
    }

    public void dismissDialogs() {
        if (sourceDialog != null) {
            sourceDialog.dismiss();
        }
        if (speedDialog != null) {
            speedDialog.dismiss();
        }
        if (episodesDialog != null) {
            episodesDialog.dismiss();
        }
    }
    /**
     * Returns true when the back press may leave the screen. M1905 and MG return at once without
     * saving. Other types save the watch record; in full screen they only exit full screen and
     * return false.
     */
    public boolean handleBackPress() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.M1905 || EnumPlayerType.getByValue(playerType) == EnumPlayerType.MG) {
            return true;
        } else {
            saveWatchRecord();
            if (controller != null) {
                if (!controller.isFullScreen()) {
                    return true;
                } else {
                    controller.exitFullScreen();
                    return false;
                }
            }
        }
        return true;
    }

    public void reportResumeEvent() {
        reportSimpleEvent("21", "");
    }

    /**
     * While an ad holds the screen, only the normal ad resumes; otherwise only OBRILOR, WEB and
     * WEB2 views resume.
     */
    public void resumeVideoOrAd() {
        if (!autoPlay) {
            if (adView != null) {
                adView.resume();
            }
        } else {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR || EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB || EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB2) {
                videoView.resume();
            }
        }
    }

    /**
     * Sets the fallback album and reloads without the start report.
     */
    public void setPendingAlbum(AlbumModel pendingAlbum) {
        this.pendingAlbum = pendingAlbum;
        loadSource(false);
    }

    /**
     * Requires a pause ad view, a video view and a source other than MG, and does nothing while
     * the splash shows. With no ad blocking, a paused view requests the pause ad unless its album
     * is being cast, and an idle view reloads from the activity's seek position. The info
     * fragment's ad timer restarts in either case.
     */
    public void checkPlaybackState() {
        if (adPauseView != null && videoView != null && playerType != EnumPlayerType.MG.getValue()) {
            if (!App.getWeakInstance().splashShowing) {
                if (autoPlay) {
                    if (videoView.getCurrentPlayState() == 4) {
                        // paused
                        if (!Objects.equals(castingAlbumId, album.getAlbumId())) {
                            adPauseView.setStopRequest(false);
                            adPauseView.checkAndRequestAd();
                        }
                    } else if (videoView.getCurrentPlayState() == 0) {
                        // idle
                        resumePosition = videoActivity.seekPosition;
                        loadSource(false);
                    }
                }

                videoActivity.infoFragment.restartAdTimer();
            }
        }
    }

    public void releaseVideo() {
        videoView.release();
    }

    /**
     * Stamps the episode as played when no ad blocks. Once watching has started, it fills the
     * album with episode index, progress and source type, uploads it, adds it to history and the
     * last-play record, and refreshes the gray list.
     */
    public void saveWatchRecord() {
        if (autoPlay) {
            if (album.getmCurrPlayEpisodes() != null) {
                SPUtils.getInstance(tag).put(album.getmCurrPlayEpisodes().getGlobalVid(), System.currentTimeMillis());
            }
        }
        if (watchStarted && album != null) {
            // Only media type "2" keeps the instant flag; instant albums use the snapshot from
            // switchInstantEpisode.
            if (!"2".equals(album.getmCurrPlaySource().getMediaType())) {
                album.setInstant(false);
            }
            album.setCurIndex(episodeIndex);
            album.setCacheIndex(-1);

            if (album.isInstant()) {
                album.setmCurrentProcess(pausePosition);
                album.setmTotalTime(totalDuration);
            }else{
                // While the activity is switching, progress is not read from the view, and the
                // album keeps its previous values.
                if (!videoActivity.isSwitching) {
                    album.setmCurrentProcess(videoView.getCurrentPosition());
                    album.setmTotalTime(videoView.getDuration());
                }
            }

            album.setSource(playerType + "");
            uploadPlayRecord(album);
            CacheStore.getInstance().addPlayHistory(album);
            CacheStore.getInstance().saveLastPlayRecord(album);

            updateGrayList();
        }
    }

    /**
     * Replaces the album without reloading.
     */
    public void setAlbum(AlbumModel model) {
        this.album = model;
    }

    /**
     * Replaces only the current source; playerType and sourceIndex stay as they are.
     */
    public void setCurrentSource(PlaySourceModel currentSource) {
        album.setmCurrPlaySource(currentSource);
    }

    public void setOrientationEnabled(boolean enable) {
        this.controller.setOrientationEnabled(enable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player_native;
    }


    /**
     * Must run before any other method. It sets the activity, container, album and referrer, then
     * builds the player, which starts the first load. A non-empty video type sends the
     * content-view event, and it must parse as an int.
     */
    @Override
    public void initData() {
        super.initData();
        this.videoActivity = (VideoActivity) this.activity;
        playerContainer = videoActivity.findViewById(R.id.video_player_container);
        this.album = (AlbumModel) getArguments().getSerializable("KEY_ALBUM_MODEL");
        this.referrer = album.getmRefer();
        initPlayer();
        if (!album.getVideoType().isEmpty()) {
            EventTracker.trackPlayCv(videoActivity, album.getAlbumId(), album.getName(), EnumVideoChineseType.getByValue(album.getmCurrPlaySource().getPlayType()), "", referrer, album.isInstant() ? "" : "", EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())));
        }
    }



    /**
     * Clears the callback, then destroys and drops the controller, so the next start builds a new
     * one.
     */
    private void releaseObrilorHelper() {
        if (obrilorHelper != null) {
            obrilorHelper.setListener(null);
            obrilorHelper.onDestroy();
            obrilorHelper = null;
        }
    }

    /**
     * Stops the ads, removes the container views, releases the cast view and controller, and stops
     * the timer. Both state listeners and the controller are detached before the final release of
     * the view.
     */
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.stop();
        }

        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }

        if (adPauseView != null) {
            adPauseView.stopAd();
        }

        if (castScreenView != null) {
            castScreenView.release();
        }

        releaseObrilorHelper();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (videoView != null) {
            videoView.removeOnStateChangeListener(playStateListener);
            videoView.removeOnStateChangeListener(playerStateListener);
            videoView.setVideoController(null);
            videoView.release();
        }


        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableOrientationEvent(FlagHolder event) {
        // Only for WEB, WEB2 and OBRILOR sources, and only once a normal ad view exists, the
        // event's flag turns orientation on or off.
        if (playerType == EnumPlayerType.WEB.getValue() || playerType == EnumPlayerType.WEB2.getValue() || playerType == EnumPlayerType.OBRILOR.getValue()) {
            if (adView != null) {
                if (controller != null) {
                    controller.setEnableOrientation1(event.flag);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment runs the same pause logic, and showing it runs the resume logic.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // With an ad showing, only the ad pauses. Otherwise a view that is still preparing is
        // released rather than paused, any other view pauses and stops the pause ad from
        // requesting, and the watch timer stops.
        if (!this.autoPlay) {
            if (this.adView != null) {
                this.adView.pause();
            }
        } else {
            EnumPlayerType.OBRILOR.getValue();
            if (this.videoView.getCurrentPlayState() == 1) {
                // still preparing
                this.videoView.release();
            } else {
                if (adPauseView != null) {
                    adPauseView.setStopRequest(true);
                }
                if (this.videoView != null) {
                    this.videoView.pause();
                }
            }

            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitCastScreenEvent(TimedToggleHolder event) {
        LogUtil.logError(tag, "onQuitCastScreenEvent");
        // Only for WEB2. An active event ends casting: it clears the cast album and key, hides the
        // overlays, and resumes locally at the event's duration in ms, used as both the skip
        // position and the seek. An inactive event marks the current episode as cast, e.g. source
        // 1, episode 3 gives key 10003.
        if (playerType == EnumPlayerType.WEB2.getValue()) {
            if (event.getActive()) {
                if (castScreenView != null) {
                    castingAlbumId = "";
                    castScreenView.hide();

                    if (rewardAdView != null) {
                        rewardAdView.setVisibility(View.GONE);
                    }

                    autoPlay = true;
                    if (event.getDuration() != 0) {
                        videoView.skipPositionWhenPlay((int) event.getDuration());
                    }
                    videoView.start();
                    LogUtil.logError(tag,"videoView.start()");
                    if (event.getDuration() != 0) {
                        videoView.seekTo((int) event.getDuration());
                    }

                    castingEpisodeKey = -1;
                }
            } else {
                castingAlbumId = album.getAlbumId();
                castingEpisodeKey = sourceIndex * 10000 + episodeIndex;
                if (castScreenView != null) {
                    castScreenView.showAndConnect();
                }
            }
        }
    }

    /**
     * Sticky, so an event posted before registration is still delivered. While an ad blocks, the
     * view is released and the normal ad restarts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRequestAd(TokenStub event) {
        if (adView != null) {
            if (!autoPlay) {
                videoView.release();
                adView.stop();
                adView.showAd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer restarts only if it had counted. tickCount keeps its value, so the 30 and 60
        // marks are reached from where it stopped; since it always grows by 3, a count of 33 still
        // reaches 60.
        if (countDownTimer != null) {
            if (tickCount != 0) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }

        if (castScreenView != null) {
            castScreenView.resumePlayback();
        }

        if (!this.autoPlay && this.adView != null) {
            this.adView.resume();
        }

    }

    /**
     * True when the view does not handle the back press itself.
     */
    public boolean canExitOnBack() {
        return this.videoView != null && !this.videoView.onBackPressed();
    }

    public void setVideoTitle(String title) {
        controller.setVideoTitle(title);
    }

    /**
     * Changes the OBRILOR quality. It keeps the position, releases the view, updates the button,
     * and asks the player to switch using the request's unique id.
     */
    public void changeDefinition2(Object obj) {
        if (obj instanceof Definition && obrilorHelper != null) {
            resumePosition = videoView.getCurrentPosition();
            if (videoView != null) {
                videoView.release();
            }
            controller.setBtnSelectText(((Definition) obj).getDefinitionText());
            obrilorHelper.getPlayer().changeDefinition(obrilorHelper.getReqData().mUniqueID, (Definition) obj);
        }
    }

    /**
     * Applies resumePosition only when it exceeds 10 s, and WEB sources back up 10 s. Example:
     * 95000 ms on WEB starts at 85000, while 8000 ms is ignored and left in place.
     */
    public void restorePosition() {
        if (resumePosition != 0 && resumePosition > 10 * 1000) {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB) {
                resumePosition -= 10 * 1000;
            }
            videoView.skipPositionWhenPlay((int) resumePosition);
            resumePosition = 0;
        }
    }
}
