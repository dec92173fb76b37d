package com.cydarex.qkvideo.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cyvenor.ssp.MgSspSdk;
import com.cyvenor.ssp.play.MediaInfo;
import com.cyvenor.ssp.play.PlayerCore;
import com.cyvenor.ssp.play.playsdk.PlayListener;
import com.cyvenor.ssp.widget.VideoLoadingView;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumSourcePlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.ui.video.drawer.VideoDownloadFragment;
import com.cydarex.qkvideo.ui.video.drawer.VideoInfoDetailFragment;
import com.cydarex.qkvideo.ui.video.drawer.VideoInfoSourceFragment;
import com.cydarex.qkvideo.ui.video.drawer.VideoInsSourceFragment;
import com.cydarex.qkvideo.ui.video.player.VideoPlayerFragment;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.MGStandardVideoController;
import com.cydarex.qkvideo.widget.MGVideoControlView;
import com.cydarex.qkvideo.widget.MGVideoTitleView;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.AppConfig;
import app.api.ApiService;
import app.model.CacheStub;
import playlist.dialog.DefinitionDialog;
import playlist.dialog.EpisodeDialog;
import playlist.dialog.TextListDialog;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.util.SharedPrefsHelper;
import app.analytics.EventTracker;
import store.CacheStore;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;
import lib.video.widget.listener.ControlClickListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videoplayer.util.PlayerUtils;

@BindEventBus
@QAPMInstrumented
public class VideoActivity extends BaseActivity {
    public static final String TAG = "VideoActivity";
    public static final String KEY_ALBUM_MODEL = "KEY_ALBUM_MODEL";
    public static final String PLAY_SCREEN_KEY = "playScreenKey";
    /**
     * Angles in degrees that enableOrientationListener snaps raw sensor readings to;
     * ori_orientation (0) means upright portrait and is the one angle that leaves full screen.
     */
    private final int ori_orientation = 0, ori_landScape = 90, ori_inverse_portrait = 180, ori_inverse_landscape = 270;
    /**
     * Wall-clock time of the latest play start (SDK play state 0, or showing or switching an H5
     * episode); every report from sendEventWithDetails carries it.
     */
    public long lastEventTime;
    /**
     * Built anew by setupPlayerControls each time the SDK player is shown; it carries the title
     * view, control view and optional loading view and is handed to the player with
     * setVideoController.
     */
    public MGStandardVideoController controller;
    /**
     * Size of the SDK player's display view, filled by computeVideoSize just before the view is
     * added to playScreenFullFragment.
     */
    public int videoWidth, videoHeight;
    public OrientationEventListener orientationListener;
    /**
     * The album being played; selectSourceAndEpisode, the players and every report read it, and
     * requestAlbumDetail, loadFromLink, shouldShowLoading and onNewIntent replace it.
     */
    public AlbumModel<?> album;
    /**
     * Album returned by requestWebSource for a WEB source; its episodes are copied into the
     * album's source and the object itself is handed to the player fragment as its pending album.
     */
    public AlbumModel<?> webAlbum;
    /**
     * Source and episode now selected; they are stored on the album with setmCurrPlaySource and
     * setmCurrPlayEpisodes right before a player is shown, so the album and these fields agree
     * while playing.
     */
    public PlaySourceModel currentSource;
    public PlayEpisodesModel currentEpisode;
    /**
     * Created once by showInfoFragment; several methods (onResume for MG, showInsSourceFragment,
     * playNextEpisode, requestWebSource) call it without a null check, so it must exist before
     * playback callbacks arrive.
     */
    public VideoInfoFragment infoFragment;
    /**
     * Resume position taken from play history; the SDK player seeks to it once prepared and the
     * player fragment gets it as resumePosition, and it is reset to 0 when an MG episode or MG
     * source is chosen.
     */
    public long seekPosition;
    /**
     * Indexes into album.getSourceList() and into the episodes of the current source, plus the
     * play type of the current source, which decides which player branch runs in most methods.
     */
    public int sourceIndex = 0, episodeIndex = 0, playerType = 0;
    /**
     * Counts watched time of the SDK player in 3-second ticks over a 63-second window and reports
     * action 13 once at 30 and once at 60 seconds. It is restarted from zero on play state 18 and
     * resumed without a reset after onPause, so counting continues from the stored total.
     */
    public CountDownTimer playTimer = new CountDownTimer(63000L, 3000L) {
        @Override
        public void onTick(long l) {
            // playedSeconds grows by exactly 3 per tick from 0, so it equals 30 on the tenth tick
            // and 60 on the twentieth; after a resume past 60 neither check matches again.
            playedSeconds += 3;
            if (playedSeconds == 30) {
                sendEvent("13", "30");
            }
            if (playedSeconds == 60) {
                sendEvent("13", "60");
            }
            LogUtil.logError(TAG, "millisUntilFinished" + l);
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * 芒果2.0封装的播放器
     */
    private MGVideoControlView controlView;
    /**
     * Set by selectSourceAndEpisode when the play history matches a non-WEB source of the album;
     * while true the default source choice is skipped and requestWebSource leaves the episode
     * index alone.
     */
    private boolean useNativePlayerFlag;
    public boolean isPaused = false;
    /** True while a clip of the album (not an episode of the chosen source) is playing. */
    public boolean isSwitching = false;
    @BindView(R.id.image_back)
    public ImageView imageBack;
    @BindView(R.id.image_retry)
    public ImageView imageRetry;
    @BindView(R.id.page_out)
    public LinearLayout pageOut;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.play_detail_fragment)
    public FrameLayout playDetailViewFragment;
    @BindView(R.id.play_screen_full_fragment)
    public RelativeLayout playScreenFullFragment;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.play_screen_fragment)
    public FrameLayout playScreenViewFragment;
    @BindView(R.id.tv_hint)
    public TextView tvHint;
    @BindView(R.id.tv_retry)
    public TextView tvRetry;
    /**
     * Title bar added to the SDK controller; playEpisode and the screen-state listener change its
     * text, showing the episode number only outside movie and variety albums in full screen.
     */
    private MGVideoTitleView titleView;
    private DefinitionDialog definitionDialog;
    private EpisodeDialog episodeDialog;
    private TextListDialog speedDialog;
    /**
     * Created lazily for MG sources and reused across switches; released in onDestroy and paused
     * when switching to another player type.
     */
    private PlayerCore player;
    /**
     * Last snapped angle the orientation listener acted on; readings equal to it are ignored, so
     * full screen toggles only once per turn. It starts at 0, so an upright first reading does
     * nothing.
     */
    private int orientationAngle;
    //当前清晰度索引位置
    private int definitionIndex = -1;
    private VideoLoadingView loadingView = null;
    /**
     * Screen state reported by the SDK control view, starting at 10; getPlayerState returns it for
     * MG, and sendEventWithDetails passes playerState1 != 10 as a flag on each report.
     */
    private int playerState1 = 10;
    /**
     * Seconds counted by playTimer; reset to 0 on play state 18 and in playEpisode, and used as
     * the "timer was running" test before a restart in onResume and switchSource.
     */
    private int playedSeconds = 0;
    private VideoInfoDetailFragment detailFragment;
    private VideoInfoSourceFragment sourceFragment;
    private VideoInsSourceFragment insSourceFragment;
    private VideoPlayerFragment playerFragment;
    private VideoPlayerWebFragment webPlayerFragment;
    private VideoDownloadFragment downloadFragment;
    /**
     * Speed last chosen in the speed dialog; the touch-up listener restores it after the
     * long-press boost to 3.0.
     */
    private float playSpeed = 1.0F;

    /**
     * Stores the album under the key TAG, which is the key initView and onNewIntent read back, not
     * KEY_ALBUM_MODEL.
     */
    public static void showLaunch(Context context, AlbumModel albumModel) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(TAG, albumModel);
        context.startActivity(intent);
    }

    /**
     * Opens the album of an episode only when its video type and play type are both non-empty; the
     * video type is parsed with Integer.parseInt, so it must be a decimal number or a
     * NumberFormatException is thrown. Otherwise a toast is shown and a warning logged.
     */
    public static void launchFromEpisode(Context context, PlayEpisodesModel playEpisodesModel) {
        if (!playEpisodesModel.getVideo().getVideoType().isEmpty() && !playEpisodesModel.getVideo().getPlayType().isEmpty()) {
            EventTracker.trackPlayVvClick(App.getInstance().getContext(), playEpisodesModel.getVideo().getName(),
                    EnumVideoChineseType.getByValue(Integer.parseInt(playEpisodesModel.getVideo().getVideoType())), "",
                    "", "", playEpisodesModel.getChannel());
            AlbumModel video = playEpisodesModel.getVideo();
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra(TAG, video);
            context.startActivity(intent);
            return;
        }
        ToastUtils.showShort("暂时找不到专辑,请联系管理员");
        LogUtil.logWarning(TAG, "暂时找不到专辑,请联系管理员");
    }

    /**
     * 增加浏览记录到服务端
     *
     * @param albumModel
     */
    private void addPlayRecord(AlbumModel albumModel) {
        // Uploads one play record built from the album; the request is tied to the DESTROY
        // lifecycle event, and a successful response only logs, while failures are left to
        // DefaultApiObserver.
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        ApiService apiService = httpUtils.createByGson(ApiService.class);
        List<PlayRecordBean> playRecordBeans = new ArrayList<>();
        PlayRecordBean playRecordBean = PlayRecordBean.form(albumModel);
        playRecordBeans.add(playRecordBean);
        httpUtils.toSubscribe(apiService
                .uploadPlayRecords(playRecordBeans), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<ResponseBean<AlbumModel>>() {

                    @Override
                    public void onSuccess(ResponseBean<AlbumModel> responseBean) {
                        if (responseBean.isSuccessful()) {
                            LogUtil.logInfo(TAG, "历史记录添加成功");
                        }
                    }
                });
    }

    /**
     * 主要是个性化推荐逻辑
     */
    private AlbumModel filterReferrals(AlbumModel albumModel) {
        // Mutates the album's referral list in place and returns the same album. Referrals with
        // the same album id or a different video type are dropped, and the rest are kept only if
        // their tags share a value with the album's tags and the history does not show them fully
        // watched; finally one survivor is picked at random. Example: album tags "a,b" and
        // referral tags "b;c" share "b", so that referral stays.
        List moduleReferralList = albumModel.getModuleReferralList();

        if (moduleReferralList == null || moduleReferralList.size() == 0) {
            return albumModel;
        }

        Iterator iterator = moduleReferralList.iterator();
        // An album without tags keeps none of its referrals.
        if (albumModel.getTagsName() == null) {
            albumModel.getModuleReferralList().clear();
            return albumModel;
        }
        // Comma is the separator when the string holds any comma, otherwise semicolon; a string
        // with both is split only on commas.
        String albumSeparator = albumModel.getTagsName().contains(",") ? "," : ";";

        // 按专辑、类型和标签交集过滤推荐
        while (iterator.hasNext()) {
            AlbumModel.ModuleReferralListBean curModuleReferralListBean = (AlbumModel.ModuleReferralListBean) iterator.next();
            // Objects.equals tolerates null ids on either side, so two null ids count as the same
            // album and that referral is dropped.
            if (Objects.equals(curModuleReferralListBean.getAlbum_id(), albumModel.getAlbumId())) {
                iterator.remove();
                continue;
            }
            if (!Objects.equals(curModuleReferralListBean.getVideo_type(), albumModel.getVideoType())) {
                iterator.remove();
                continue;
            }

            // The album's tags are known non-null here, so this test only fails when the referral
            // has no tags, and such a referral is kept.
            if (albumModel.getTagsName() != null && curModuleReferralListBean.getTags_name() != null) {

                String separator = curModuleReferralListBean.getTags_name().contains(",") ? "," : ";";
                String[] split = curModuleReferralListBean.getTags_name().split(separator);

                String[] split1 = albumModel.getTagsName().split(albumSeparator);

                Set<String> set1 = new HashSet<>(Arrays.asList(split));
                Set<String> set2 = new HashSet<>(Arrays.asList(split1));
                // 保留交集部分
                set1.retainAll(set2);
                boolean setIsEmpty = set1.isEmpty();

                // The intersection is checked against the play history: a referral seen before
                // stays unless it is finished, and one never seen stays as is.
                if (!setIsEmpty) {
                    AlbumModel albumModelFromCache = CacheStore.getInstance().findPlayHistoryAlbum(curModuleReferralListBean.getAlbum_id());
                    if (albumModelFromCache != null) {
                        String episodes;
                        String currentEpisode;
                        // The history's current-episode entry is preferred; without it the
                        // album-level episode fields are compared instead.
                        if (albumModelFromCache.getmCurrPlayEpisodes() != null) {
                            currentEpisode = albumModelFromCache.getmCurrPlayEpisodes().getEpisode();
                            episodes = albumModelFromCache.getmCurrPlaySource().getEpisodeCount();
                        } else {
                            currentEpisode = albumModelFromCache.getCurrentEpisode();
                            episodes = albumModelFromCache.getEpisodes();
                        }
                        // 已看完的专辑去除
                        if (Objects.equals(currentEpisode, episodes) && albumModelFromCache.getmCurPercent() > 98) {
                            iterator.remove();
                        }
                    }
                    continue;
                }
                iterator.remove();
            }
        }

        // nextInt(size) returns 0 to size-1, so the list is replaced by one random surviving
        // referral; an emptied list is left empty.
        if (albumModel.getModuleReferralList() != null && albumModel.getModuleReferralList().size() != 0) {
            int i = new Random().nextInt(albumModel.getModuleReferralList().size());
            Object albumModel1 = albumModel.getModuleReferralList().get(i);
            List mAlbumModels = new ArrayList<>();
            mAlbumModels.add(albumModel1);
            albumModel.setModuleReferralList(mAlbumModels);
        }
        return albumModel;
    }

    /**
     * 加载专辑信息
     */
    private void requestAlbumDetail() {
        // isLink becomes "1" when the web switch is not 1, the user type is 2 and the album id is
        // among App.linkAlbumIds; the loop does not stop at the first match, but the result is the
        // same.
        AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
        int webSwitch = appConfig.getWebSwitch();
        String isLink = "0";
        if (webSwitch != 1 && appConfig.getUserType() == 2 && App.getInstance().linkAlbumIds != null) {
            for (String id : App.getInstance().linkAlbumIds) {
                if (Objects.equals(id, album.getAlbumId())) {
                    // 强制使用link片源
                    isLink = "1";
                }
            }
        }
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        httpUtils.toSubscribe(httpUtils.createByGson(ApiService.class)
                .getAlbumDetail(album.getAlbumId(), isLink), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,

                new DefaultApiObserver<ResponseBean<AlbumModel>>() {

                    // Disposes any request still held in subscription before keeping this one, so
                    // only the latest album or link request can deliver a result; subscription is
                    // shared with loadFromLink.
                    @Override
                    public void onStart(Disposable disposable) {
                        if (subscription != null && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                        subscription = disposable;
                        addDisposable(subscription);
                    }

                    @Override
                    public void onSuccess(ResponseBean<AlbumModel> responseBean) {
                        MediaUtils.logDebug(TAG, "onResponse:" + responseBean.getMsg());
                        if (responseBean.isSuccessful()) {
                            // Removes the preload placeholder that onRetry added before the
                            // request.
                            playDetailViewFragment.removeAllViews();
                            if (responseBean.getData() == null) {
                                showEmptyPage();
                                return;
                            }
                            final AlbumModel albumModel = filterReferrals(responseBean.getData());
                            albumModel.setmRefer(album.getmRefer());
                            albumModel.setDownloadTaskEntity(album.getDownloadTaskEntity());
                            // A cacheIndex of -1 means the page did not start from a download, so
                            // the server copy replaces the album while keeping the picture size
                            // passed in; a download keeps its local album and only clears the
                            // cached file path of each episode in its current source.
                            if (album.getCacheIndex() == -1) {
                                if (album.getPicW() != null) albumModel.setPicW(album.getPicW());
                                if (album.getPicH() != null) albumModel.setPicH(album.getPicH());
                                album = albumModel;
                            } else {
                                for (PlayEpisodesModel playEpisodesModel : album.getmCurrPlaySource().getEpisodes()) {
                                    playEpisodesModel.setCacheFilePath(null);
                                }
                            }
                            if (album.getVideoType().isEmpty()) {
                                showEmptyPage();
                                return;
                            }
                            // Order matters: selection fills currentSource, currentEpisode and
                            // both indexes, which showPlayerForSource and showInfoFragment then
                            // read.
                            selectSourceAndEpisode("");
                            showPlayerForSource();
                            showInfoFragment();
                        }
                    }
                });
    }

    /**
     * Resolves an album from a deep-link url and tag, replaces the album with it and passes the
     * tag as playId so selectSourceAndEpisode can look up the episode whose play link equals it. A
     * failed request switches the state view to retry, which leads back to onRetry.
     */
    private void loadFromLink(String url, final String albumTag) {
        stateView.showLoading();
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        httpUtils.toSubscribe(httpUtils.createByGson(ApiService.class)
                .getClipShortAlbum(url, albumTag), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<ResponseBean<AlbumModel>>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        if (subscription != null && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                        subscription = disposable;
                        addDisposable(subscription);
                    }

                    @Override
                    public void onSuccess(ResponseBean<AlbumModel> responseBean) {
                        stateView.showContent();
                        MediaUtils.logDebug(TAG, "onResponse:" + responseBean.getMsg());
                        if (responseBean.isSuccessful()) {
                            playDetailViewFragment.removeAllViews();
                            if (responseBean.getData() == null) {
                                showEmptyPage();
                                return;
                            }
                            final AlbumModel albumModel = filterReferrals(responseBean.getData());
                            // A linked album has no referring page, so refer is emptied before it
                            // is reported.
                            albumModel.setmRefer("");
                            album = albumModel;

                            if (album.getVideoType().isEmpty()) {
                                showEmptyPage();
                                return;
                            }
                            selectSourceAndEpisode(albumTag);
                            showPlayerForSource();
                            showInfoFragment();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        stateView.showRetry();
                    }
                });
    }

    /**
     * 计算视频播放时宽高度
     */
    private void computeVideoSize() {
        // Height is the 16:9 share of the screen width using integer division; for example a width
        // of 1080 gives 1080 * 9 / 16 = 607.
        int width = DensityUtils.getScreenWidth(this);
        int height = width * 9 / 16;
        videoHeight = height;
        videoWidth = width;
        System.out.println("" + videoWidth + " mHeight " + videoHeight);
    }

    /**
     * Chooses source and episode in three ways: for a download, the cached source and cacheIndex;
     * otherwise the source matching the play history's saved source type, with its saved episode
     * and position; otherwise the playId link in a play type 4 source or, with no playId, the
     * source at sourceIndex. WEB sources get their episodes later from requestWebSource, and an
     * album without sources shows the empty page.
     */
    private void selectSourceAndEpisode(String playId) {
        if (album == null) return;
        // Both indexes start at 0 before any rule runs, so the first source and first episode are
        // the fallback.
        episodeIndex = sourceIndex = 0;
        AlbumModel albumModel = CacheStore.getInstance().findPlayHistoryAlbum(album.getAlbumId());
        if (album.getPlayType() != null && !album.getPlayType().equals("")) {
            playerType = Integer.parseInt(album.getPlayType());
        }
        // Assumes the download carries its current source and that cacheIndex is a valid index
        // into that source's episodes.
        if (album.getCacheIndex() != -1) {//下载播放
            episodeIndex = album.getCacheIndex();
            currentSource = album.getmCurrPlaySource();
            for (int i = 0; i < album.getSourceList().size(); i++) {
                // sourceIndex is the first source in the list with the same play type as the
                // cached source.
                if (album.getSourceList().get(i).getPlayType() == currentSource.getPlayType()) {
                    sourceIndex = i;
                    break;
                }
            }
            playerType = album.getmCurrPlaySource().getPlayType();
            currentEpisode = currentSource.getEpisodes().get(album.getCacheIndex());
            if (albumModel != null) {
                seekPosition = albumModel.getmCurrentProcess();
            }
            LogUtil.logError(TAG, "videoView.setUrl: albumModel.getCacheIndex() != -1");
        } else {
            useNativePlayerFlag = false;
            if (album.getSourceList() != null && album.getSourceList().size() > 0) {
                List<PlaySourceModel> sourceList = album.getSourceList();
                //获取原生播放器索引
                for (int i = 0; i < album.getSourceList().size(); i++) {
                    // The saved source is the play type written as text by savePlayProgress, so it
                    // parses to an int; the loop does not break, so with several matching sources
                    // the last one wins.
                    if (albumModel != null && Integer.parseInt(albumModel.getSource()) == sourceList.get(i).getPlayType()) {
                        if (sourceList.get(i).getPlayType() == EnumPlayerType.WEB.getValue()) {
                            useNativePlayerFlag = false;
                        } else {
                            useNativePlayerFlag = true;
                        }
                        currentSource = sourceList.get(i);
                        sourceIndex = i;
                        playerType = currentSource.getPlayType();
                        if (currentSource.getEpisodes() != null && currentSource.getEpisodes().size() > 0 && album.getCacheIndex() == -1) {
                            // The saved episode is used only when it is not -1 and lies inside the
                            // source's episode list; otherwise episodeIndex stays 0 and
                            // currentEpisode is left as it was.
                            if (albumModel.getCurIndex() != -1 && albumModel.getCurIndex() < currentSource.getEpisodes().size()) {
                                currentEpisode = currentSource.getEpisodes().get(albumModel.getCurIndex());
                                episodeIndex = albumModel.getCurIndex();
                                seekPosition = albumModel.getmCurrentProcess();
                            }
                        }
                    }
                }
                // Reached when history matched nothing or matched a WEB source; in the WEB case
                // sourceIndex already points at that source and is reused below.
                if (!useNativePlayerFlag && album.getCacheIndex() == -1) {
                    // A playId comes from loadFromLink; its source is taken from play type 4
                    // entries and its episode is the one whose play link equals playId, and if
                    // several sources have that type the last one is kept.
                    if (!playId.isEmpty()) {
                        //获取到正确播放的源
                        for (int i = 0; i < album.getSourceList().size(); i++) {
                            PlaySourceModel mSource = album.getSourceList().get(i);
                            if (mSource.getPlayType() == 4) {
                                currentSource = mSource;
                                sourceIndex = i;
                                playerType = currentSource.getPlayType();
                                if (currentSource.getEpisodes() != null && currentSource.getEpisodes().size() > 0) {
                                    for (int j = 0; j < currentSource.getEpisodes().size(); j++) {
                                        PlayEpisodesModel playEpisodesModel = currentSource.getEpisodes().get(j);
                                        if (playEpisodesModel.getPlayLink().equals(playId)) {
                                            currentEpisode = playEpisodesModel;
                                            episodeIndex = j;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With no playId the source is the one at sourceIndex, which is 0 unless a
                        // WEB source matched the history.
                        currentSource = sourceList.get(sourceIndex);
                        playerType = currentSource.getPlayType();
                        boolean showVariyFlag = true;
                        if (StringUtils.isSpace(currentSource.getEpisodeStatus()) || !currentSource.getEpisodeStatus().equals("1")) {
                            showVariyFlag = false;
                        }
                        // For a variety album whose episode status is not "1", the last episode of
                        // type 1 is chosen; for example types 0, 1, 1, 0 give index 2. The show
                        // type must be a decimal number for parseInt.
                        if (EnumAlbumShowType.getByValue(Integer.parseInt(album.getShowType())) == EnumAlbumShowType.VARIETY && !showVariyFlag) {
                            for (int i = 0; i < currentSource.getEpisodes().size(); i++) {
                                if (currentSource.getEpisodes().get(i).getType() == 1) {
                                    episodeIndex = i;
                                }
                            }
                        }
                        // WEB sources have no episodes yet, so currentEpisode is set
                        // asynchronously by requestWebSource.
                        if (playerType == EnumPlayerType.WEB.getValue()) {
                            requestWebSource();
                        } else {
                            // Picks the episode at episodeIndex; if the index is past the end,
                            // currentEpisode is left unchanged.
                            if (currentSource.getEpisodes() != null && currentSource.getEpisodes().size() > 0) {
                                for (int i = 0; i < currentSource.getEpisodes().size(); i++) {
                                    if (episodeIndex == i) {
                                        currentEpisode = currentSource.getEpisodes().get(i);
                                    }
                                }
                            } else {
                                showEmptyPage();
                            }
                        }
                    }
                }
            } else {
                showEmptyPage();
            }
        }
    }

    /**
     * 展示 播放器界面
     */
    private void showPlayerFragment(FragmentTransaction ft) {
        // Writing the selection to the album first lets the player fragment read source and
        // episode from the album it receives.
        album.setmCurrPlaySource(currentSource);
        album.setmCurrPlayEpisodes(currentEpisode);

        // For WEB2, episodes that also exist in the downloaded album (same play link) get the
        // cached file path and size, so the fragment can play the local file.
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB2) {
            AlbumModel<?> playAlbumCache = CacheStore.getInstance().findDownloaded(album.getAlbumId());
            if (playAlbumCache != null) {
                for (int i = 0; i < playAlbumCache.getCacheEpisodesList().size(); i++) {
                    PlayEpisodesModel playEpisodesCache = playAlbumCache.getCacheEpisodesList().get(i);
                    for (int j = 0; j < album.getmCurrPlaySource().getEpisodes().size(); j++) {
                        PlayEpisodesModel playEpisode = album.getmCurrPlaySource().getEpisodes().get(j);
                        if (playEpisodesCache.getPlayLink().equals(playEpisode.getPlayLink())) {
                            playEpisode.setVideoSize(playEpisodesCache.getVideoSize());
                            playEpisode.setCacheFilePath(playEpisodesCache.getCacheFilePath());
                        }
                    }
                }
            }
        }

        // The fragment is created once with the starting play type, episode index and resume
        // position; later calls only pass the album and show it, so callers such as switchSource
        // set the episode index on it themselves.
        if (playerFragment == null) {
            playerFragment = VideoPlayerFragment.newInstance(album);
            playerFragment.playerType = playerType;
            playerFragment.episodeIndex = episodeIndex;
            playerFragment.resumePosition = seekPosition;
            ft.add(R.id.play_screen_fragment, playerFragment);
        } else {
            playerFragment.setAlbum(album);
            ft.show(playerFragment);
        }
        // Committed synchronously so the fragment is attached before the caller goes on, even
        // after state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * 展示 播放器界面
     */
    private void showSdkPlayer(FragmentTransaction ft) {
        // The play type of the current source picks the player; the MG branch runs the SDK player
        // in this activity, WEB, WEB2 and OBRILOR use the player fragment, M1905 uses the web
        // fragment, and any other type commits nothing.
        switch (EnumPlayerType.getByValue(currentSource.getPlayType())) {
            case MG:
                album.setmCurrPlaySource(currentSource);
                album.setmCurrPlayEpisodes(currentEpisode);
                if (player == null) {
                    player = new PlayerCore();
                }
                player.setRequestPauseAd(true);
                // init must report "0"; on any other result the method returns without setting up
                // controls or committing the transaction, so nothing is shown for this source.
                String initResult = player.init(VideoActivity.this);
                if (!"0".equals(initResult)) {
                    return;
                }
                // Controls are built after init because setupPlayerControls hands the new
                // controller to the player.
                setupPlayerControls();

                // Any earlier display view is removed so repeated calls do not stack views; the
                // new one is centered at screen width and 16:9 height.
                playScreenFullFragment.removeAllViews();
                computeVideoSize();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
                layoutParams.gravity = Gravity.CENTER;
                if (player.getDisplayView() != null) {
                    playScreenFullFragment.addView(player.getDisplayView(), layoutParams);
                }
                player.setAspectRatio(1);

                // When an episode ends, playNextEpisode moves on or, at the last episode, starts a
                // recommendation.
                player.setOnVideoCompleteListener(new PlayListener.OnVideoCompleteListener() {
                    @Override
                    public void onVideoComplete() {
                        playNextEpisode();
                    }
                });
                // Tracks the play attempt as soon as the player is set up, before it is prepared;
                // the view-count event follows in onVideoPrepared.
                EventTracker.trackPlayCv(VideoActivity.this, album.getAlbumId(), album
                                .getName(), EnumVideoChineseType.getByValue(album.getmCurrPlaySource()
                                .getPlayType()),
                        "", album.getmRefer(), "", "");

                player.setOnErrorListener(new PlayListener.OnErrorListener() {
                    @Override
                    public void onError(final String message) {
                        sendEventWithDetails("5", "", message);
                    }
                });
                player.setOnVideoPreparedListener(new PlayListener.OnVideoPreparedListener() {
                    @Override
                    public void onVideoPrepared() {
                        EventTracker.trackPlayVv(VideoActivity.this, album.getAlbumId(), album
                                        .getName(),
                                EnumVideoChineseType.getByValue(album.getmCurrPlaySource().getPlayType()),
                                "", album.getmRefer(), "", EnumAlbumVideoType.getStringByValue(Integer.parseInt(album
                                        .getVideoType())),
                                album.getTagsName());
                        // The resume position is applied only once the video is prepared; a
                        // position of 0 plays from the start.
                        if (seekPosition != 0) {
                            player.seekTo((int) seekPosition);
                        }
                        if (controlView != null) {
                            controlView.setBtnSelectDefinition(player.getCurrentVideoInfo().getCurDefinition());
                        }
                    }
                });
                // 暂停事件
                player.setOnVideoPausedListener(new PlayListener.OnVideoPausedListener() {
                    @Override
                    public void OnVideoPaused() {
                        sendEvent("2", "");
                    }
                });
                // 开始播放
                player.setOnVideoStartPlayingListener(new PlayListener.OnVideoStartPlayingListener() {
                    @Override
                    public void onVideoStartPlaying(boolean b) {
                        sendEvent("3", "");
                    }
                });
                // Every listener is registered before the episode is prepared, so no early
                // callback is missed.
                startPlayer();
                break;
            case WEB:
            case WEB2:
            case OBRILOR:
                showPlayerFragment(ft);
                break;
            case M1905:
                // The web fragment is created with the first episode and the album's picture
                // width; later calls only hand it the new episode and show it.
                if (webPlayerFragment == null) {
                    currentEpisode.setPicW(album.getPicW());
                    webPlayerFragment = VideoPlayerWebFragment.newInstance(currentEpisode);
                    ft.add(R.id.play_screen_fragment, webPlayerFragment);
                } else {
                    webPlayerFragment.setPlayEpisode(currentEpisode);
                    ft.show(webPlayerFragment);
                }
                ft.commitNowAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldShowLoading() {
        boolean show = false;
        //当无网络时，跳到下载源
        if (!NetworkUtils.isConnected()) {
            AlbumModel<?> playAlbumCache = CacheStore.getInstance().findDownloaded(album.getAlbumId());
            if (playAlbumCache != null) {
                playAlbumCache.setCacheIndex(album.getCacheIndex());
                // Not started from downloads, so the index of the first episode in the current
                // source that is also cached is searched, matching by global id when the episode
                // has one and by play link otherwise. Example: episodes e1, e2, e3 with e3 and e2
                // cached give index 1; no match leaves -1.
                if (playAlbumCache.getCacheIndex() == -1) {
                    if (playAlbumCache.getCacheEpisodesList().size() > 0) {
                        if (playAlbumCache.getmCurrPlaySource() != null) {
                            int index = -1;
                            for (int i = 0; i < playAlbumCache.getmCurrPlaySource().getEpisodes().size(); i++) {
                                PlayEpisodesModel episodes = playAlbumCache.getmCurrPlaySource().getEpisodes().get(i);
                                // Stops scanning further episodes as soon as one match has been
                                // found.
                                if (index != -1) break;
                                for (PlayEpisodesModel cacheEpisodes : playAlbumCache.getCacheEpisodesList()) {
                                    //有全局id时按全局id匹配，否则按播放链接匹配
                                    if (episodes.getGlobalVid() != null && episodes.getGlobalVid() != null) {
                                        if (episodes.getGlobalVid().equals(cacheEpisodes.getGlobalVid())) {
                                            index = i;
                                            break;
                                        }
                                    } else {
                                        if (episodes.getPlayLink().equals(cacheEpisodes.getPlayLink())) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                            }
                            playAlbumCache.setCacheIndex(index);
                        }
                    }
                }
                // Runs the same selection and display steps as a successful detail request, but on
                // the cached album.
                album = playAlbumCache;
                album.setmRefer("");
                selectSourceAndEpisode("");
                showPlayerForSource();
                showInfoFragment();
            } else {
                show = true;
            }
        } else {
            show = super.shouldShowLoading();
        }
        return show;
    }

    /**
     * Closes the download drawer and lets the info fragment resume, undoing the pause set by
     * showDownloadFragment; any exception, such as when the drawer was never created, is caught
     * and printed.
     */
    public void hideDownloadFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(downloadFragment);
            ft.commitAllowingStateLoss();
            if (infoFragment != null) {
                infoFragment.setPaused(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no null check, so it is only meant to run after showInsSourceFragment created the
     * drawer.
     */
    public void hideInsSourceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(insSourceFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides the drawer only when it has been added, but lets the info fragment resume in every
     * case.
     */
    public void hideDetailFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (detailFragment != null && detailFragment.isAdded()) {
            ft.hide(detailFragment);
            ft.commitAllowingStateLoss();
        }
        if (infoFragment != null) {
            infoFragment.setPaused(false);
        }
    }

    /**
     * Does nothing when the source drawer was never created.
     */
    public void hideSourceFragment() {
        if (sourceFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(sourceFragment);
            ft.commitAllowingStateLoss();
            if (infoFragment != null) {
                infoFragment.setPaused(false);
            }
        }

    }

    /**
     * Hides the player that the current source type or play type does not use: an H5 source hides
     * the player fragment, MG hides both fragments, WEB, WEB2 and OBRILOR hide the web fragment,
     * and other play types hide nothing. switchSource updates currentSource and playerType before
     * calling this, so the choice follows the new source.
     */
    public void hidePlayerFragments() {
        if (currentSource.getSourceType() == EnumSourcePlayerType.H5.getValue()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (playerFragment != null) ft.hide(playerFragment);
            ft.commitAllowingStateLoss();
        } else if (EnumPlayerType.getByValue(playerType) != EnumPlayerType.OBRILOR && EnumPlayerType.getByValue(playerType) != EnumPlayerType.WEB && EnumPlayerType.getByValue(playerType) != EnumPlayerType.WEB2) {
            if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.MG) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (playerFragment != null) ft.hide(playerFragment);
                if (webPlayerFragment != null) ft.hide(webPlayerFragment);
                ft.commitAllowingStateLoss();
            }
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (webPlayerFragment != null) ft.hide(webPlayerFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Listens to the device angle and puts the player fragment in or out of full screen when the
     * device is turned, only while system auto-rotate is on.
     */
    public void enableOrientationListener() {
        orientationListener = new OrientationEventListener(VideoActivity.this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // An auto-rotate setting of 0 means rotation is locked, so the reading is
                    // ignored; if the setting is missing, the exception is printed and the reading
                    // is handled as if rotation were on.
                    if (Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                LogUtil.logError(TAG, "orientation:" + orientation);
                // 保证只返回四个方向
                int orientationNew;
                // Readings within 10 degrees of 0, 90, 180 or 270 snap to that angle and others
                // are dropped; for example 95 becomes 90, while 45 is ignored and the last angle
                // stays.
                if (orientation > 350 || orientation < 10) {
                    orientationNew = 0;
                } else if (orientation > 80 && orientation < 100) {
                    orientationNew = ori_landScape;
                } else if (orientation > 170 && orientation < 190) {
                    orientationNew = ori_inverse_portrait;
                } else if (orientation > 260 && orientation < 280) {
                    orientationNew = ori_inverse_landscape;
                } else {
                    return;
                }
                // Only the player fragment's controller is rotated, and not while the current
                // source has play type 4.
                if (album != null && album.getmCurrPlaySource() != null && album.getmCurrPlaySource()
                        .getPlayType() != 4 && playerFragment != null && playerFragment.controller != null) {
                    if (orientationNew == orientationAngle) return;
                    orientationAngle = orientationNew;
                    // Upright leaves full screen, both landscape angles enter it, and upside-down
                    // portrait changes nothing.
                    if (orientationAngle == ori_orientation) {
                        if (playerFragment.controller.getControlWrapper().isFullScreen())
                            playerFragment.controller.getControlWrapper().toggleFullScreen(VideoActivity.this);
                    } else if (orientationAngle == ori_landScape) {
                        if (!playerFragment.controller.getControlWrapper().isFullScreen())
                            playerFragment.controller.getControlWrapper().toggleFullScreen(VideoActivity.this);
                    } else if (orientationAngle == ori_inverse_portrait) {

                    } else if (orientationAngle == ori_inverse_landscape) {
                        if (!playerFragment.controller.getControlWrapper().isFullScreen())
                            playerFragment.controller.getControlWrapper().toggleFullScreen(VideoActivity.this);
                    }
                }
            }

        };
        // Devices that cannot report orientation keep the listener off.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Opens the download drawer for the current source and pauses the info fragment; the drawer is
     * created once, and each call refreshes its episode list and selected index when a source is
     * set.
     */
    public void showDownloadFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
        if (downloadFragment == null) {
            downloadFragment = VideoDownloadFragment.newInstance(currentSource);
            if (currentSource != null)
                downloadFragment.setEpisodeData(currentSource.getEpisodes(), episodeIndex, currentSource);
            ft.add(R.id.play_detail_fragment, downloadFragment);
        } else {
            if (currentSource != null)
                downloadFragment.setEpisodeData(currentSource.getEpisodes(), episodeIndex, currentSource);
            ft.show(downloadFragment);
        }
        ft.commitNowAllowingStateLoss();
        if (infoFragment != null) {
            infoFragment.setPaused(true);
        }
    }

    /**
     * Opens a source drawer positioned at the episode the info fragment is playing; infoFragment
     * must exist, since its playingEpisodeIndex is read on every call.
     */
    public void showInsSourceFragment(PlaySourceModel playSourceModel) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
        if (insSourceFragment == null) {
            insSourceFragment = VideoInsSourceFragment.newInstance(playSourceModel, infoFragment.playingEpisodeIndex);
            ft.add(R.id.play_detail_fragment, insSourceFragment);
        } else {
            if (insSourceFragment != null) {
                insSourceFragment.updateSelection(infoFragment.playingEpisodeIndex);
            }
            ft.show(insSourceFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Only the player fragment handles orientation locking; without it the call does nothing.
     */
    public void setOrientationEnabled(boolean enable) {
        if (playerFragment != null) playerFragment.setOrientationEnabled(enable);
    }

    /**
     * The detail drawer is built from the album at the first call; later calls show the same
     * instance even if the album has been replaced since.
     */
    public void showDetailFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
        if (detailFragment == null) {
            detailFragment = VideoInfoDetailFragment.newInstance(album);
            ft.add(R.id.play_detail_fragment, detailFragment);
        } else {
            ft.show(detailFragment);

        }
        ft.commitNowAllowingStateLoss();
        if (infoFragment != null) {
            infoFragment.setPaused(true);
        }
    }

    /**
     * Like showDownloadFragment, but for the source drawer; both refresh episode data on every
     * open.
     */
    public void showSourceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
        if (sourceFragment == null) {
            sourceFragment = VideoInfoSourceFragment.newInstance(currentSource);
            if (currentSource != null)
                sourceFragment.setSourceData(currentSource.getEpisodes(), episodeIndex, currentSource);
            ft.add(R.id.play_detail_fragment, sourceFragment);
        } else {
            if (currentSource != null)
                sourceFragment.setSourceData(currentSource.getEpisodes(), episodeIndex, currentSource);
            ft.show(sourceFragment);
        }
        ft.commitNowAllowingStateLoss();
        if (infoFragment != null) {
            infoFragment.setPaused(true);
        }
    }

    /**
     * Dispatches on the source type: SDK sources go through showSdkPlayer, LINK sources to the
     * player fragment, H5 sources to the web fragment, and any other type shows nothing.
     */
    public void showPlayerForSource() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentSource.getSourceType() == EnumSourcePlayerType.SDK.getValue()) {
            showSdkPlayer(ft);
        } else if (currentSource.getSourceType() == EnumSourcePlayerType.LINK.getValue()) {
            showPlayerFragment(ft);
        } else if (currentSource.getSourceType() == EnumSourcePlayerType.H5.getValue()) {
            album.setmCurrPlaySource(currentSource);
            album.setmCurrPlayEpisodes(currentEpisode);
            if (webPlayerFragment == null) {
                currentEpisode.setPicW(album.getPicW());
                webPlayerFragment = VideoPlayerWebFragment.newInstance(currentEpisode);
                ft.add(R.id.play_screen_fragment, webPlayerFragment);
            } else {
                webPlayerFragment.setPlayEpisode(currentEpisode);
                ft.show(webPlayerFragment);
            }
            ft.commitNowAllowingStateLoss();
            // H5 playback has no player callbacks here, so the start time and play action 0 are
            // recorded as soon as the fragment is shown.
            lastEventTime = System.currentTimeMillis();
            sendEvent("0", "");
        }
    }

    /**
     * Built with the album and both indexes the first time; later it only selects the episode,
     * while switchSource passes source changes through setPlaySourceIndex.
     */
    public void showInfoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (infoFragment == null) {
            infoFragment = VideoInfoFragment.newInstance(album, episodeIndex, sourceIndex);
            ft.add(R.id.play_detail_fragment, infoFragment);
        } else {
            infoFragment.selectEpisode(episodeIndex);
            ft.show(infoFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    /**
     * APP切换后台。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppOutEvent(CacheStub cacheStub) {
        // Runs when the app goes to the background: MG playback reports action 21, other players
        // let the player fragment report.
        if (playerType == EnumPlayerType.MG.getValue()) {
            sendEvent("21", "");
        } else {
            if (playerFragment != null) playerFragment.reportResumeEvent();
        }
    }

    /**
     * Back first goes to the player fragment, which keeps it when handleBackPress returns false;
     * then the SDK player leaves full screen; otherwise MG progress is saved and the page closes.
     */
    @Override
    public void onBackPressedSupport() {
        if (playerFragment != null && !playerFragment.handleBackPress()) return;
        if (player != null && player.isFullScreen()) {
            player.switchFullScreenV2(false);
            return;
        }
        // 播放器退出播放
        if (player != null) {
            if (playerType == EnumPlayerType.MG.getValue())
                savePlayProgress();
        }
        super.onBackPressedSupport();
    }

    /**
     * Retry and back both close the page.
     */
    @OnClick({R.id.image_back, R.id.tv_retry})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry:
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Performance tracing brackets the creation of the page; the other lifecycle overrides below
     * bracket their super calls the same way.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Undoes the keep-screen-on flag that initView added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (player != null) {
            //只有芒果使用
            try {
                // Errors while releasing the SDK player are reported to the crash reporter instead
                // of stopping destruction.
                player.release();
            } catch (Exception e) {
                BuglyLog.w("VideoActivity.onDestroy", "VideoActivity is null");
                CrashReport.postCatchedException(e);
            }
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Cancelling stops further tick reports once the page is gone.
        if (playTimer != null) {
            playTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        // Back is always consumed and routed through onBackPressedSupport; other keys go to the
        // cast view while it is visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedSupport();
            return true;
        } else {
            if (playerFragment != null && playerFragment.castScreenView != null && playerFragment.castScreenView.getVisibility() == View.VISIBLE) {
                return playerFragment.castScreenView.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new album is read from the same TAG key, and a new page is started with it whether
        // or not exitActivity finished this one.
        album = (AlbumModel) intent.getSerializableExtra(TAG);
        exitActivity();
        showLaunch(VideoActivity.this, album);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The SDK player is stopped and sent to the background; playedSeconds is kept so onResume
        // can restart the timer.
        if (player != null) {
            player.onActivityStop();
            player.gotoBackground();
        }

        if (playTimer != null) {
            playTimer.cancel();
        }

        if (playerFragment != null) {
            playerFragment.saveWatchRecord();
        }
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.MG) {
            if (player != null) {
                player.backToFront();
            }
            if (player != null && !player.getIsPausedByUser()) {
                player.onActivityStart(true);
            }

            // A restarted timer begins a new 63-second window but playedSeconds keeps its total,
            // so a report already sent at 30 or 60 is not sent again.
            if (playTimer != null && playedSeconds != 0) {
                playTimer.cancel();
                playTimer.start();
            }

            // infoFragment is used without a null check in this branch, so it must exist whenever
            // MG is the play type.
            if (!App.getInstance().isBackground) {
                infoFragment.restartAdTimer();
            }
        } else if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.YOUKU || EnumPlayerType.getByValue(playerType) == EnumPlayerType.M1905 || EnumPlayerType.getByValue(playerType) == EnumPlayerType.AIQIYI || EnumPlayerType.getByValue(playerType) == EnumPlayerType.TX) {
            if (!App.getInstance().isBackground)
                if (infoFragment != null) infoFragment.restartAdTimer();
        } else {
            if (playerFragment != null) playerFragment.checkPlaybackState();
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        // Action 22 is reported only when the page stops while the app is still in the foreground.
        if (!App.getInstance().isBackground) {
            sendEvent("22", "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public boolean isStatusBarLightMode() {
        return false;
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    /**
     * With no album from the intent, the page was opened by a VIEW link: two query values of its
     * data are read and passed to loadFromLink as url and tag; a missing uri leaves the page as
     * is. With an album, a preload view is shown and the detail is requested.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (album == null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri uri = null;

            if (Intent.ACTION_VIEW.equals(action))
                uri = intent.getData();
            if (uri == null) return;
            String albumTag = uri.getQueryParameter("");
            String bdVideo = uri.getQueryParameter("");

            LogUtil.logError(TAG, "" + albumTag);
            loadFromLink(bdVideo, albumTag);
        } else {
            playDetailViewFragment.addView(createPreloadView(playDetailViewFragment));
            requestAlbumDetail();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initView() {
        // Null when the page is opened by a link instead of showLaunch; onRetry handles that case.
        album = (AlbumModel) getIntent().getSerializableExtra(TAG);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Writes 1 under "video_len" into the "init" preferences each time the page is built.
        SharedPrefsHelper localSharedPrefsHelper = new SharedPrefsHelper(this, "init");
        localSharedPrefsHelper.putValue("video_len", 1);
    }


    /**
     * Returns the SDK player's screen state for MG, the player fragment's last state otherwise,
     * and 10 when there is no fragment.
     */
    public int getPlayerState() {
        if (playerType == EnumPlayerType.MG.getValue()) {
            return playerState1;
        } else if (playerFragment != null) {
            return playerFragment.lastPlayerState;
        }
        return 10;

    }

    /**
     * Forwards the choice to the player fragment, and for play type 4 with a text label also
     * switches the SDK player's resolution: 极速 → 0, 标清 → 1, 高清 → 2, 超清 → 3, 蓝光 → 4. Any other
     * label changes nothing, but the current definition is stored in both cases; player must exist
     * for play type 4.
     */
    public void onDefinitionSelected(Object selected) {
        if (album == null) return;
        if (playerFragment != null) {
            playerFragment.changeDefinition2(selected);
        }
        if (album.getmCurrPlaySource().getPlayType() == 4 && selected instanceof String) {
            if (controlView != null)
                controlView.setBtnSelectText((String) selected);
            switch ((String) selected) {
                case "高清":
                    player.switchResolution(2);
                    break;
                case "标清":
                    player.switchResolution(1);
                    break;
                case "蓝光":
                    player.switchResolution(4);
                    break;
                case "超清":
                    player.switchResolution(3);
                    break;
                case "极速":
                    player.switchResolution(0);
                    break;
                default:
                    break;
            }
            player.setProperties(1, player.getCurrentVideoInfo().getCurDefinition());
        }
    }

    /**
     * The player fragment plays the chosen episode and the source drawer, if open, marks it.
     */
    public void onEpisodeSelected(PlayEpisodesModel selected, int index) {
        if (playerFragment != null) {
            playerFragment.switchInstantEpisode(selected);
        }
        if (insSourceFragment != null)
            insSourceFragment.selectEpisode(index);
    }

    /**
     * Makes the source at index current and moves playback to it: it keeps the episode index where
     * possible, stops or hides the player the old type used, prepares the one the new type uses,
     * and finally shows it through showPlayerForSource. index must lie inside the source list; a
     * null entry there shows a toast and changes nothing.
     */
    public void switchSource(int index) {
        if (album.getSourceList().get(index) == null) {
            Toast.makeText(VideoActivity.this, "当前源不存在,请更换其他源。", Toast.LENGTH_SHORT).show();
            return;
        }
        album.setmCurrPlaySource(album.getSourceList().get(index));
        currentSource = album.getmCurrPlaySource();
        // The old play type is kept to decide below whether the SDK player has to be paused and
        // hidden.
        int oldPlayerType = playerType;
        playerType = album.getmCurrPlaySource().getPlayType();
        sourceIndex = index;
        // The episode index is clamped to the new source; for example index 9 on a source with 5
        // episodes becomes 4, and an empty source leaves the index unchanged and sets
        // currentEpisode to null.
        if (episodeIndex > album.getmCurrPlaySource().getEpisodes().size() - 1 && album.getmCurrPlaySource().getEpisodes().size() > 0) {
            episodeIndex = album.getmCurrPlaySource().getEpisodes().size() - 1;
        }
        currentEpisode = currentSource.getEpisodes().isEmpty() ? null : currentSource.getEpisodes().get(episodeIndex);

        // H5 sources only need the current player hidden; leaving MG also pauses the SDK player,
        // hides its container and stops the tick timer.
        if (album.getmCurrPlaySource().getSourceType() == EnumSourcePlayerType.H5.getValue()) {
            album.setmCurrPlayEpisodes(currentEpisode);
            hidePlayerFragments();
            if (oldPlayerType == EnumPlayerType.MG.getValue()) {
                if (player != null) {
                    player.pause();
                }
                if (playScreenFullFragment != null) {
                    playScreenFullFragment.setVisibility(View.GONE);
                }

                playTimer.cancel();
            }
        } else {
            hidePlayerFragments();
            if (playerFragment != null) {
                playerFragment.episodeIndex = episodeIndex;
                playerFragment.selectSource(index);
                // Orientation and normal-mode controls are enabled only for the WEB, WEB2 and
                // OBRILOR types, which the player fragment plays.
                boolean setFullScreen = playerType == EnumPlayerType.WEB.getValue() || playerType == EnumPlayerType.WEB2.getValue() || playerType == EnumPlayerType.OBRILOR.getValue();
                playerFragment.controller.setEnableOrientation1(setFullScreen);
                playerFragment.controller.setEnableInNormal(setFullScreen);
            }
            if (playerType == EnumPlayerType.OBRILOR.getValue()) {
                if (playerFragment != null) {
                    playerFragment.setPendingAlbum(null);
                }
            }
            // WEB episodes must be fetched again, so the current episode is cleared and the
            // fragment's video released before requestWebSource.
            if (playerType == EnumPlayerType.WEB.getValue()) {
                album.setmCurrPlayEpisodes(null);
                if (playerFragment != null) playerFragment.releaseVideo();
                requestWebSource();
            }
            // Switching to MG plays from the start, shows the SDK player container and stops the
            // fragment's countdown; the tick timer restarts only if it had counted seconds.
            if (playerType == EnumPlayerType.MG.getValue()) {
                seekPosition = 0;
                playScreenFullFragment.setVisibility(View.VISIBLE);
                if (playerFragment != null) playerFragment.countDownTimer.cancel();
                if (playTimer != null && playedSeconds != 0) {
                    playTimer.cancel();
                    playTimer.start();
                }
            } else if (playerType == EnumPlayerType.WEB2.getValue()) {
                // For WEB2 the SDK player is paused and hidden and the fragment releases its video
                // and starts its countdown.
                hidePlayerFragments();
                if (player != null) {
                    player.pause();
                }
                playTimer.cancel();
                playScreenFullFragment.setVisibility(View.GONE);
                if (playerFragment != null) {
                    playerFragment.releaseVideo();
                    playerFragment.countDownTimer.start();
                    playerFragment.setPendingAlbum(null);
                }
            } else if (oldPlayerType == EnumPlayerType.MG.getValue()) {
                //从mgtv切换成其他源，取消暂停
                if (playerFragment != null) {
                    // Leaving MG for a fragment-played type resumes the fragment and pauses and
                    // hides the SDK player.
                    playerFragment.resumeVideoOrAd();
                }
                player.pause();
                playScreenFullFragment.setVisibility(View.GONE);
                playTimer.cancel();
                if (playerFragment != null) playerFragment.countDownTimer.start();
            } else if (oldPlayerType == 2 || playerType == 2) {
                hidePlayerFragments();
            }
        }
        // Keeps the info fragment's source tab in step before the new player is shown.
        if (infoFragment != null) infoFragment.setPlaySourceIndex(sourceIndex);

        showPlayerForSource();
    }

    /**
     * Plays the episode at playIndex with whichever player the current source uses; the MG path
     * resets the position and timer, updates the title and starts the SDK player, while H5 hands
     * the episode to the web fragment.
     */
    public void playEpisode(int playIndex) {
        if (album == null) return;
        if (playerType == EnumPlayerType.MG.getValue()) {
            // Action 19 is sent before currentEpisode changes, so the report describes the episode
            // being left.
            sendEvent("19", "");
            seekPosition = 0;
            playedSeconds = 0;
            playTimer.cancel();
            episodeIndex = playIndex;
            album.setmCurrPlayEpisodes(album.getmCurrPlaySource().getEpisodes().get(playIndex));
            currentEpisode = album.getmCurrPlayEpisodes();
            if (infoFragment != null) {
                infoFragment.selectEpisode(episodeIndex);
            }
            if (titleView != null) {
                // The title shows the number as episodeIndex + 1, so index 2 shows as episode 3;
                // movies and variety albums show only the album name.
                switch (EnumAlbumShowType.getByValue(Integer.parseInt(album.getShowType()))) {
                    case MOVIE:
                    case VARIETY:
                        titleView.setTitle(album.getName());
                        break;
                    default:
                        titleView.setTitle(album.getName() + " " + getString(R.string.current_episode, String.valueOf(episodeIndex + 1)));
                        break;
                }
            }
            startPlayer();
        } else if (album.getmCurrPlaySource() != null && album.getmCurrPlaySource().getSourceType() == EnumSourcePlayerType.H5.getValue()) {
            // episodeIndex changes only when the web fragment exists, but action 0 and its time
            // are recorded either way.
            if (webPlayerFragment != null) {
                episodeIndex = playIndex;
                webPlayerFragment.setEpisode(album.getmCurrPlaySource().getEpisodes().get(playIndex));
            }
            lastEventTime = System.currentTimeMillis();
            sendEvent("0", "");
        } else {
            if (playerFragment != null) {
                playerFragment.playEpisode(playIndex);
            }
        }
    }

    /**
     * Forwards the label to the player fragment, and for play type 4 also sets the SDK player's
     * speed, remembers it in playSpeed and marks the control view, whose index counts down from 5
     * for 0.5X to 0 for 2.0X.
     */
    public void onSpeedSelected(String label) {
        if (album == null) return;
        if (playerFragment != null) {
            playerFragment.setSpeedLabel(label);
        }
        if (album.getmCurrPlaySource().getPlayType() == 4) {
            if (controlView != null)
                controlView.setBtnSpeedText(label);
            switch (label) {
                case "0.5X":
                    player.setPlaySpeed(0.5f);
                    playSpeed = 0.5f;
                    controlView.setCurSpeed(5);
                    break;
                case "0.75X":
                    player.setPlaySpeed(0.75f);
                    playSpeed = 0.75f;
                    controlView.setCurSpeed(4);
                    break;
                case "1.0X":
                    player.setPlaySpeed(1.0f);
                    playSpeed = 1.0f;
                    controlView.setCurSpeed(3);
                    break;
                case "1.25X":
                    player.setPlaySpeed(1.25f);
                    playSpeed = 1.25f;
                    controlView.setCurSpeed(2);
                    break;
                case "1.5X":
                    player.setPlaySpeed(1.5f);
                    playSpeed = 1.5f;
                    controlView.setCurSpeed(1);
                    break;
                case "2.0X":
                    player.setPlaySpeed(2.0f);
                    playSpeed = 2.0f;
                    controlView.setCurSpeed(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called when the SDK player returns to normal screen, so full-screen dialogs do not stay
     * open.
     */
    public void dismissDialogs() {
        if (definitionDialog != null) definitionDialog.dismiss();
        if (speedDialog != null) speedDialog.dismiss();
        if (episodeDialog != null) episodeDialog.dismiss();
    }

    /** Back from the player or its ad overlays: leaves full screen first, otherwise the page. */
    public void goBack() {
        onBackPressedSupport();
    }

    /**
     * For OBRILOR and WEB the page closes only when the player fragment's handleBackPress returns
     * true; other types close at once.
     */
    public void exitActivity() {
        if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.OBRILOR || EnumPlayerType.getByValue(playerType) == EnumPlayerType.WEB) {
            if (playerFragment != null && playerFragment.handleBackPress())
                finish();
        } else {
            finish();
        }
    }

    /**
     * Stores the SDK player's position, duration, percent, episode and source type on the album,
     * then uploads it and saves it to history; the position is in milliseconds, so under 60
     * seconds nothing is saved. The caller must make sure player is not null.
     */
    private void savePlayProgress() {
        // 播放不足60秒不记录
        if (this.player.getCurrentPosition() / 1000 < 60)
            return;
        if (album != null) {
            album.setmCurrentProcess(this.player.getCurrentPosition());
            album.setmTotalTime(this.player.getCurrentVideoInfo().getVideoDuration());
            // Percent watched, truncated; for example 300000 of 1200000 ms gives 25.
            int process = (int) ((album.getmCurrentProcess() * 1.0f / album.getmTotalTime()) * 100);
            album.setmCurPercent(process);
            album.setCurIndex(episodeIndex);
            // A cacheIndex of -1 makes a later visit choose by history rather than by download,
            // and the play type saved as text is what selectSourceAndEpisode parses back.
            album.setCacheIndex(-1);
            album.setSource(currentSource.getPlayType() + "");
            addPlayRecord((album));
            CacheStore.getInstance().addPlayHistory((album));
            CacheStore.getInstance().saveLastPlayRecord((album));
        }
    }

    /**
     * Shortcut for a report without a detail message.
     */
    private void sendEvent(String action, String extra) {
        sendEventWithDetails(action, extra, "");
    }

    /**
     * Reports one playback action for the album, only when a current source is set: episode type
     * and name default to 1 and "", duration is filled once the SDK player knows it, and the flag
     * playerState1 != 10 is sent along. The video type must be a decimal number for parseInt.
     */
    private void sendEventWithDetails(String action, String extra, String detail) {
        if (album != null && album.getmCurrPlaySource() != null) {
            int episode = 1;
            String episodeName = "";
            if (album.getmCurrPlayEpisodes() != null) {
                episode = album.getmCurrPlayEpisodes().getType();
                episodeName = album.getmCurrPlayEpisodes().getName();
            }
            String duration = "";
            if (player != null && player.getVideoDuration() != 0) {
                duration = PlayerUtils.stringForTime(player.getVideoDuration());
            }
            String source = "";
            if (album.getmCurrPlaySource() != null) {
                source = EnumVideoChineseType.getWordsByValue(album.getmCurrPlaySource().getPlayType());
            }
            String episodeId = "";
            if (currentEpisode != null) {
                episodeId = currentEpisode.getPlayLink();
            }
            DmpReporter.reportPlayerCycle(action, album.getmRefer(), "",
                    album.getAlbumId(), album.getName(), source, episode + "", album.getTagsName(),
                    extra, lastEventTime, playerState1 != 10,
                    EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())), detail,
                    episodeName, duration, episodeId);
        }
    }

    /**
     * Hides both the player area and the detail area and shows the page-out view.
     */
    private void showEmptyPage() {
        playDetailViewFragment.setVisibility(View.GONE);
        playScreenViewFragment.setVisibility(View.GONE);
        pageOut.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a label per resolution the SDK player offers and opens the dialog at the current one;
     * definitionIndex is the last position equal to the current resolution, so if none matches,
     * the index from an earlier call remains and only a negative one becomes 0.
     */
    private void showDefinitionDialog() {
        if (player == null || player.getCurrentVideoInfo() == null)
            return;
        List<Integer> allDefinitions = player.getCurrentVideoInfo().allDefinitions;
        int definitionsSize = allDefinitions.size();
        String[] definitions = new String[definitionsSize];
        int definition = player.getCurrentResolution();

        if (allDefinitions != null) {
            for (int i = 0; i < allDefinitions.size(); i++) {
                int oldResolution = allDefinitions.get(i);
                switch (oldResolution) {
                    case 0:
                        definitions[i] = "";
                        break;
                    case 1:
                        definitions[i] = "";
                        break;
                    case 2:
                        definitions[i] = "";
                        break;
                    case 3:
                        definitions[i] = "";
                        break;
                    case 4:
                        definitions[i] = "";
                        break;
                    default:
                }
                //匹配当前的分辨率
                if (definition == allDefinitions.get(i)) {
                    definitionIndex = i;
                }

            }
        }
        if (definitionIndex < 0) {
            definitionIndex = 0;
        }
        Log.d(TAG, "currentDefinition:" + definitionIndex);
        Log.d(TAG, "size:" + definitionsSize);
        List<Object> displayList = Arrays.<Object>asList(definitions);
        // The dialog opens only when the player offers at least one resolution.
        if (displayList.size() > 0) {
            definitionDialog = new DefinitionDialog(this, definitionIndex, displayList);
            definitionDialog.show();
        }
    }

    /**
     * The dialog is built fresh each time with the current episode index and the album's show
     * type.
     */
    private void showEpisodesDialog() {
        if (album == null) return;
        if (album.getmCurrPlaySource().getEpisodes() != null) {
            episodeDialog = new EpisodeDialog(this, episodeIndex, album.getmCurrPlaySource().getEpisodes(), album.getShowType());
            episodeDialog.show();
        }
    }

    /**
     * speedIndex comes from the tag of the speed button clicked in the control view.
     */
    private void showSpeedDialog(int speedIndex) {
        speedDialog = new TextListDialog(this, speedIndex);
        speedDialog.show();

    }

    /**
     * Hands the given url to the player fragment's setVideoTitle; without the fragment the call
     * does nothing.
     */
    public void forwardToPlayer(String url) {
        if (playerFragment != null) playerFragment.setVideoTitle(url);
    }

    /**
     * Builds the SDK player's controller, control view and title view, wires their callbacks into
     * this activity and attaches them to player, so it runs after player.init and before the
     * display view is added.
     */
    private void setupPlayerControls() {
        controller = new MGStandardVideoController(this);
        //2.0的封装控制器
        controlView = new MGVideoControlView(this);
        controlView.setController(controller);

        //2.0的封装控制view的点击回调
        controlView.setClickCallback(new ControlClickListener() {
            // Routes control-view buttons to next episode and the definition, speed and episode
            // dialogs; other views are ignored.
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                if (view.getId() == R.id.av_btn_next_play) {
                    playNextEpisode();
                } else if (view.getId() == R.id.av_btn_selectHD) {
                    showDefinitionDialog();
                } else if (view.getId() == R.id.av_btn_speed) {
                    // The speed button's tag must be an Integer, or this cast throws.
                    int tag = (int) view.getTag();
                    showSpeedDialog(tag);
                } else if (view.getId() == R.id.av_btn_select_episodes) {
                    showEpisodesDialog();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }

            @Override
            public void onAction(int what, int arg1, int arg2) {
            }
        });
        // Long press plays at 3.0 and shows the speed overlay 24 dp from the top in full screen
        // and 36 dp otherwise.
        View.OnLongClickListener mgFeedContentImageLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                QAPMActionInstrumentation.onLongClickEventEnter(view, this);
                player.setPlaySpeed(3.0f);
                if (player.isFullScreen()) {
                    int offSet = PlayerUtils.dp2px(VideoActivity.this, 24f);
                    controlView.setSpeedTop(offSet);
                } else {
                    int offSet = PlayerUtils.dp2px(VideoActivity.this, 36f);
                    controlView.setSpeedTop(offSet);
                }
                controlView.setSpeedVisibility(View.VISIBLE);
                QAPMActionInstrumentation.onLongClickEventExit();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        };

        // When the finger lifts, the overlay is hidden and the speed returns to playSpeed;
        // onTouchReset applies the same boost as the long press.
        MGStandardVideoController.OnTouchUpListener mgFeedContentImageTouchUpListener = new MGStandardVideoController.OnTouchUpListener() {
            @Override
            public void onTouchUp() {
                controlView.setSpeedVisibility(View.GONE);
                player.setPlaySpeed(playSpeed);
            }

            @Override
            public void onTouchReset() {
                player.setPlaySpeed(3.0f);
                if (player.isFullScreen()) {
                    int offSet = PlayerUtils.dp2px(VideoActivity.this, 24f);
                    controlView.setSpeedTop(offSet);
                } else {
                    int offSet = PlayerUtils.dp2px(VideoActivity.this, 36f);
                    controlView.setSpeedTop(offSet);
                }
                controlView.setSpeedVisibility(View.VISIBLE);

            }
        };
        // The same two listeners are set on both controller and control view, so the boost works
        // on either surface.
        controller.setOnLongClickListener(mgFeedContentImageLongClickListener);
        controller.setOnTouchUpListener(mgFeedContentImageTouchUpListener);

        titleView = new MGVideoTitleView(this);
        titleView.setTitle(album.getName());

        titleView.setBackListener(new ControlClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                exitActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }

            @Override
            public void onAction(int what, int arg1, int arg2) {
            }
        });

        // 2.0的封装控制view的播放状态监听回调
        controlView.setOnPlayStateChangedListener(new MGVideoControlView.PlayStateListener() {
            // Play state 0 marks a start and records its time; 18 reports action 1 and restarts
            // the tick timer from zero.
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case 0:
                        lastEventTime = System.currentTimeMillis();
                        sendEvent("0", "");
                        break;
                    case 18:
                        sendEvent("1", "");
                        playedSeconds = 0;
                        playTimer.cancel();
                        playTimer.start();
                        break;
                    default:
                }
            }
        });

        // Entering full screen shows the episode number in the title for series; returning to
        // normal closes the dialogs, shows only the album name and, for MG, restarts the info
        // fragment's ad timer.
        controlView.setOnPlayerStateChangedListener(new MGVideoControlView.PlayerStateListener() {
            // 2.0的封装控制view的屏幕状态回调：10 普通，11 全屏
            @Override
            public void onPlayerStateChanged(int screenState) {
                LogUtil.logError(TAG, "playerScreenState:" + screenState);
                if (screenState == 11) {
                    playerState1 = screenState;
                    if (titleView != null) {
                        switch (EnumAlbumShowType.getByValue(Integer.parseInt(album.getShowType()))) {
                            case MOVIE:
                            case VARIETY:
                                titleView.setTitle(album.getName());
                                break;
                            default:
                                titleView.setTitle(album.getName() + " " + getString(R.string.current_episode, String.valueOf(episodeIndex + 1)));
                                break;
                        }
                    }
                } else if (screenState == 10) {
                    playerState1 = screenState;
                    dismissDialogs();
                    if (titleView != null)
                        titleView.setTitle(album.getName());
                    if (EnumPlayerType.getByValue(playerType) == EnumPlayerType.MG) {
                        infoFragment.restartAdTimer();
                    }
                }
            }
        });

        controlView.setOnTouchUpListener(mgFeedContentImageTouchUpListener);
        controlView.setOnLongClickListener(mgFeedContentImageLongClickListener);
        controlView.setShowBottomProgressBar(false);
        controller.addControlComponent(titleView);
        controller.addControlComponent(controlView);
        // A loading view is added only when the SDK asks for one.
        if (MgSspSdk.get().needShowLoading()) {
            //添加加载视图到控制器
            loadingView = new VideoLoadingView(this);
            controller.addControlComponent(loadingView);
        }

        player.setSupportChangeOrientation(true);//可以设置全屏跟竖屏
        player.setVideoController(controller);
    }

    /**
     * Prepares the episode at episodeIndex of the album's current source; episodeIndex must be
     * inside that list, and the seek happens later in the prepared listener.
     */
    private synchronized void startPlayer() {
        if (album == null) {
            return;
        }
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.videoId = album.getmCurrPlaySource().getEpisodes().get(episodeIndex).getPlayLink();
        mediaInfo.contentId = AppConfig.CONTENT_ID;
        player.prepare(this, mediaInfo, "");
    }

    /**
     * Plays the next episode when one exists and marks it in the source drawer; for example with
     * 10 episodes at index 9 there is none, so the info fragment starts a recommendation.
     */
    private void playNextEpisode() {
        if (album == null) return;
        if (album.getmCurrPlaySource().getEpisodes() != null && album.getmCurrPlaySource().getEpisodes().size() > episodeIndex + 1) {
            playEpisode(episodeIndex + 1);
            if (sourceFragment != null) sourceFragment.selectEpisode(episodeIndex);
        } else {
            infoFragment.playRecommended();
        }
    }

    /**
     * Fetches the episodes of a WEB source by its play link. An empty answer switches to the first
     * non-WEB source, or shows the empty page when the album has only one source; otherwise the
     * episodes are copied into the current source, an episode is chosen and the player fragment is
     * given the fetched album. playerFragment and infoFragment must exist when the answer arrives.
     */
    private void requestWebSource() {
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        httpUtils.toSubscribe(httpUtils.createByGson(ApiService.class)
                .getSource(currentSource.getPlayLink()), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new
                DefaultApiObserver<ResponseBean<AlbumModel>>() {

                    @Override
                    public void onSuccess(ResponseBean<AlbumModel> responseBean) {
                        MediaUtils.logDebug(TAG, "onResponse:" + responseBean.getMsg());
                        if (responseBean.isSuccessful()) {
                            AlbumModel respAlbumModel = responseBean.getData();
                            if (respAlbumModel.getSourceList() == null || respAlbumModel.getSourceList().size() == 0) {
                                if (album.getSourceList().size() > 1) {
                                    PlaySourceModel playSourceModel;
                                    for (int i = 0; i < album.getSourceList().size(); i++) {
                                        playSourceModel = album.getSourceList().get(i);
                                        // The fallback source gets the same episode index, so it
                                        // must have at least episodeIndex + 1 episodes.
                                        if (playSourceModel.getPlayType() != EnumPlayerType.WEB.getValue()) {
                                            currentEpisode = playSourceModel.getEpisodes().get(episodeIndex);
                                            album.setmCurrPlayEpisodes(currentEpisode);
                                            switchSource(i);
                                            infoFragment.setPlaySourceIndex(i);
                                            infoFragment.showEpisodes(playSourceModel.getEpisodes());
                                            break;
                                        }
                                    }
                                } else {
                                    showEmptyPage();
                                }
                                return;
                            }
                            respAlbumModel.setmRefer(album.getmRefer());
                            webAlbum = respAlbumModel;

                            // Every fetched source is renamed "web"; only the episodes of the
                            // first one are used.
                            for (int i = 0; i < webAlbum.getSourceList().size(); i++) {
                                webAlbum.getSourceList().get(i).setName("web");
                            }
                            PlaySourceModel playSourceModel = album.getSourceList().get(sourceIndex);
                            // playSourceModel and mSource below are the same list entry at
                            // sourceIndex, and currentSource normally points to it too, so the
                            // episodes are copied onto the current source.
                            playSourceModel.setEpisodes(webAlbum.getSourceList().get(0).getEpisodes());

                            if (album.getSourceList() != null && album.getSourceList().size() > 0) {
                                //即便是use native 播放器 也要刷新
                                PlaySourceModel mSource = album.getSourceList().get(sourceIndex);
                                currentSource.setEpisodes(mSource.getEpisodes());
                                // With a native source chosen from history, the saved episode
                                // index stays; otherwise a variety album whose status is not "1"
                                // moves to its last episode of type 1.
                                if (!useNativePlayerFlag) {
                                    String showType = album.getShowType();
                                    boolean showVariyFlag = true;
                                    if (StringUtils.isSpace(currentSource.getEpisodeStatus()) || !currentSource.getEpisodeStatus().equals("1")) {
                                        showVariyFlag = false;
                                    }
                                    if (EnumAlbumShowType.getByValue(Integer.parseInt(showType)) == EnumAlbumShowType.VARIETY && !showVariyFlag) {
                                        for (int i = 0; i < currentSource.getEpisodes().size(); i++) {
                                            if (currentSource.getEpisodes().get(i).getType() == 1) {
                                                episodeIndex = i;
                                            }
                                        }
                                    }
                                }
                                currentEpisode = currentSource.getEpisodes().get(episodeIndex);

                                // The fragment gets the source and the fetched album as pending;
                                // the album was already shown by showPlayerFragment.
                                playerFragment.setCurrentSource(currentSource);
                                album.setmCurrPlayEpisodes(currentEpisode);
                                playerFragment.setPendingAlbum(webAlbum);

                                // The info fragment gets the chosen index and the new episode list
                                // so its selection matches the player.
                                infoFragment.episodeIndex = episodeIndex;
                                infoFragment.showEpisodes(mSource.getEpisodes());
                            }
                        }
                    }
                });
    }
}
