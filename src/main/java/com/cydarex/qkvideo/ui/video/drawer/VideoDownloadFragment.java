/*
 * Shows the download panel for the current play source, with an episode grid, a downloading
 * counter and an allow-traffic switch. A tap reaches processEpisodeClick, which stops on network
 * rules or already downloaded or downloading episodes. Otherwise it calls startDownload directly,
 * or calls requestRewardAd when ads gate the album, and that callback chain calls startDownload
 * after a reward. startDownload stores the task in CacheStore, flies a dot to the counter and
 * fetches the m3u8 size. onDownloadChangeEvent rebuilds each episode's cached path, size and state
 * from CacheStore and redraws the grid.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kyleduo.switchbutton.SwitchButton;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.base.BoxItemDecoration;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DefinitionBean;
import com.cydarex.qkvideo.bean.DownloadTaskEntity;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.download.DownloadActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.AppConfig;
import app.ad.halfnative.RewardAdProvider;
import app.model.ConfigStub;
import app.preload.VideoDownloadManager;
import app.ui.anim.BezierEvaluator;
import app.util.LogUtil;
import app.util.MediaUtils;
import store.CacheStore;
import app.api.ApiService;
import app.util.M3u8SizeCalculator;
import app.util.OrientationUtils;
import app.dmp.report.DmpReporter;
import titan.proxy.core.TitanProxy;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class VideoDownloadFragment extends BaseChildFragment implements VideoDownloadManager.TaskCallback {

    private static final String TAG = VideoDownloadFragment.class.getSimpleName();
    @BindView(R.id.fl_container)
    public FrameLayout flContainer;

    private EpisodeAdapter episodeAdapter;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.list_album_btn_close)
    public ImageView listBtnClose;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.play_list_select_recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.ll_download_list)
    public LinearLayout llDownloadList;

    @BindView(R.id.tv_download_num)
    public TextView tvDownloadNum;

    private VideoActivity videoActivity;
    /**
     * Selected episode index, written by setEpisodeData and EpisodeAdapter.setSelectedEpisode.
     */
    private int episodeIndex = 0;
    @BindView(R.id.list_album_spinner)
    public Spinner spinner;
    @BindView(R.id.switch_button)
    public SwitchButton switchButton;
    /**
     * Grid column count chosen in initData: 6 for TV albums and 2 for every other show type.
     */
    private int spanCount = 1;
    @BindView(R.id.tv_remaining_memory)
    public TextView tvRemainingMemory;

    private PlaySourceModel playSource;
    /**
     * The dot of the latest fly animation; a new flight first removes the old one from
     * flContainer.
     */
    View rewardView;
    /**
     * Re-entry guard for processEpisodeClick: set false while a tap is processed and set back to
     * true when it ends, when a fly animation ends or is cancelled, and in setEpisodeData.
     */
    boolean clickEnabled = true;
    private AppConfigBean appConfig;

    //请求广告位相关
    AdModel adModel;
    /**
     * True while a reward ad is loading; set in AdDialogCallback.onReward and cleared by
     * AdEventListener.
     */
    boolean isAdRequesting;
    /**
     * Provider for the current reward ad, replaced on each reward; the countdown's onFinish calls
     * its onTimeout.
     */
    RewardAdProvider adManager;
    /**
     * Start time used by most reports in AdEventListener; onAdClose2 overwrites it with the
     * request's start time.
     */
    long requestTime;
    /**
     * Held weakly, so restartCountdown and onDestroy can cancel the timer only while it is still
     * reachable.
     */
    private WeakReference<CountDownTimer> countdownTimer;


    /**
     * Moves a 14 dp orange dot from the tapped cell to the download counter over 1500 ms along a
     * curve from BezierEvaluator. When the animation ends or is cancelled, it removes the dot,
     * re-enables taps and shows the size of the downloading list from CacheStore.
     */
    private void flyRewardAnimation(float fromX, float fromY, float toX, float toY) {
        if (rewardView != null) {
            flContainer.removeView(rewardView);
        }

        rewardView = new View(getContext());
        int size = ConvertUtils.dp2px(14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        rewardView.setLayoutParams(lp);
        rewardView.setBackgroundResource(R.drawable.xml_bg_orange_16);
        rewardView.setX(fromX);
        rewardView.setY(fromY);
        flContainer.addView(rewardView);

        BezierEvaluator.Point2 startPoint = new BezierEvaluator.Point2(fromX, fromY);
        // The control point lies in the target column at two thirds of the start height, e.g.
        // fromY 900 gives (toX, 600).
        BezierEvaluator.Point2 controlPoint = new BezierEvaluator.Point2(toX, fromY / 3f * 2f);
        BezierEvaluator.Point2 endPoint = new BezierEvaluator.Point2(toX, toY);
        BezierEvaluator.Point2 finalPoint = new BezierEvaluator.Point2(toX, toY);

        // The evaluator gets the control and end points and the animator the start and final
        // points, and both end points are the same target.
        BezierEvaluator evaluator = new BezierEvaluator(controlPoint, endPoint);
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, startPoint, finalPoint);

        // Captured so the listeners act on this flight's dot even after a later flight replaces
        // rewardView.
        final View dot = rewardView;
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BezierEvaluator.Point2 newPoint = (BezierEvaluator.Point2) animation.getAnimatedValue();
                dot.setX(newPoint.x);
                dot.setY(newPoint.y);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickEnabled = true;
                // The view work is skipped when flContainer is null.
                if (flContainer != null) {
                    flContainer.removeView(dot);
                    UserHistoryModel userHistoryModel = CacheStore.getInstance().getDownloading();
                    if (userHistoryModel != null && userHistoryModel.getHistoryList() != null) {
                        tvDownloadNum.setVisibility(View.VISIBLE);
                        // The count covers every album in the downloading list, not only the
                        // current album.
                        tvDownloadNum.setText("" + userHistoryModel.getHistoryList().size());
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                clickEnabled = true;
                flContainer.removeView(dot);
                UserHistoryModel userHistoryModel = CacheStore.getInstance().getDownloading();
                if (userHistoryModel != null && userHistoryModel.getHistoryList() != null) {
                    tvDownloadNum.setVisibility(View.VISIBLE);
                    tvDownloadNum.setText("" + userHistoryModel.getHistoryList().size());
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.start();
    }

    /**
     * Returns true when a download must not start, showing a toast for each case. The cases are no
     * connection, or a network other than WiFi while the allow-traffic setting is off.
     */
    private boolean checkDownloadNetwork() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("请打开网络进行下载");
            return true;
        }
        // Every network type other than WiFi, including an unknown type, needs the allow-traffic
        // setting.
        if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI) {
            if (!appConfig.isAllowTraffic()) {
                ToastUtils.showShort("请打开wifi进行下载或者打开允许流量下载开关");
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the m3u8 size asynchronously. On success it writes the size to the task, saves the
     * album with this episode to the downloading store again and reconfigures the task; an error
     * is only printed.
     */
    private void fetchVideoSize(PlayEpisodesModel finalEpisode, String realUrl, AlbumModel album, DownloadTaskEntity task) {
        M3u8SizeCalculator.calculateSizeAsync(realUrl, new M3u8SizeCalculator.SizeCallback() {
            @Override
            public void onSuccess(long videoSize) {
                // Saved only while the episode is still downloading, so a size that comes after the download
                // finished does not put it back among the downloading ones.
                if (CacheStore.getInstance().findDownloading(task.getName()) == null) return;
                LogUtil.logError("getM3U8VideoSize", "onVideoSizeReceived" + videoSize);
                task.setVideoSize(videoSize);
                album.setDownloadTaskEntity(task);
                album.setmCacheEpisodes(finalEpisode);
                CacheStore.getInstance().addDownloading(album);
                // Passes the task, which now carries the size, back to the download manager.
                VideoDownloadManager.getInstance().reconfigureM3u8Task(task);
            }

            @Override
            public void onError(IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Creates a download task for the signed URL under globalVid. It attaches the task and the
     * episode to the album and adds the album to the downloading store before any UI work. It then
     * flies the dot, starts the size lookup and refreshes the episode states.
     */
    void startDownload(AlbumModel downAlbum, PlayEpisodesModel finalEpisode, String proxyUrl, String globalVid, String realUrl, View v, int offsetY) {
        downAlbum.setmCacheEpisodes(finalEpisode);
        DownloadTaskEntity taskEntity = VideoDownloadManager.getInstance().createTask(realUrl, globalVid);
        taskEntity.setRawUrl(realUrl);
        downAlbum.setDownloadTaskEntity(taskEntity);
        CacheStore.getInstance().addDownloading(downAlbum);
        int[] location1 = new int[2];
        v.getLocationOnScreen(location1);

        int x1 = location1[0];
        int y1 = location1[1];
        int[] location2 = new int[2];
        tvDownloadNum.getLocationOnScreen(location2);

        int x2 = location2[0];
        int y2 = location2[1];

        // Y screen coordinates are made relative to flContainer by subtracting its screen y
        // (offsetY) and x is used as is; e.g. a cell at y 1500 with offsetY 800 starts the dot at
        // 700.
        flyRewardAnimation(x1, y1 - offsetY, x2, y2 - offsetY);
        fetchVideoSize(finalEpisode, realUrl, downAlbum, taskEntity);
        // Refreshes at once so the tapped episode shows as downloading without waiting for a bus
        // event.
        onDownloadChangeEvent(new ConfigStub());
    }

    /**
     * Cancels any earlier countdown, then starts one that lasts the dl-reward ad timeout in
     * milliseconds, with a tick interval equal to the whole duration. For example, 5000 gives a
     * single 5000 ms wait before onFinish.
     */
    void restartCountdown() {
        if (countdownTimer != null && countdownTimer.get() != null) {
            countdownTimer.get().cancel();
        }

        CountDownTimer timer = new CountDownTimer(getRewardCount(), getRewardCount()) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (adManager != null) {
                    // Acts on whichever provider is current when the timer fires, which may differ
                    // from the one loading when the timer started.
                    adManager.onTimeout();
                }
            }
        };

        countdownTimer = new WeakReference<>(timer);
        timer.start();
    }

    private int getRewardCount() {
        return MediaUtils.getInstance().getAdTimeout("dl-reward");
    }

    /**
     * Appends sign and app_id query parameters to url, using & when url already contains ? and ?
     * otherwise; e.g. a/b?x=1 becomes a/b?x=1&sign=...&app_id=.... The sign comes from
     * DmpReporter.encryptAes over the app id, the secret and the current time joined by |, then
     * URL-encoded, so it changes on every call.
     */
    private String buildSignedUrl(String url) {
        String encryptAes = DmpReporter.encryptAes(AppConfig.APP_ID + "|" + AppConfig.APP_SECRET + "|" + System.currentTimeMillis(), AppConfig.APP_SECRET);
        String encodedSign = EncodeUtils.urlEncode(encryptAes);

        // 构建 realUrl
        StringBuilder realUrlBuilder = new StringBuilder(url);
        if (url.contains("?")) {
            realUrlBuilder.append("&");
        } else {
            realUrlBuilder.append("?");
        }
        realUrlBuilder.append("sign=").append(encodedSign).append("&app_id=").append(AppConfig.APP_ID);
        String realUrl = realUrlBuilder.toString();
        // 签名不写入日志
        LogUtil.logError(TAG, "url:" + url);
        return realUrl;
    }

    /**
     * Decides what a tap on an episode does, using its global vid, or an MD5 of the playLink when
     * it has none, as its identity. An episode already downloaded for this album ends the tap
     * silently, and one already in the downloading store gets a toast. Otherwise the download
     * starts directly when the album was rewarded today or ads are off, and through a reward ad
     * when they are on.
     */
    void processEpisodeClick(View v, int index, int offsetY) {
        // A blocked network ends the tap before clickEnabled is touched.
        if (checkDownloadNetwork()) return;
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;

        // Looks the episode up by adapter position in playSource, so the adapter data and
        // playSource must list episodes in the same order.
        PlayEpisodesModel episodesModel = playSource.getEpisodes().get(index);
        // Uses the download link when present and falls back to the play link.
        String realUrl = buildSignedUrl(episodesModel.getdLink() == null ? episodesModel.getPlayLink() : episodesModel.getdLink());
        String proxyUrl = TitanProxy.buildProxyUrl(realUrl, "{\"SCHED_BOOT_LEN\":400000,\"SCHED_BOOT_TIMEOUT\":2500}");

        final PlayEpisodesModel finalEpisode = episodesModel;

        String globalVid = episodesModel.getGlobalVid() == null ? EncryptUtils.encryptMD5ToString(episodesModel.getPlayLink()) : episodesModel.getGlobalVid();
        AlbumModel downAlbum = CacheStore.getInstance().findDownloading(globalVid);
        AlbumModel albumModel = videoActivity.album;
        AlbumModel<?> model = CacheStore.getInstance().findDownloaded(albumModel.getAlbumId());

        // A cached episode matches by global vid, or by playLink when the cached entry has no
        // global vid; a match ends the tap with taps re-enabled and no toast.
        if (model != null) {

            for (int i = 0; i < model.getCacheEpisodesList().size(); i++) {
                PlayEpisodesModel model1 = model.getCacheEpisodesList().get(i);
                if (model1.getGlobalVid() == null) {
                    if (model1.getPlayLink().equals(finalEpisode.getPlayLink())) {
                        clickEnabled = true;

                        return;
                    }
                } else {
                    if (model1.getGlobalVid().equals(finalEpisode.getGlobalVid())) {
                        clickEnabled = true;

                        return;
                    }
                }
            }
        }

        // A connected network other than WiFi with the allow-traffic setting off ends the tap
        // here, with taps re-enabled.
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (NetworkUtils.isConnected()) {
            if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI) {
                if (!appConfig.isAllowTraffic()) {
                    clickEnabled = true;
                    ToastUtils.showShort("请打开WIFI进行下载");
                    return;
                }
            }
        }

        if (downAlbum == null) {
            // Last reward time stored under the album id by AdEventListener.onAdRewarded; the
            // default 0 is never today, so an album never rewarded goes through the ad check.
            long adResult = SPUtils.getInstance().getLong(albumModel.getAlbumId(), 0L);
            boolean today = TimeUtils.isToday(adResult);

            if (today) {
                startDownload(albumModel, finalEpisode, proxyUrl, globalVid, realUrl, v, offsetY);
            } else {
                AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
                Integer adConfig = App.getWeakInstance().getSetting("dl-reward");
                // Ads gate the download only when the app config ad switch is 1 and the dl-reward
                // setting is 1; otherwise the download starts directly.
                if (appConfig.getAdSwitch() == 1 && adConfig == 1) {
                    // While an ad is loading, further taps only get a wait toast.
                    if (isAdRequesting) {
                        ToastUtils.showShort("正在请求，请稍后");
                    } else {
                        requestRewardAd(albumModel,
                                finalEpisode,
                                proxyUrl,
                                globalVid,
                                realUrl,
                                v,
                                offsetY);
                    }
                } else {
                    startDownload(albumModel, finalEpisode, proxyUrl, globalVid, realUrl, v, offsetY);
                }

            }
        } else {
            ToastUtils.showShort("已经在下载中了");
        }
        // Reached by every branch that does not return, so taps are accepted again before the fly
        // animation or the ad flow has finished.
        clickEnabled = true;
    }


    /**
     * Stores the play source in the arguments under the key VideoDownloadFragment, where initData
     * reads it back.
     */
    public static VideoDownloadFragment newInstance(PlaySourceModel playSource) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("VideoDownloadFragment", playSource);
        VideoDownloadFragment mineListFragment = new VideoDownloadFragment();
        mineListFragment.setArguments(bundle);
        return mineListFragment;
    }


    /**
     * Starts an orientation listener with the given delay and simulates a click on view when it
     * reports a change; an exception from starting the listener is printed and dropped.
     */
    private void showViewDelayed(long delayMillis, final View view) {
        try {
            OrientationUtils.startOrientationListener(delayMillis, new OrientationUtils.OrientationCallback() {
                @Override
                public void onOrientationChanged() {
                    MediaUtils.simulateClick(view);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports code 0 with the current time as the request start. It then subscribes to getAdIds(1,
     * 50, "dl-reward", "") through HttpUtils, tied to the DESTROY event of lifecycleSubject.
     * AdIdRequestCallback carries the download arguments on to the reward path.
     */
    private void requestRewardAd(AlbumModel downAlbum,
                                 PlayEpisodesModel finalEpisode,
                                 String proxyUrl,
                                 String globalVid,
                                 String realUrl,
                                 View v,
                                 int offsetY) {

        HttpUtils httpUtils = HttpUtils.INSTANCE;
        final ApiService data = httpUtils.createByGson(ApiService.class);
        final PublishSubject<ActivityLifeCycleEvent> subject = lifecycleSubject;

        long startTime = System.currentTimeMillis();
        String position = "dl-reward";

        DmpReporter.reportAdEvent(0, position, "", new AdData(""), startTime, "", "");

        httpUtils.toSubscribe(data.getAdIds(1, 50, position, ""), ActivityLifeCycleEvent.DESTROY, subject, new AdIdRequestCallback(
                this, position, startTime, downAlbum,
                finalEpisode, proxyUrl, globalVid, realUrl, v, offsetY));
    }

    // 供广告回调类控制加载框
    void prepareAdUnlock() {
        showLoading();
    }

    /**
     * Called from AdIdRequestCallback.onFailure.
     */
    void onRewardRequestError() {
        dismissLoading();
    }

    /**
     * Called from AdEventListener.onAdShow2 when the ad appears.
     */
    void onAdWatchFinished() {
        dismissLoading();
    }

    /**
     * Called from AdEventListener.onAdStatusChanged.
     */
    void onRewardRequestFailed() {
        dismissLoading();
    }

    /**
     * Fills the spinner with a single fixed definition entry, drops the list 40 dp below the
     * spinner and ignores selection changes.
     */
    private void setupDefinitionSpinner() {

        List<DefinitionBean> definitions = new ArrayList<>();
        definitions.add(new DefinitionBean("高清"));

        DefinitionSpinnerAdapter adapter = new DefinitionSpinnerAdapter(definitions, getContext());
        spinner.setAdapter(adapter);
        spinner.setDropDownVerticalOffset(ConvertUtils.dp2px(40));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onComplete(DownloadTask task) {
        onDownloadChangeEvent(new ConfigStub());
    }

    @Override
    public void onRunning(DownloadTask task) {

    }

    @Override
    public void onFail(DownloadTask task) {

    }

    @Override
    public void onStop2(DownloadTask task) {

    }

    /**
     * Spinner adapter over the definition list; item ids are the positions, and each row is
     * inflated fresh with its arrow hidden.
     */
    public static class DefinitionSpinnerAdapter extends BaseAdapter {
        private List<DefinitionBean> definitions;
        private Context context;

        public DefinitionSpinnerAdapter(List<DefinitionBean> definitions, Context context) {
            this.definitions = definitions;
            this.context = context;
        }

        @Override
        public int getCount() {
            return definitions.size();
        }

        @Override
        public Object getItem(int position) {
            return definitions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
            view.findViewById(R.id.item_album_more_arrow).setVisibility(View.GONE);
            if (view != null) {
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                nameView.setText(definitions.get(position).getDefinition());
            }
            return view;
        }
    }

    /**
     * Stores the index on the fragment and redraws every cell.
     */
    public void updateSelectedEpisode(int episodeIndex) {
        episodeAdapter.setSelectedEpisode(episodeIndex);
    }

    /**
     * Replaces the play source, re-enables taps and rebuilds the spinner once it is bound. A null
     * or empty list clears the grid, and the grid is left alone until initData has created
     * episodeAdapter.
     */
    public void setEpisodeData(List<PlayEpisodesModel> list, int episodeIndex, PlaySourceModel playSource) {
        this.episodeIndex = episodeIndex;
        this.playSource = playSource;
        clickEnabled = true;
        if (playSource != null && spinner != null) {
            setupDefinitionSpinner();
        }
        if (null != episodeAdapter) {
            if (list != null && list.size() > 0) {
                episodeAdapter.setNewData(list);
            } else {
                episodeAdapter.setNewData(new ArrayList<>());
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        VideoDownloadManager.getInstance().addListener(this);

        int[] location1 = new int[2];
        if (flContainer != null) {
            flContainer.getLocationOnScreen(location1);
        } else {
            location1[0] = 0;
            location1[1] = ScreenUtils.getScreenHeight() / 3;
        }
        // Offset subtracted from screen coordinates for the fly animation. When flContainer is
        // absent it is a third of the screen height, e.g. a 2400 px screen gives 800.
        int offsetY = location1[1];

        episodeAdapter.setOnItemClickListener(new EpisodeItemClickListener(this, offsetY));

        listBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing swaps the panel back to the activity's info fragment.
                videoActivity.hideDownloadFragment();
                videoActivity.showInfoFragment();
            }
        });

        llDownloadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity.startActivity(videoActivity);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        super.initData();

        adModel = new AdModel();

        videoActivity = (VideoActivity) activity;
        playSource = (PlaySourceModel) getArguments().getSerializable("VideoDownloadFragment");
        // The show type string is parsed as an int, and a null type from getByValue throws here
        // before the switch.
        EnumAlbumShowType type = EnumAlbumShowType.getByValue(Integer.parseInt(videoActivity.album.getShowType()));
        Objects.requireNonNull(type);
        switch (type) {
            case TV:
                spanCount = 6;
                break;
            default:
                spanCount = 2;
                break;
        }

        episodeAdapter = new EpisodeAdapter(R.layout.item_play_list_episode, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(videoActivity, spanCount, GridLayoutManager.VERTICAL, false);
        BoxItemDecoration decoration = new BoxItemDecoration(8, spanCount, getContext());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(episodeAdapter);

        if (playSource != null && playSource.getEpisodes() != null) {
            episodeAdapter.setNewData(playSource.getEpisodes());
        }
        if (playSource != null) {
            setupDefinitionSpinner();
        }
        appConfig = CacheStore.getInstance().getAppConfig("");
        switchButton.setChecked(appConfig.isAllowTraffic());
        if (appConfig.isAllowTraffic()) {
            switchButton.setBackColorRes(R.color.default_font_orange);
        } else {
            switchButton.setBackColorRes(R.color.default_font_gray);
        }
        // Toggling recolours the switch and saves the setting to the cached config; turning it off
        // on a connected network other than WiFi also calls stopAllTasks.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchButton.setBackColorRes(R.color.default_font_orange);
                } else {
                    switchButton.setBackColorRes(R.color.default_font_gray);
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                    if (NetworkUtils.isConnected()) {
                        if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI) {
                            VideoDownloadManager.getInstance().stopAllTasks();
                        }
                    }
                }
                // Changes the same appConfig object that checkDownloadNetwork and
                // processEpisodeClick read, so the next tap sees the new value.
                appConfig.setAllowTraffic(isChecked);
                CacheStore.getInstance().saveAppConfig(appConfig);
            }
        });
        // Free external storage formatted as a size, shown in orange between two black labels.
        String string = MediaUtils.formatFileSize(SDCardUtils.getExternalAvailableSize());

        SpanUtils.with(tvRemainingMemory)
                .append("剩余空间")
                .setForegroundColor(ColorUtils.getColor(R.color.default_font_black))
                .append(string)
                .setForegroundColor(ColorUtils.getColor(R.color.default_font_orange))
                .append("可用").setForegroundColor(ColorUtils.getColor(R.color.default_font_black))
                .create();


        UserHistoryModel userHistoryModel = CacheStore.getInstance().getDownloading();

        if (userHistoryModel != null && userHistoryModel.getHistoryList() != null) {
            tvDownloadNum.setVisibility(View.VISIBLE);
            tvDownloadNum.setText("" + userHistoryModel.getHistoryList().size());
        }

        onDownloadChangeEvent(new ConfigStub());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_download;
    }

    @Override
    public void onDestroy() {
        VideoDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
        if (countdownTimer != null) {
            CountDownTimer timer = countdownTimer.get();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadChangeEvent(ConfigStub event) {
        AlbumModel<?> model = CacheStore.getInstance().findDownloaded(videoActivity.album.getAlbumId());

        UserHistoryModel userHistoryModel = CacheStore.getInstance().getDownloading();
        // Holds only this album's downloading episodes, while the counter below shows all
        // downloading albums.
        List<PlayEpisodesModel> downloadLists = new ArrayList<>();

        if (userHistoryModel != null && userHistoryModel.getHistoryList() != null) {
            List<AlbumModel> albumModels = userHistoryModel.getHistoryList();
            if (albumModels != null) {
                for (AlbumModel albumModel : albumModels) {
                    if (Objects.equals(albumModel.getAlbumId(), videoActivity.album.getAlbumId())) {
                        downloadLists.add(albumModel.getmCacheEpisodes());
                    }
                }
            }
            tvDownloadNum.setVisibility(View.VISIBLE);
            tvDownloadNum.setText("" + albumModels.size());
        } else {
            tvDownloadNum.setText("0");
        }

        if (videoActivity.album.getmCurrPlaySource() != null) {
            for (int i = 0; i < videoActivity.album.getmCurrPlaySource().getEpisodes().size(); i++) {
                PlayEpisodesModel episodesModel = videoActivity.album.getmCurrPlaySource().getEpisodes().get(i);
                // Reset first, so an episode that is no longer downloaded or downloading shows
                // neither mark.
                episodesModel.setCacheFilePath(null);
                episodesModel.setVideoSize(0);
                episodesModel.setState(0);
                if (model != null) {
                    for (int j = 0; j < model.getCacheEpisodesList().size(); j++) {
                        PlayEpisodesModel model1 = model.getCacheEpisodesList().get(j);
                        // Matches by global vid, or by playLink when the cached entry has no
                        // global vid; e.g. a cached entry with a null vid and the same playLink
                        // copies its size and path.
                        if (model1.getGlobalVid() == null) {
                            if (model1.getPlayLink().equals(episodesModel.getPlayLink())) {
                                episodesModel.setVideoSize(model1.getVideoSize());
                                episodesModel.setCacheFilePath(model1.getCacheFilePath());
                            }
                        } else {
                            if (model1.getGlobalVid().equals(episodesModel.getGlobalVid())) {
                                episodesModel.setVideoSize(model1.getVideoSize());
                                episodesModel.setCacheFilePath(model1.getCacheFilePath());
                            }
                        }
                    }
                }
                // State 1 is what convert shows as the progress indicator when no cached file path
                // exists.
                if (downloadLists.size() > 0) {
                    for (PlayEpisodesModel model1 : downloadLists) {
                        if (model1.getGlobalVid() == null) {
                            if (model1.getPlayLink().equals(episodesModel.getPlayLink())) {
                                episodesModel.setState(1);
                            }
                        } else {
                            if (model1.getGlobalVid().equals(episodesModel.getGlobalVid())) {
                                episodesModel.setState(1);
                            }
                        }
                    }
                }
            }
        }
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter that draws each episode cell from the item and the show type of the activity's
     * album, reached through the fragment.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final VideoDownloadFragment fragment;

        public EpisodeAdapter(int layoutResId, VideoDownloadFragment fragment) {
            super(layoutResId);
            this.fragment = fragment;
        }

        public void setSelectedEpisode(int index) {
            fragment.episodeIndex = index;
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {
            TextView name = helper.getView(R.id.play_btn_episode);
            CardView cardView = helper.getView(R.id.play_btn_view);
            name.setSingleLine(false);
            name.setLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);

            EnumAlbumShowType type = EnumAlbumShowType.getByValue(Integer.parseInt(fragment.videoActivity.album.getShowType()));
            Objects.requireNonNull(type);
            // TV cells are made square (width set to height) and show the centred single-line
            // episode number, VARIETY cells show the name left-aligned, and other types show the
            // name.
            switch (type) {
                case TV:
                    ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                    layoutParams.width = layoutParams.height;
                    cardView.setLayoutParams(layoutParams);
                    name.setGravity(Gravity.CENTER);
                    name.setSingleLine(true);
                    name.setText(item.getEpisode());
                    break;
                case VARIETY:
                    name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    name.setText(item.getName());
                    break;
                default:
                    name.setText(item.getName());
                    break;
            }
            helper.getLayoutPosition();
            helper.setTextColor(R.id.play_btn_episode, ColorUtils.getColor(R.color.default_font_gray_small));
            cardView.setCardBackgroundColor(ColorUtils.getColor(R.color.default_btn_bg_gray));
            TextView tvForeshow = helper.getView(R.id.tv_foreshow);
            // Type 1 hides the badge; any other type shows a blue badge whose bottom-left corner
            // is rounded by 4 dp, that corner being the last pair in the radii array.
            if (item.getType() == 1) {
                tvForeshow.setVisibility(View.GONE);
            } else {
                tvForeshow.setText("预");
                tvForeshow.setVisibility(View.VISIBLE);
                tvForeshow.setTextColor(ColorUtils.getColor(R.color.white));

                float radius = MediaUtils.dp2px(4, tvForeshow.getContext());
                ShapeDrawable drawable = new ShapeDrawable();
                drawable.setShape(new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, radius, radius}, null, null));
                drawable.getPaint().setColor(ColorUtils.getColor(R.color.default_blue));
                tvForeshow.setBackground(drawable);
            }

            View image_check = helper.getView(R.id.image_check);
            View progress = helper.getView(R.id.progress);
            // A cached file path means the episode is downloaded, so the check shows and the
            // progress hides; without one, state 1 shows progress.
            if (item.getCacheFilePath() != null) {
                image_check.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                image_check.setVisibility(View.GONE);

                if (item.getState() == 1) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
            }
        }
    }
}
