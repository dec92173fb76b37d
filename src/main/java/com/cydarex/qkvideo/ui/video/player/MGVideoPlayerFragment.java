/*
 * Wraps a PlayerCore from the SSP SDK to play episodes of an AlbumModel that arrives through the
 * fragment arguments, and keeps the owning VideoActivity and its info fragment in step. initView
 * reads the album and calls initPlayer, which builds the controller, sizes and attaches the
 * display view, registers the completion and start listeners, and then prepares the episode at
 * episodeIndex of the current play source. When an episode completes, handleBackPressed moves to
 * the next one. playEpisode, selectSource and setCurrentEpisode update the shared indexes.
 * Progress goes to the play history only after playback has started, and lifecycle changes are
 * passed on to the player.
 */
package com.cydarex.qkvideo.ui.video.player;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.cyvenor.ssp.MgSspSdk;
import com.cyvenor.ssp.feed.control.StandardVideoController;
import com.cyvenor.ssp.play.MediaInfo;
import com.cyvenor.ssp.play.PlayerCore;
import com.cyvenor.ssp.play.playsdk.PlayListener;
import com.cyvenor.ssp.widget.VideoLoadingView;
import com.cyvenor.ssp.widget.VodBottomControlView;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import app.AppConfig;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import playlist.dialog.EpisodeDialog;
import playlist.dialog.DefinitionDialog;
import playlist.dialog.TextListDialog;
import app.util.DensityUtils;
import app.analytics.EventTracker;
import store.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MGVideoPlayerFragment extends BaseChildFragment {

    private AppConfigBean appConfig;
    private PlayerCore playerCore;
    public int playerWidth;
    public int playerHeight;
    private FrameLayout playerContainer;
    private boolean pausedInBackground;
    /**
     * Passed to onActivityStart when the fragment comes back to the front; no code here sets it to
     * anything but true.
     */
    private boolean resumeAfterPause = true;

    private AlbumModel currentAlbum;
    /**
     * Shown by the source dialog, which opens only when this list is non-empty.
     */
    private final List<Object> candidates = new ArrayList<>();
    private HashMap<Integer, String> pageTitles = new LinkedHashMap<>();
    private boolean adEnabled = true;
    private int selectedIndex = -1;
    /**
     * Set by the start-playing listener and cleared in playEpisode, so saveProgress writes history
     * only for an episode that has actually started.
     */
    private boolean progressDirty = false;

    /**
     * Set from the current source in selectSource; when it maps to EnumPlayerType.M1905, saving
     * and auto-advance are skipped.
     */
    public int playType = 0;
    public int sourceIndex = 0;                           // 当前资源组
    public int episodeIndex = 0;                          // 当前集
    public String referer = "";

    public long lastPosition = 0L;            // 上次播放位置

    public int playCount = 0;

    // 播放完成后自动切到下一集
    public static void onPlayCompleted(MGVideoPlayerFragment receiver) {
        receiver.handleBackPressed();
    }

    /**
     * Needs playerCore to exist already, because the finished controller is handed to it; the
     * loading view is added only when the SDK asks for one.
     */
    private void initVideoController() {
        videoController = new StandardVideoController(getContext());
        VodBottomControlView avc = new VodBottomControlView(getContext());
        videoController.addControlComponent(avc);
        if (MgSspSdk.get().needShowLoading()) {
            loadingView = new VideoLoadingView(getContext());
            videoController.addControlComponent(loadingView);
        }
        playerCore.setSupportChangeOrientation(true);
        playerCore.setVideoController(videoController);
    }


    private void initPlayer() {
        // playEpisode later reads getAdSwitch from this, so it must be loaded before any episode
        // switch.
        appConfig = CacheStore.getInstance().getAppConfig("");
        if (playerCore == null) {
            playerCore = new PlayerCore();
        }

        playerCore.setRequestPauseAd(true);
        // init reports success as the string "0"; any other result returns early, leaving no
        // controller, view or listeners and preparing nothing.
        if (!"0".equals(playerCore.init(getContext()))) {
            return;
        }
        initVideoController();
        // Clears the container so a repeated init does not stack a second display view.
        playerContainer.removeAllViews();
        computePlayerSize();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playerWidth, playerHeight);
        params.gravity = Gravity.CENTER;
        if (playerCore.getDisplayView() != null) {
            playerContainer.addView(playerCore.getDisplayView(), params);
        }
        playerCore.setAspectRatio(1);
        playerCore.setOnVideoCompleteListener(new PlayListener.OnVideoCompleteListener() {
            @Override
            public void onVideoComplete() {
                MGVideoPlayerFragment.onPlayCompleted(MGVideoPlayerFragment.this);
            }
        });
        // once the episode plays there is progress to keep
        playerCore.setOnVideoStartPlayingListener(new PlayListener.OnVideoStartPlayingListener() {
            @Override
            public void onVideoStartPlaying(boolean first) {
                progressDirty = true;
            }
        });

        // Reads currentAlbum and episodeIndex, so the album must be set before initPlayer runs, as
        // initView does.
        preparePlay();

    }

    // 按屏幕宽度以 16:9 计算播放器尺寸
    private void computePlayerSize() {
        int w = DensityUtils.getScreenWidth(getContext());
        // Integer arithmetic truncates, e.g. width 1080 gives 1080*9/16 = 607.
        int h = w*9/16;
        playerWidth = w;
        playerHeight = h;

        System.out.println(""+playerWidth+" mHeight "+playerHeight);
    }


    public StandardVideoController videoController;
    private VideoLoadingView loadingView = null;


    public static MGVideoPlayerFragment newInstance(AlbumModel album) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ALBUM_MODEL", album);
        MGVideoPlayerFragment mvp = new MGVideoPlayerFragment();
        mvp.setArguments(args);
        return mvp;
    }

    /**
     * Builds a MediaInfo whose videoId is the play link of the episode at episodeIndex in the
     * current source; it assumes that source has such an episode.
     */
    private synchronized void preparePlay() {
            MediaInfo mi = new MediaInfo();
            mi.videoId = currentAlbum.getmCurrPlaySource().getEpisodes().get(episodeIndex).getPlayLink();
            mi.contentId = AppConfig.MG_CONTENT_ID;
            playerCore.prepare(getActivity(), mi, "");

    }

    /**
     * Replaces the album but keeps the current episodeIndex, then starts preparing that episode.
     */
    public void playAlbum(AlbumModel albumModel) {
        currentAlbum = albumModel;
        preparePlay();
    }


    /**
     * Only stores the album; nothing is prepared until another call plays it.
     */
    public void setAlbum(AlbumModel album) {
        currentAlbum = album;
    }

    // 播放下一集，已是最后一集时给出提示
    private void handleBackPressed() {
        // Example: with 10 episodes and index 8, size 10 > 9, so it moves on to episode 9; at
        // index 9, 10 > 10 fails and a toast says this is the last episode.
        if (EnumPlayerType.getByValue(playType) != EnumPlayerType.M1905) {
            saveProgress();
            if (currentAlbum.getmCurrPlaySource().getEpisodes() != null
                    && currentAlbum.getmCurrPlaySource().getEpisodes().size() > (episodeIndex + 1)) {
                // The info list is selected here and again inside playEpisode.
                videoActivity.infoFragment.selectEpisode(episodeIndex + 1);
                playEpisode(episodeIndex + 1);
                return;
            }
            ToastUtils.showShort("已经是最后一集了。");
        }
    }

    private void saveProgress() {
        if (progressDirty && currentAlbum != null) {
            // Position and duration come from the player at the moment of saving, before any
            // episode switch resets the player.
            currentAlbum.setmCurrentProcess(playerCore.getCurrentPosition());
            currentAlbum.setmTotalTime(playerCore.getCurrentVideoInfo().getVideoDuration());
            CacheStore.getInstance().addPlayHistory(currentAlbum);
            CacheStore.getInstance().addPlayHistory(currentAlbum);
        }
    }

    private void showSourceDialog() {
        if (candidates.size() > 0) {
            // selectedIndex starts at -1 and marks which candidate the dialog shows as chosen.
            DefinitionDialog dlg = new DefinitionDialog(videoActivity, selectedIndex, candidates);
            dlg.show();
        }
    }

    private void showEpisodeDialog() {
        if (currentAlbum.getmCurrPlaySource().getEpisodes() != null) {
            EpisodeDialog dlg = new EpisodeDialog(videoActivity, episodeIndex, currentAlbum.getmCurrPlaySource().getEpisodes(), currentAlbum.getShowType());
            dlg.show();
        }
    }

    private void showTrackDialog(int currentStreamId) {
        new TextListDialog(videoActivity, currentStreamId).show();
    }


    public void onPlaySourceChanged(Object item) {


    }

    /**
     * Updates the album's current episode and the info list, but leaves episodeIndex alone and
     * does not start playback.
     */
    public void setCurrentEpisode(int index) {
        playCount = 0;
        videoActivity.infoFragment.selectEpisode(index);   // 切换外部目录
        // Changes the current episode only when it has an episode value and the index is within
        // the current source's episode list.
        if (currentAlbum.getmCurrPlayEpisodes().getEpisode() != null && currentAlbum.getmCurrPlaySource().getEpisodes().size() > index) {
            currentAlbum.setmCurrPlayEpisodes(currentAlbum.getmCurrPlaySource().getEpisodes().get(index));
        }
    }

    public boolean isLandscape() {
        return false;
    }



    public void selectSource(int index) {
        playCount = 0;
        sourceIndex = index;
        // The source list entry is cast to PlaySourceModel, so the list must hold that type at
        // this index.
        currentAlbum.setmCurrPlaySource((PlaySourceModel) currentAlbum.getSourceList().get(index));

        playType = currentAlbum.getmCurrPlaySource().getPlayType();
        // Read before any new preparation, so it records the position in the stream of the old
        // source.
        lastPosition = playerCore.getCurrentPosition();



        videoActivity.infoFragment.setPlaySourceIndex(sourceIndex);  // 切换播放源
        // Reselects the same episode index in the new source.
        setCurrentEpisode(episodeIndex);
    }

    public void playEpisode(final int index) {

        playCount = 0;

        episodeIndex = index;
        videoActivity.episodeIndex = index;

        // Cleared before preparing so the new episode's history is not written until its start
        // listener fires.
        progressDirty = false;

        // A switch value of 1 turns ads off; nothing here turns them back on.
        if (appConfig.getAdSwitch() == 1) {
            adEnabled = false;
        }
        // The current episode is updated only when the episode list exists, but preparePlay runs
        // either way.
        if (currentAlbum.getmCurrPlaySource().getEpisodes() != null) {
            currentAlbum.setmCurrPlayEpisodes(currentAlbum.getmCurrPlaySource().getEpisodes().get(index));
            videoActivity.currentEpisode = currentAlbum.getmCurrPlayEpisodes();
        }
        videoActivity.infoFragment.selectEpisode(episodeIndex);
        preparePlay();

    }


    public void setSpeed(String speed) {
        if (normalController != null) {
            normalController.setSpeedSelect(speed);
        }
    }


    private AVideoNormalController normalController;


    /**
     * Returns false when the press was used to leave full screen and true when the caller should
     * handle it; progress is saved first unless the type is M1905.
     */
    public boolean onBackPressed() {
        if (EnumPlayerType.getByValue(playType) != EnumPlayerType.M1905) {
            saveProgress();
            if(normalController != null)
            {
                if (normalController.isFullScreen())  // 全屏
                {
                    normalController.exitFullScreen();
                    return false;
                }
            }
            return true;

        }
        return true;
    }

    public void clearPlayerContainer() {
        playerContainer.removeAllViews();

    }

    @Override
    public void initView() {
        super.initView();
        videoActivity = (VideoActivity) activity;
        playerContainer = videoActivity.findViewById(R.id.video_player_container);
        // Uses the same key that newInstance writes the album under.
        currentAlbum = (AlbumModel) getArguments().getSerializable("KEY_ALBUM_MODEL");
        // 播放器
        initPlayer();

        referer = currentAlbum.getmRefer();
        // Tracks a play event only when the album has a video type, which is parsed as an integer
        // for the type lookup.
        if (!currentAlbum.getVideoType().isEmpty()) {
            EventTracker.trackPlayCv(videoActivity, currentAlbum.getAlbumId(), currentAlbum.getName(), EnumVideoChineseType.getByValue(Integer.parseInt(currentAlbum.getVideoType())), "", referer, "", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerCore != null) {
            // Frees the player when the fragment is destroyed; the null check covers a fragment
            // whose player was never created.
            playerCore.release();
        }

    }



    private VideoActivity videoActivity;


    @Override
    public int getLayoutId() {
        return R.layout.activity_mg_player;
    }

    public void setControlsVisible(boolean visible) {
        if (normalController != null) normalController.setControlsVisible(visible);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A hidden fragment takes the same pause and resume path as one going to the background.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedInBackground = true;
        if (null != playerCore) {
            // Stops the activity-level playback first, then tells the player it is in the
            // background.
            playerCore.onActivityStop();
            playerCore.gotoBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pausedInBackground = false;
        if (null != playerCore) {
            playerCore.backToFront();
        }
        // The player always returns to the front, but playback restarts only if the user had not
        // paused it.
        if (null != playerCore && !playerCore.getIsPausedByUser()) {
            playerCore.onActivityStart(resumeAfterPause);
        }
    }

}
