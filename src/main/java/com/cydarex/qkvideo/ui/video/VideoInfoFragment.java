/*
 * Builds the album detail list beneath the player and keeps it in step with the host
 * VideoActivity. initData takes the live album and creates the ad round timer; initView builds the
 * grid, fills the episode rows, loads the first clip page and starts the first round. Clip pages
 * pile up in insEpisodes, which the header strip, the clip drawer and playNextEpisode share. The
 * detail ad goes from requestDetailAd through ExpressAdProvider into the adapter's single ad slot,
 * which bindAd draws. Episode and clip highlights depend together on episodeIndex,
 * playingEpisodeIndex and the activity's isSwitching flag.
 */
package com.cydarex.qkvideo.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.VideoInfoItemType;
import com.cydarex.qkvideo.ui.video.drawer.VideoInsSourceFragment;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.AppConfig;
import app.ad.feed.DetailsAdBinder;
import app.ad.feed.DetailsNativeAdView;
import app.ad.feed.FeedAdRenderer;
import app.ad.feed.GdtDetailsNativeAdView;
import app.ad.halfnative.ExpressAdProvider;
import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.util.LogUtil;
import app.util.MediaUtils;
import store.CacheStore;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * The album page under the player: a header (title, facts, intro, play source picker, download,
 * episode summary and the album's short clips), one half-screen detail ad, the episodes of the
 * chosen source and one recommended album. Tapping an episode plays it; tapping a clip plays the
 * clip in place (the activity's isSwitching is then set) and the clips play on one after another.
 * The detail ad is asked for at most once per round; restartAdTimer starts a round, and the round
 * ends when its timer runs out with the page visible and the player in normal screen.
 */
public class VideoInfoFragment extends BaseChildFragment {

    private static final String TAG = "VideoInfoFragment";
    private static final String ARG_ALBUM = "VideoInfoFragment";
    private static final String ARG_EPISODE_INDEX = "episodeIndex";
    private static final String ARG_SOURCE_INDEX = "sourceIndex";
    /**
     * Clips are fetched ten per page, with pages numbered from 1.
     */
    private static final int INS_PAGE_SIZE = 10;
    /**
     * Length of one ad round. The timer is built with its tick interval equal to this length, so
     * only onFinish does anything.
     */
    private static final long AD_ROUND_MILLIS = 30 * 1000L;

    /** Bound by VideoInfoFragment_ViewBinding. */
    public RefreshLayout refreshDetailLayout;
    public RecyclerView recyclerDetailView;

    /** Index of the episode shown as playing in the chosen source. */
    public int episodeIndex;
    /** Index of the clip playing when the activity is switching to clips. */
    public int playingEpisodeIndex;
    /**
     * Index into the album's source list. currentSource clamps it, so an out-of-range value picks
     * the nearest end.
     */
    public int playSourceIndex;
    public CountDownTimer adTimer;

    private VideoActivity videoActivity;
    private AlbumModel<?> album;
    private AlbumAdapter albumAdapter;
    /**
     * 6 columns for TV albums and 2 otherwise. Episode rows take one column; header, ad and
     * referral rows span the whole width.
     */
    private int spanCount = 2;
    private final AdModel adModel = new AdModel();
    private ExpressAdProvider adProvider;
    /**
     * Set when a request starts in the current round and cleared by restartAdTimer. While set,
     * requestDetailAd returns at once, so each round makes at most one request.
     */
    private boolean adReady;
    private boolean paused;
    /**
     * Start time of the round whose ad was last brought into view. showFirstItemAdFor compares
     * against it to act only once per round.
     */
    private long shownAdTime;

    private final List<PlayEpisodesModel> insEpisodes = new ArrayList<>();
    /**
     * insPage counts pages loaded so far (0 before any). insTotal stays -1 until a response
     * reports a total. insLoading blocks a second request while one is in flight.
     */
    private int insPage;
    private int insTotal = -1;
    private boolean insLoading;

    public static VideoInfoFragment newInstance(AlbumModel album, int episodeIndex, int sourceIndex) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ALBUM, album);
        args.putInt(ARG_EPISODE_INDEX, episodeIndex);
        args.putInt(ARG_SOURCE_INDEX, sourceIndex);
        VideoInfoFragment fragment = new VideoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessors expose private state to other classes. getEpisodeAdapter returns the same
     * object as getAlbumAdapter.
     */
    public static AdModel getAdModel(VideoInfoFragment fragment) {
        return fragment.adModel;
    }

    public static AlbumAdapter getAlbumAdapter(VideoInfoFragment fragment) {
        return fragment.albumAdapter;
    }

    /** The episode rows are part of the page list, so this is the page adapter as well. */
    public static AlbumAdapter getEpisodeAdapter(VideoInfoFragment fragment) {
        return fragment.albumAdapter;
    }

    public static VideoActivity getVideoActivity(VideoInfoFragment fragment) {
        return fragment.videoActivity;
    }

    public static Activity getHostActivity(VideoInfoFragment fragment) {
        return fragment.getActivity();
    }

    public static void setAdReady(VideoInfoFragment fragment, boolean ready) {
        fragment.adReady = ready;
    }

    /**
     * Brings the ad, the first item after the header, into view once for the ad round that started
     * at adTime.
     */
    public static void showFirstItemAdFor(VideoInfoFragment fragment, long adTime) {
        // The round is recorded even while paused, so the skipped scroll does not happen later on
        // resume.
        if (fragment.shownAdTime == adTime || fragment.recyclerDetailView == null) {
            return;
        }
        fragment.shownAdTime = adTime;
        if (!fragment.paused) {
            fragment.recyclerDetailView.smoothScrollToPosition(AlbumAdapter.AD_POSITION);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info;
    }

    @Override
    public void initData() {
        super.initData();
        // The host must be a VideoActivity, or this cast throws.
        videoActivity = (VideoActivity) activity;
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both indexes stay 0.
            episodeIndex = args.getInt(ARG_EPISODE_INDEX, 0);
            playSourceIndex = args.getInt(ARG_SOURCE_INDEX, 0);
        }
        // The activity's album is the live one (its current source and episode move with
        // playback); the argument is only a fallback.
        album = videoActivity.album != null ? videoActivity.album
                : args != null ? (AlbumModel) args.getSerializable(ARG_ALBUM) : null;
        // Created here but only started by restartAdTimer, which initView and setPaused call.
        adTimer = new CountDownTimer(AD_ROUND_MILLIS, AD_ROUND_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                requestDetailAd();
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        // Pull-refresh and load-more are off; the layout only hosts the list.
        refreshDetailLayout.setEnableRefresh(false);
        refreshDetailLayout.setEnableLoadMore(false);
        spanCount = isShowType(EnumAlbumShowType.TV) ? 6 : 2;
        albumAdapter = new AlbumAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example for a TV album: spanCount is 6, so six episode cells share a row while
                // every other row spans all six columns.
                return albumAdapter.getItemViewType(position) == VideoInfoItemType.NORMAL ? 1 : spanCount;
            }
        });
        recyclerDetailView.setLayoutManager(layoutManager);
        recyclerDetailView.setAdapter(albumAdapter);
        PlaySourceModel source = currentSource();
        // Episodes come from the clamped current source. An album with no sources shows only the
        // header, the ad row and any referral row.
        showEpisodes(source != null ? source.getEpisodes() : null);
        videoActivity.enableOrientationListener();
        loadIns(null);
        // The first round starts here, so the first ad request comes about 30 s after the view is
        // built.
        restartAdTimer();
    }

    @Override
    public void onDestroy() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (adProvider != null) {
            adProvider.setStopped(true);
        }
        super.onDestroy();
    }

    /** Marks episode index as the one playing and scrolls it into view. */
    public void selectEpisode(int index) {
        // List positions are offset by FIRST_ITEM_POSITION; for example, index 3 scrolls to
        // position 5. An out-of-range index still updates episodeIndex and the highlight but does
        // not scroll.
        episodeIndex = index;
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
            if (recyclerDetailView != null && index >= 0 && index < albumAdapter.episodeCount()) {
                recyclerDetailView.scrollToPosition(AlbumAdapter.FIRST_ITEM_POSITION + index);
            }
        }
    }

    /** True while a drawer covers the page: no ad is asked for then. */
    public void setPaused(boolean paused) {
        // Pausing cancels the running round. Resuming starts a fresh one, so the next request
        // comes a full 30 s after the drawer closes.
        this.paused = paused;
        if (paused) {
            if (adTimer != null) {
                adTimer.cancel();
            }
        } else {
            restartAdTimer();
        }
    }

    /** Starts a new ad round: the detail ad is asked for when the round's timer runs out. */
    public void restartAdTimer() {
        if (adTimer == null) {
            return;
        }
        // Clearing adReady first lets the new round make its own request even when the last round
        // already made one.
        adReady = false;
        adTimer.cancel();
        adTimer.start();
    }

    /** Opens the recommended album, when there is one. */
    public void playRecommended() {
        if (album == null || album.getModuleReferralList() == null || album.getModuleReferralList().isEmpty()) {
            return;
        }
        // Only the first referral is used, matching the single referral row built in showEpisodes.
        openReferral(album.getModuleReferralList().get(0));
    }

    /**
     * Plays the clip after the one playing, loading the next page of clips when needed. After the
     * last clip the page goes back to the episode that was playing before the clips.
     */
    public void playNextEpisode() {
        // Example: with 10 clips loaded and a total of 23, going on from clip 9 needs index 10,
        // which is not loaded. Page 2 is fetched and clip 10 plays from it. An unknown total (-1)
        // also triggers a fetch. If the fetch adds nothing, playback returns to the episodes.
        final int next = playingEpisodeIndex + 1;
        if (next < insEpisodes.size()) {
            playIns(next);
        } else if (insTotal < 0 || insEpisodes.size() < insTotal) {
            loadIns(new VideoInsSourceFragment.LoadMoreCallback() {
                @Override
                public void onLoaded(List<PlayEpisodesModel> episodes, int pageTotal) {
                    if (next < insEpisodes.size()) {
                        playIns(next);
                    } else {
                        backToEpisodes();
                    }
                }
            });
        } else {
            backToEpisodes();
        }
    }

    /** Shows the chosen play source: its name and logo in the header and its episodes. */
    public void setPlaySourceIndex(int index) {
        // The index is not checked here, because currentSource clamps it. The header picks up the
        // new source through the full refresh in showEpisodes, unless allLoaded holds it as drawn.
        playSourceIndex = index;
        PlaySourceModel source = currentSource();
        if (source != null) {
            showEpisodes(source.getEpisodes());
        }
    }

    /** Replaces the episode rows; the recommended album stays the last row. */
    public void showEpisodes(List<PlayEpisodesModel> episodes) {
        if (albumAdapter == null) {
            return;
        }
        // Example: 12 episodes and a referral give 14 list positions: header, ad, 12 episode rows
        // and the referral row.
        List<VideoInfoItemType> items = new ArrayList<>();
        if (episodes != null) {
            for (PlayEpisodesModel episode : episodes) {
                items.add(new VideoInfoItemType(episode, VideoInfoItemType.NORMAL));
            }
        }
        if (album != null && album.getModuleReferralList() != null && album.getModuleReferralList().size() > 0) {
            items.add(new VideoInfoItemType(album.getModuleReferralList().get(0), VideoInfoItemType.FOOT));
        }
        albumAdapter.setNewData(items);
    }

    /** Marks the clip at position as playing (the clip drawer picked it). */
    public void syncInsPosition(int position) {
        // Only the clip strip redraws; episode rows keep their current highlight.
        playingEpisodeIndex = position;
        if (albumAdapter != null) {
            albumAdapter.insAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the next page of clips. The callback gets every clip loaded so far and the total the
     * server reports; after a failure it gets the clips so far and -1.
     */
    public void loadMoreIns(VideoInsSourceFragment.LoadMoreCallback callback) {
        loadIns(callback);
    }

    private void loadIns(final VideoInsSourceFragment.LoadMoreCallback callback) {
        // With no album, or with a request already running, the callback gets the current clips
        // and total right away, so that caller sees nothing new.
        if (album == null || insLoading) {
            if (callback != null) {
                callback.onLoaded(insEpisodes, insTotal);
            }
            return;
        }
        insLoading = true;
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        // Asks for page insPage + 1. The counter moves only on a successful response, so a failed
        // page is asked for again next time.
        httpUtils.toSubscribe(httpUtils.createByGson(ApiService.class)
                        .getJointShortVideos(album.getAlbumId(), insPage + 1, INS_PAGE_SIZE),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> response) {
                        insLoading = false;
                        if (response.isSuccessful() && response.getData() != null) {
                            insPage++;
                            // Each response replaces the total. Redrawing the header row makes the
                            // clip section appear once the first clips exist.
                            insTotal = response.getData().getTotal();
                            if (response.getData().getList() != null) {
                                insEpisodes.addAll(response.getData().getList());
                            }
                            if (albumAdapter != null) {
                                albumAdapter.notifyItemChanged(AlbumAdapter.HEADER_POSITION);
                            }
                        }
                        if (callback != null) {
                            callback.onLoaded(insEpisodes, insTotal);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        insLoading = false;
                        LogUtil.logError(TAG, "clips: " + e.getMessage());
                        if (callback != null) {
                            callback.onLoaded(insEpisodes, -1);
                        }
                    }
                });
    }

    private void playIns(int index) {
        playingEpisodeIndex = index;
        // isSwitching marks that a clip rather than an episode is playing. Episode rows then lose
        // their highlight and the clip strip shows one instead.
        videoActivity.isSwitching = true;
        videoActivity.onEpisodeSelected(insEpisodes.get(index), index);
        syncInsPosition(index);
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    private void backToEpisodes() {
        // Resumes the episode kept in episodeIndex, which clip playback never changes.
        videoActivity.isSwitching = false;
        videoActivity.playEpisode(episodeIndex);
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    private void playEpisodeAt(int index) {
        // Tapping the episode already playing does nothing, except while a clip plays; then it
        // returns to that episode.
        if (index == episodeIndex && !videoActivity.isSwitching) {
            return;
        }
        videoActivity.playEpisode(index);
        videoActivity.isSwitching = false;
        selectEpisode(index);
    }

    private void openReferral(AlbumModel.ModuleReferralListBean referral) {
        // Builds a minimal album from the referral's fields and keeps this album's refer value
        // before opening it through VideoActivity.showLaunch.
        AlbumModel model = new AlbumModel();
        model.setAlbumId(referral.getAlbum_id());
        model.setName(referral.getName());
        model.setPicW(referral.getPic_w());
        model.setPicH(referral.getPic_h());
        model.setVideoType(referral.getVideo_type());
        model.setPlayType(referral.getPlayType());
        model.setmRefer(album.getmRefer());
        VideoActivity.showLaunch(videoActivity, model);
    }

    private PlaySourceModel insSource() {
        PlaySourceModel source = new PlaySourceModel();
        // A copy goes to the drawer, so later page loads here do not change the list it was given.
        source.setEpisodes(new ArrayList<>(insEpisodes));
        return source;
    }

    private PlaySourceModel currentSource() {
        if (album == null || album.getSourceList() == null || album.getSourceList().isEmpty()) {
            return null;
        }
        // Example: with 3 sources, index 5 gives 2 and index -1 gives 0.
        int index = Math.max(0, Math.min(playSourceIndex, album.getSourceList().size() - 1));
        return album.getSourceList().get(index);
    }

    private boolean isShowType(EnumAlbumShowType type) {
        try {
            // A null or non-numeric show type throws NumberFormatException in parseInt and counts
            // as no match.
            return album != null && EnumAlbumShowType.getByValue(Integer.parseInt(album.getShowType())) == type;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Asks for the detail ad when the round allows it: ads on, visible page, normal screen. */
    private void requestDetailAd() {
        // Checks in order: attached, no drawer open, no request yet this round, player state 10,
        // network up. Any miss ends the round with no request until restartAdTimer runs again.
        if (!isAdded() || paused || adReady || videoActivity.getPlayerState() != 10 || !NetworkUtils.isConnected()) {
            return;
        }
        AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
        Integer detailAdState = App.getWeakInstance().getSetting(AppConfig.DETAIL_CHANNEL);
        // Both the global ad switch and the detail position's state must be 1.
        if (appConfig == null || appConfig.getAdSwitch() != 1 || detailAdState == null || detailAdState != 1) {
            return;
        }
        // Set before the ids come back, so even a failed id request uses up the round.
        adReady = true;
        final long startTime = System.currentTimeMillis();
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        httpUtils.toSubscribe(httpUtils.createByGson(ApiService.class)
                        .getAdIds(1, 50, AppConfig.DETAIL_CHANNEL, ""),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<ResponseBean<AdIdBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<AdIdBean> response) {
                        if (!isAdded() || !response.isSuccessful() || response.getData() == null) {
                            return;
                        }
                        List<AdListBean.ListBean> slots = response.getData().getList();
                        // One provider is built once and reused; each round gives it fresh slots
                        // and a new start time.
                        if (adProvider == null) {
                            adProvider = new ExpressAdProvider(videoActivity);
                        }
                        adProvider.setSlots(slots);
                        adProvider.setStartTime(startTime);
                        adProvider.requestAds(AppConfig.DETAIL_CHANNEL,
                                new VideoInfoFragment$AdEventListener(VideoInfoFragment.this, startTime, true));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        LogUtil.logError(TAG, "detail ad ids: " + e.getMessage());
                    }
                });
    }

    /**
     * The page list: header, the detail ad, then the rows set through setNewData (episodes of
     * the chosen source and the recommended album). The ad slot holds one ad of whichever SDK won;
     * the setters of every kind put theirs there and any of them with null clears it.
     */
    public static class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

        /**
         * Fixed positions: header at 0, ad at 1, and setNewData rows from 2 on. The item count is
         * always the row count plus 2, even when there are no rows.
         */
        static final int HEADER_POSITION = 0;
        static final int AD_POSITION = 1;
        static final int FIRST_ITEM_POSITION = 2;
        /**
         * Any view type other than these two and FOOT falls to the episode layout in
         * onCreateViewHolder.
         */
        private static final int TYPE_HEADER = 100;
        private static final int TYPE_AD = 101;

        private final VideoInfoFragment fragment;
        private final List<VideoInfoItemType> items = new ArrayList<>();
        private final InsAdapter insAdapter;
        /** While set (the source picker is open) the header keeps its views as they are. */
        private boolean allLoaded;
        /**
         * Holds one ad of any kind. bindAd chooses how to draw it by its runtime type.
         */
        private Object ad;
        /** Set when an ad was put in the slot: the ad row draws it on its next bind. */
        public boolean needsRebind;
        /** Set when the ad in the slot changed or finished rendering: the ad row redraws. */
        public boolean adUpdated;

        AlbumAdapter(VideoInfoFragment fragment) {
            this.fragment = fragment;
            this.insAdapter = new InsAdapter(fragment);
        }

        public static VideoInfoFragment getFragment(AlbumAdapter adapter) {
            return adapter.fragment;
        }

        public static AlbumAdapter getEpisodeAdapter(AlbumAdapter adapter) {
            return adapter;
        }

        public static void setAllLoaded(AlbumAdapter adapter, boolean allLoaded) {
            adapter.allLoaded = allLoaded;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setNewData(List<VideoInfoItemType> data) {
            // The rows are copied, so later changes to the caller's list do not reach the adapter;
            // null leaves no rows. The header and ad positions stay because they are not part of
            // items.
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        int episodeCount() {
            // Counts NORMAL rows only, so the referral row lies outside selectEpisode's range
            // check.
            int count = 0;
            for (VideoInfoItemType item : items) {
                if (item.getItemType() == VideoInfoItemType.NORMAL) {
                    count++;
                }
            }
            return count;
        }

        public void setSdkAd(GdtDetailsNativeAdView adView) {
            putAd(adView);
        }

        public void setTemplateAd(DetailsAdBinder binder) {
            putAd(binder);
        }

        public void setNativeAd(DetailsNativeAdView adView) {
            putAd(adView);
        }

        public void setThirdPartyAd(FeedAdRenderer renderer) {
            putAd(renderer);
        }

        public void setFeedAd(TTFeedAd feedAd) {
            putAd(feedAd);
        }

        public void setExpressAd(TTNativeExpressAd expressAd) {
            putAd(expressAd);
        }

        public void setAmExpressAd(AMExpressAd expressAd) {
            putAd(expressAd);
        }

        public void setPrimaryAd(Object adView) {
            putAd(adView);
        }

        public void setSecondaryAd(Object adView) {
            putAd(adView);
        }

        public void setQuaternaryAd(Object adView) {
            putAd(adView);
        }

        /**
         * Only marks the slot and does not notify the adapter. The ad appears the next time
         * position 1 is bound.
         */
        private void putAd(Object newAd) {
            ad = newAd;
            needsRebind = true;
        }

        @Override
        public int getItemCount() {
            return FIRST_ITEM_POSITION + items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == HEADER_POSITION) {
                return TYPE_HEADER;
            }
            if (position == AD_POSITION) {
                return TYPE_AD;
            }
            // Row types come straight from the item, so the grid's span lookup and this method
            // agree on which rows are one column wide.
            return items.get(position - FIRST_ITEM_POSITION).getItemType();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layout;
            switch (viewType) {
                case TYPE_HEADER:
                    layout = R.layout.item_video_info_header;
                    break;
                case TYPE_AD:
                    layout = R.layout.item_video_info_ad;
                    break;
                case VideoInfoItemType.FOOT:
                    layout = R.layout.item_video_info_referral;
                    break;
                default:
                    layout = R.layout.item_play_list_episode;
                    break;
            }
            Holder holder = new Holder(inflater.inflate(layout, parent, false));
            // The clip strip's manager and adapter are set once per header holder. bindHeader only
            // tells the strip its data changed.
            if (viewType == TYPE_HEADER) {
                RecyclerView insRecycler = holder.find(R.id.info_ins_recycler);
                insRecycler.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
                insRecycler.setAdapter(insAdapter);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_HEADER) {
                // With allLoaded set, a full refresh leaves the header as drawn, so an open source
                // picker is not reset.
                if (!allLoaded) {
                    bindHeader(holder);
                }
            } else if (viewType == TYPE_AD) {
                bindAd(holder);
            } else if (viewType == VideoInfoItemType.FOOT) {
                bindReferral(holder, (AlbumModel.ModuleReferralListBean) items.get(position - FIRST_ITEM_POSITION).getT());
            } else {
                bindEpisode(holder, position - FIRST_ITEM_POSITION,
                        (PlayEpisodesModel) items.get(position - FIRST_ITEM_POSITION).getT());
            }
        }

        private void bindHeader(Holder holder) {
            AlbumModel album = fragment.album;
            if (album == null) {
                return;
            }
            holder.<TextView>find(R.id.info_album_name).setText(album.getName());
            holder.<TextView>find(R.id.info_album_info).setText(joinFacts(album));
            holder.find(R.id.info_btn_intro).setOnClickListener(v -> fragment.videoActivity.showDetailFragment());

            PlaySourceModel source = fragment.currentSource();
            ViewGroup sourceLayout = holder.find(R.id.info_source_layout);
            ImageView logoView = holder.find(R.id.info_source_logo);
            TextView sourceText = holder.find(R.id.info_source_name);
            ImageView indicator = holder.find(R.id.info_source_indicator);
            // The source indicator is reset to its unselected state on every header bind.
            indicator.setSelected(false);
            if (source != null) {
                sourceText.setText(EnumVideoChineseType.getString(source.getPlayType(), source.getName()));
                bindSourceLogo(logoView, source.getPlayType());
                // A new listener is made on each bind, holding the views it will change.
                sourceLayout.setOnClickListener(new VideoInfoFragment$AlbumAdapter$SourceClickListener(
                        this, indicator, album.getSourceList(), album, sourceText, logoView, sourceLayout));
            } else {
                sourceText.setText("");
                logoView.setVisibility(View.GONE);
                sourceLayout.setOnClickListener(null);
            }

            View download = holder.find(R.id.info_btn_download);
            // Download shows only for WEB2 sources.
            boolean downloadable = source != null && source.getPlayType() == EnumPlayerType.WEB2.getValue();
            download.setVisibility(downloadable ? View.VISIBLE : View.GONE);
            download.setOnClickListener(v -> fragment.videoActivity.showDownloadFragment());

            TextView episodeMore = holder.find(R.id.info_episode_more);
            episodeMore.setText(source != null ? episodeSummary(album, source) : "");
            episodeMore.setOnClickListener(v -> fragment.videoActivity.showSourceFragment());

            // The clip section stays hidden until at least one clip has loaded. loadIns redraws
            // the header when a page arrives.
            holder.find(R.id.info_ins_layout).setVisibility(fragment.insEpisodes.isEmpty() ? View.GONE : View.VISIBLE);
            holder.find(R.id.info_ins_more).setOnClickListener(v ->
                    fragment.videoActivity.showInsSourceFragment(fragment.insSource()));
            insAdapter.notifyDataSetChanged();
        }

        private void bindAd(Holder holder) {
            ViewGroup container = holder.find(R.id.info_ad_container);
            // An empty slot clears and hides the container and resets both flags, so a later ad is
            // drawn from scratch.
            if (ad == null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                needsRebind = false;
                adUpdated = false;
                return;
            }
            container.setVisibility(View.VISIBLE);
            // A drawn ad with neither flag set is left alone, so scrolling the ad row back into
            // view does not render it again.
            if (!needsRebind && !adUpdated && container.getChildCount() > 0) {
                return;
            }
            needsRebind = false;
            adUpdated = false;
            container.removeAllViews();
            // The four wrapper kinds draw into the container themselves, while the three raw ads
            // supply a view that is moved in. Any other object leaves the container empty but
            // visible.
            if (ad instanceof GdtDetailsNativeAdView) {
                ((GdtDetailsNativeAdView) ad).render(null, container, null);
            } else if (ad instanceof DetailsAdBinder) {
                ((DetailsAdBinder) ad).render(null, container, null);
            } else if (ad instanceof DetailsNativeAdView) {
                ((DetailsNativeAdView) ad).bindView(null, container, null);
            } else if (ad instanceof FeedAdRenderer) {
                ((FeedAdRenderer) ad).bindAd(null, container, null);
            } else if (ad instanceof TTFeedAd) {
                addAdView(container, ((TTFeedAd) ad).getAdView());
            } else if (ad instanceof TTNativeExpressAd) {
                addAdView(container, ((TTNativeExpressAd) ad).getExpressAdView());
            } else if (ad instanceof AMExpressAd) {
                addAdView(container, ((AMExpressAd) ad).getView());
            }
        }

        private void addAdView(ViewGroup container, View adView) {
            // A rendering SDK ad has no view yet; it is added when the render callback redraws.
            if (adView != null) {
                // A view can have only one parent, so it is detached from any earlier container
                // before being added.
                MediaUtils.removeFromParent(adView);
                container.addView(adView);
            }
        }

        @SuppressLint("SetTextI18n")
        private void bindEpisode(Holder holder, final int index, PlayEpisodesModel item) {
            TextView textView = holder.find(R.id.play_btn_episode);
            CardView cardView = holder.find(R.id.play_btn_view);
            // Text settings are set on every bind because a recycled holder keeps whatever an
            // earlier bind left.
            textView.setSingleLine(false);
            textView.setLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (fragment.isShowType(EnumAlbumShowType.TV)) {
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                // TV cells are made square by copying the card's height into its width.
                params.width = params.height;
                cardView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setText(item.getEpisode());
            } else {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                textView.setText(item.getName());
            }

            // A row is orange only while no clip is playing; during clip playback no episode row
            // is highlighted.
            if (index == fragment.episodeIndex && !fragment.videoActivity.isSwitching) {
                textView.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                cardView.setCardBackgroundColor(ColorUtils.getColor(R.color.default_bg_orange));
            } else {
                textView.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                cardView.setCardBackgroundColor(ColorUtils.getColor(R.color.default_btn_bg_gray));
            }

            // Trailers (any type but 1) carry the "预" badge, as in the episode drawer.
            TextView preShow = holder.find(R.id.tv_foreshow);
            if (item.getType() == 1) {
                preShow.setVisibility(View.GONE);
            } else {
                preShow.setText("预");
                preShow.setVisibility(View.VISIBLE);
                preShow.setTextColor(ColorUtils.getColor(R.color.white));
                float radius = MediaUtils.dp2px(4f, preShow.getContext());
                ShapeDrawable drawable = new ShapeDrawable();
                // Radii come in corner pairs starting top-left and going clockwise, so only the
                // bottom-left corner is rounded.
                drawable.setShape(new RoundRectShape(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius}, null, null));
                drawable.getPaint().setColor(ColorUtils.getColor(R.color.default_blue));
                preShow.setBackground(drawable);
            }
            // The check mark shows when the episode has a cached file path.
            holder.find(R.id.image_check).setVisibility(item.getCacheFilePath() != null ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> fragment.playEpisodeAt(index));
        }

        private void bindReferral(Holder holder, final AlbumModel.ModuleReferralListBean referral) {
            holder.<TextView>find(R.id.info_referral_name).setText(referral.getName());
            holder.<TextView>find(R.id.info_referral_sub).setText(referral.getSub_name());
            ImageView cover = holder.find(R.id.info_referral_cover);
            // The cover loads only for a non-blank URL.
            if (!StringUtils.isSpace(referral.getPic_w())) {
                MediaUtils.getInstance().loadImage(referral.getPic_w(), cover, cover.getContext());
            }
            holder.itemView.setOnClickListener(v -> fragment.openReferral(referral));
        }

        private static void bindSourceLogo(ImageView logoView, int playType) {
            EnumPlayerType type = EnumPlayerType.getByValue(playType);
            // Unknown play types and types without a logo both hide the view.
            if (type == null) {
                logoView.setVisibility(View.GONE);
                return;
            }
            int logo;
            switch (type) {
                case WEB:
                    logo = R.drawable.ic_default_head;
                    break;
                case WEB2:
                    logo = R.drawable.ic_default_head2;
                    break;
                case AIQIYI:
                    logo = R.drawable.logo_iqiyi;
                    break;
                case YOUKU:
                    logo = R.drawable.logo_youku;
                    break;
                case TX:
                    logo = R.drawable.logo_tx;
                    break;
                case MG:
                    logo = R.drawable.logo_mg;
                    break;
                case M1905:
                    logo = R.drawable.icon_play_1905_logo;
                    break;
                case OBRILOR:
                    logo = R.drawable.icon_play_fx_logo;
                    break;
                default:
                    logoView.setVisibility(View.GONE);
                    return;
            }
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(logo);
        }

        private static String joinFacts(AlbumModel album) {
            StringBuilder facts = new StringBuilder();
            // Blank facts are skipped and the rest are joined with " · ". Example: score "8.5",
            // blank year and area "HK" give "8.5 · HK".
            for (String fact : new String[]{album.getScore(), album.getScreenYear(), album.getAreaName()}) {
                if (!StringUtils.isSpace(fact)) {
                    if (facts.length() > 0) {
                        facts.append(" · ");
                    }
                    facts.append(fact);
                }
            }
            return facts.toString();
        }

        /** "30集全", "更新至第12集" (期 for variety shows); empty for other show types. */
        private String episodeSummary(AlbumModel album, PlaySourceModel source) {
            String unit;
            // The unit check comes first, so an album that is neither TV nor variety returns empty
            // even with an episode count. A blank current episode also gives empty.
            if (fragment.isShowType(EnumAlbumShowType.TV)) {
                unit = "集";
            } else if (fragment.isShowType(EnumAlbumShowType.VARIETY)) {
                unit = "期";
            } else {
                return "";
            }
            if (StringUtils.isSpace(source.getCurrentEpisode())) {
                return "";
            }
            // Status "1" gives the finished form; any other status, including null, gives the
            // updating form.
            if ("1".equals(source.getEpisodeStatus())) {
                return source.getCurrentEpisode() + unit + "全";
            }
            return "更新至第" + source.getCurrentEpisode() + unit;
        }

        static final class Holder extends RecyclerView.ViewHolder {
            Holder(@NonNull View itemView) {
                super(itemView);
            }

            <T extends View> T find(int id) {
                return itemView.findViewById(id);
            }
        }
    }

    /** The album's clips in the header: tap plays one in place. */
    static final class InsAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

        private final VideoInfoFragment fragment;

        InsAdapter(VideoInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's live list, so the count grows as pages load. Redraws come from
            // the fragment's notify calls.
            return fragment.insEpisodes.size();
        }

        @NonNull
        @Override
        public AlbumAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumAdapter.Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_info_ins, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumAdapter.Holder holder, int position) {
            final int index = position;
            PlayEpisodesModel clip = fragment.insEpisodes.get(position);
            TextView name = holder.find(R.id.info_ins_name);
            name.setText(clip.getName());
            // A clip is orange only while clips are playing and it is the one playing.
            boolean playing = fragment.videoActivity.isSwitching && fragment.playingEpisodeIndex == position;
            name.setTextColor(ColorUtils.getColor(playing ? R.color.default_font_orange : R.color.default_font_black));
            TextView duration = holder.find(R.id.info_ins_duration);
            String seconds = clip.getDurationSecond();
            // Duration is shown only when it is all digits. For example, "95" becomes 95000 ms
            // before formatting. Anything else shows empty.
            duration.setText(seconds != null && seconds.matches("\\d+")
                    ? PlayerUtils.stringForTime(Integer.parseInt(seconds) * 1000) : "");
            ImageView cover = holder.find(R.id.info_ins_cover);
            if (!StringUtils.isSpace(clip.getPicW())) {
                MediaUtils.getInstance().loadImage(clip.getPicW(), cover, cover.getContext());
            }
            // Tapping any clip plays it in place, even the one already playing.
            holder.itemView.setOnClickListener(v -> fragment.playIns(index));
        }
    }
}
