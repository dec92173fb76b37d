/*
 * Shows one category of short video episodes as a vertically paged feed, with ads inserted between
 * episodes, or hands the whole area to an external SspViewInterface view instead. In feed mode,
 * initData builds a ViewPager2 over itemList, where item type 2 is an episode and type 1 is an ad,
 * and creates one shared AVideoView. startPlay moves that player into the holder of whichever page
 * is selected. loadEpisodes appends server pages. When an episode has no real URL yet,
 * FxPreloadManager resolves it: prefetchFrom sends background requests, startPlay sends urgent
 * ones, and the two listeners write the URL back and start playback. pageHidden, set from
 * setUserVisibleHint, gates playback and prefetching, and the listeners are unregistered in
 * onDestroy.
 */
package com.cydarex.qkvideo.ui.instant;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvenor.ssp.SspViewInterface;
import com.cyvenor.ssp.viewcard.BaseView;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdItemType;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.BaseItemType;
import com.cydarex.qkvideo.bean.FxPlayerBean;
import com.cydarex.qkvideo.bean.InstantCategoryBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.album.AlbumActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.CustomFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.AppConfig;
import app.ad.feed.DrawAdProvider;
import app.api.ApiService;
import app.player.fx.PlayerFxController;
import app.preload.FxPreloadManager;
import app.preload.InstantPreLoadManager;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;
import store.CacheStore;
import app.analytics.EventTracker;
import app.core.player.cache.PreloadManager;
import app.core.player.render.factory.ShortRenderViewFactory;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import xyz.doikki.videoplayer.player.BaseVideoView;

public class InstantChildFragment extends BaseMainFragment {
    @BindView(R.id.id_content_view)
    public FrameLayout idContentView;
    @BindView(R.id.refresh_instant)
    public SmartRefreshLayout refreshInstant;
    /**
     * Index into itemList of the page last handed to startPlay; the player state listener and both
     * fx listeners read it to know which episode is playing.
     */
    private int currentPosition = 0;
    private RecyclerView recyclerView;
    /**
     * Highest position at which an ad was rendered; startPlay renders an ad page only when its
     * position is greater, so scrolling back to an earlier ad does not render it again.
     */
    private int lastAdPosition;
    /**
     * Passed by reference to InstantAdapter, so every add, insert or clear here must be followed
     * by the matching adapter notify call.
     */
    private List<AdItemType> itemList = new ArrayList<>();
    private HashMap<String, String> playUrlMap = new LinkedHashMap<>();
    /**
     * One player instance reused for every page; startPlay detaches it from the old page and
     * attaches it to the new one.
     */
    private AVideoView videoView;
    private InstantAdapter adapter;
    private AVideoFullController videoController;
    /**
     * One-based page number sent to the server; it is incremented before each load-more request
     * and reset to 1 on pull-to-refresh.
     */
    private int currentPage = 1;
    private int pageSize = 15;
    /**
     * Both ad holders are only destroyed and cleared here, on hide and on destroy.
     */
    private PlayerFxController firstAdHolder;
    private PlayerFxController secondAdHolder;
    /**
     * Holder of the page that currently owns the player; the seek listener toggles this holder's
     * bottom bar.
     */
    private BaseViewHolder currentHolder;
    /**
     * reloadAdLoader shifts the current loader into this field before creating a new one;
     * startPlay renders through this one when it is set.
     */
    private DrawAdProvider previousAdLoader;
    private DrawAdProvider adLoader;
    /**
     * Read for getAdSwitch; ads are requested only when it equals 1.
     */
    private AppConfigBean appConfig;

    private FxPreloadManager.FxResponseListener fxListener;
    private FxPreloadManager.FxResponseListener cacheFxListener;
    /**
     * Set by onRetry and cleared when a page changes or a load succeeds.
     */
    private boolean needsInitialLoad = false;
    /**
     * True until setUserVisibleHint reports the page visible; while true, playback is paused or
     * muted and no prefetching happens.
     */
    private boolean pageHidden = true;
    public AdModel adModel;
    private boolean initialLoadFinished = false;
    /**
     * Index at which the next ad is inserted. It grows by 6 after each insertion and by 5 when an
     * ad request fails or changes status.
     */
    private int nextAdPosition = 15;
    private InstantCategoryBean category;
    private long lastSwitchTime = 0;

    private static final int MAX_CACHE_SIZE = 100;

    /**
     * The category is stored under the "title" key, which initData reads back; the id argument is
     * not stored.
     */
    public static InstantChildFragment newInstance(int id, InstantCategoryBean categoryBean) {
        Bundle bundle = new Bundle();
        InstantChildFragment instantChildFragment = new InstantChildFragment();
        bundle.putSerializable("title", categoryBean);
        instantChildFragment.setArguments(bundle);
        return instantChildFragment;
    }

    // 添加SspView接口
    private SspViewInterface sspView;

    /**
     * If category is already set, initData has run, so the feed is swapped for the ssp view at
     * once; otherwise initData calls showSspView later. The context is cast to Activity to clear
     * the keep-screen-on flag.
     */
    public void setSspView(SspViewInterface sspView) {
        this.sspView = sspView;
        if (category != null) {
            // 隐藏原有的ViewPager
            refreshInstant.setVisibility(View.GONE);

            // 显示SspView
            idContentView.setVisibility(View.VISIBLE);
            idContentView.removeAllViews();
            // The interface object must also be a BaseView view, because it is cast before being
            // added.
            idContentView.addView((BaseView) sspView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            // 开始SspView逻辑
            sspView.start();

            // 取消屏幕常亮
            if (getContext() != null) {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Fills an empty list from InstantPreLoadManager's cached episodes for this category as type 2
     * items. It needs the adapter, so it must run after initViewPager.
     */
    public void loadCachedEpisodes() {
        if (itemList.size() == 0) {
            List<PlayEpisodesModel> subscriptionEpisodes = InstantPreLoadManager.getInstance().getEpisodes(category.getCode());
            if (subscriptionEpisodes != null) {
                for (PlayEpisodesModel item : subscriptionEpisodes) {
                    itemList.add(new AdItemType(item, 2));
                }
                adapter.notifyItemRangeInserted(0, subscriptionEpisodes.size());
            }
        }
    }

    /**
     * Refreshes only when something is already shown; an empty list is left to the initial load
     * path.
     */
    public void reloadEpisodes() {
        LogUtil.logError(TAG, "videoList.size()" + itemList.size());
        if (itemList.size() == 0) {
            return;
        }
        loadEpisodes(true);
    }

    /**
     * On an empty list, cached episodes are shown first and page 1 is then fetched as a
     * non-refresh load; loadEpisodes treats a 2 or 3 item list as that cache and replaces it. The
     * rootView argument is not read.
     */
    public void loadInitialData(View rootView) {
        // 使用缓存
        int lastCount = itemList.size();
        if (lastCount == 0) {
            loadCachedEpisodes();
            loadEpisodes(false);
        } else {
            adapter.notifyItemRangeChanged(lastCount, itemList.size());
        }
    }


    /**
     * Marks a retry as pending once; later calls while the flag is set do nothing.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (needsInitialLoad) {
            return;
        }
        needsInitialLoad = true;
    }

    /**
     * The order matters: initViewPager creates the adapter that loadInitialData notifies, and
     * initVideoView creates the player that loadEpisodes queries. In ssp mode none of this runs,
     * so the adapter, player and listeners stay null and the ssp view is attached 100 ms later
     * through a post on the content view.
     */
    @Override
    public void initData() {
        category = (InstantCategoryBean) getArguments().getSerializable("title");
        appConfig = CacheStore.getInstance().getAppConfig("");
        adModel = new AdModel();
        if (sspView != null) {
            idContentView.postDelayed(() -> showSspView(), 100);
        } else {
            initViewPager();
            initVideoView();
            initFxListeners();
            initRefresh();
            loadInitialData(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_instant;
    }


    private void initViewPager() {
        viewPager = getView().findViewById(R.id.instant_video_vp);
        // Keeping four pages bound on each side means the neighbours of the current page are
        // usually attached, so startPlay can find their holders among the RecyclerView's children.
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(itemList, 2);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            private boolean forward;
            private int lastPosition;


            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The page at the start of a drag is remembered so onPageSelected can tell the
                // direction and ignore a drag that settles back on the same page.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastPosition = viewPager.getCurrentItem();
                }

                // Preloading is paused while the pager moves and resumed for the current position
                // once it settles.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    PreloadManager.getInstance(_mActivity).resumePreload(currentPosition, forward);
                } else {
                    PreloadManager.getInstance(_mActivity).pausePreload(currentPosition, forward);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                super.onPageSelected(position);
                LogUtil.logError(TAG, "onPageSelected:" + TimeUtils.getNowString() + "position:" + position + "curItem" + lastPosition);


                // Reselecting the same page, or any selection while the list is empty, exits early
                // without starting playback.
                if (position != lastPosition && itemList.size() != 0) {
                    needsInitialLoad = false;
                    lastSwitchTime = System.currentTimeMillis();
                    // forward is true when moving to a smaller index, that is, back up the feed.
                    // For example, going from 3 to 4 gives forward false.
                    forward = position < lastPosition;
                    if (!forward) {
                        // Load-more starts when the new page is within 4 of the end. With 15
                        // items, reaching index 11 (11 + 4 = 15) requests the next page.
                        if (position + 4 >= itemList.size()) {
                            currentPage++;
                            loadEpisodes(false);
                        }
                    }

                    // An ad is requested five pages before its slot. With nextAdPosition at 15,
                    // arriving at index 10 while moving down calls reloadAdLoader, and the ad is
                    // later inserted at 15.
                    if (!forward && position == nextAdPosition - 5) {
                        if (appConfig.getAdSwitch() == 1) {
                            reloadAdLoader();
                        }
                    }


                    BaseItemType itemType = itemList.get(position);
                    if (itemType != null && itemType.getItemType() == 2) {
                        PlayEpisodesModel currentVideo = (PlayEpisodesModel) itemType.getT();
                    }
                    lastPosition = position;
                } else {
                    QAPMActionInstrumentation.onPageSelectedExit();
                    return;
                }
                if (!pageHidden) {
                    // Posted so the pager has laid out the newly selected page before startPlay
                    // searches for its holder.
                    viewPager.post(() -> startPlay(position));
                }
                QAPMActionInstrumentation.onPageSelectedExit();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                BaseItemType itemType = (BaseItemType) adapter.getItem(position);
                if (itemType != null && itemType.getItemType() == 2) {

                    PlayEpisodesModel currentItem = (PlayEpisodesModel) itemType.getT();
                    currentItem.getVideo().setmRefer("");
                    if (view.getId() == R.id.view_immer_topositive) {
                        VideoActivity.launchFromEpisode(_mActivity, currentItem);
                    } else if (view.getId() == R.id.av_full_image_head) {
                        AlbumActivity.startActivity(_mActivity, currentItem);
                    } else if (view.getId() == R.id.av_full_btn_favorite) {
                        // isFavorite was set by startPlay for the episode now playing, so this
                        // toggle assumes the clicked page is the current one.
                        if (isFavorite) {
                            ToastUtils.showLong("");
                            view.setSelected(false);
                            CacheStore.getInstance().removeFavoriteItem(currentItem.getTag());
                        } else {
                            ToastUtils.showLong("收藏成功，可在[我的] 页面查看");
                            view.setSelected(true);
                            currentItem.getVideo().setmRefer("");
                            AlbumModel<PlayEpisodesModel> albumModel = new AlbumModel<>();
                            albumModel.setmCurrPlayEpisodes(currentItem);
                            albumModel.setInstant(true);
                            albumModel.setAlbumId(currentItem.getTag());
                            CacheStore.getInstance().addFavorite(albumModel);
                        }
                        isFavorite = !isFavorite;
                    }
                }
            }
        });
        // ViewPager2's first child is its internal RecyclerView; startPlay walks its children to
        // find holders.
        recyclerView = ((RecyclerView) viewPager.getChildAt(0));

    }


    /**
     * Static, so it is shared by every instance of this fragment. It is reset on hide so that the
     * next visible hint sends one play report.
     */
    private static boolean hasShownOnce;

    /**
     * Hiding pauses the player, releases every player registered under the "list" tag, and
     * destroys both ad holders. Showing resumes the player after a 500 ms delay.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (sspView != null) {
            sspView.visibleChanged(hidden);
        }
        if (hidden) {
            if (videoView != null) videoView.pause();
            MediaUtils.getVideoViewManager().releaseByTag("list");
            hasShownOnce = false;
            if (firstAdHolder != null) {
                firstAdHolder.onDestroy();
            }
            firstAdHolder = null;
            if (secondAdHolder != null) {
                secondAdHolder.onDestroy();
            }
            secondAdHolder = null;
        } else if (viewPager != null) {
            viewPager.postDelayed(() -> {
                resumeVideo();
            }, 500);

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !pageHidden) {
            videoView.resume();
        }
    }


    private ObjectAnimator animator;
    private Runnable hightLightRunnable;

    /**
     * 加载剧集数据
     *
     * @param isRefresh
     */
    private void loadEpisodes(boolean isRefresh) {
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        ApiService apiService = httpUtils.createByGson(ApiService.class);
        httpUtils.toSubscribe(apiService.getClipShortVideos(currentPage, pageSize, category.getCode()), ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject, new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> playInformationEntity) {
                        if (playInformationEntity.isSuccessful()) {
                            refreshInstant.finishRefresh();
                            refreshInstant.finishLoadMore();
                            List<PlayEpisodesModel> models = playInformationEntity.getData().getList();
                            List<PlayEpisodesModel> subscriptionEpisodes = InstantPreLoadManager.getInstance().getEpisodes(category.getCode());
                            int lastCount = itemList.size();
                            // A list of exactly 2 or 3 items is taken to be the cache from
                            // loadCachedEpisodes. It is cleared, and the first server entries are
                            // overwritten with the cached episodes, so the rows already on screen
                            // keep the same episodes.
                            if (itemList.size() == 2 || itemList.size() == 3) {
                                itemList.clear();
                                if (subscriptionEpisodes != null) {
                                    for (int i = 0; i < subscriptionEpisodes.size(); i++) {
                                        models.remove(i);
                                        models.add(i, subscriptionEpisodes.get(i));
                                    }
                                }
                            }
                            needsInitialLoad = false;
                            // A refresh discards everything, including inserted ads, before the
                            // new page is added.
                            if (isRefresh) {
                                itemList.clear();
                            }
                            for (PlayEpisodesModel model : models) {
                                itemList.add(new AdItemType(model, 2));
                            }
                            // Prefetching restarts after the visible page so that upcoming
                            // episodes get resolved URLs.
                            prefetchFrom(viewPager.getCurrentItem() + 1);
                            if (isRefresh) {
                                // The pager jumps to 0 without animation before rebinding;
                                // playback starts 500 ms later only if the page is visible.
                                viewPager.setCurrentItem(0, false);
                                adapter.notifyDataSetChanged();
                                if (!pageHidden) {
                                    viewPager.postDelayed(() -> {
                                        startPlay(currentPosition);

                                    }, 500);
                                }

                            } else {
                                // After a load that started with at most three items, the player
                                // may not have started yet, so playback is started unless the
                                // player is already playing.
                                if (lastCount <= 3) {
                                    if (videoView.getCurrentPlayState() != BaseVideoView.STATE_PLAYING) {
                                        if (!pageHidden) {
                                            viewPager.postDelayed(() -> startPlay(currentPosition), 500);
                                        }
                                    }
                                }

                                LogUtil.logError(TAG, "size:" + lastCount + "models.size():" + models.size());
                                // For example, with 3 cached items lastCount is 3 and the list is
                                // rebuilt to 15 entries, so 12 insertions from index 3 are
                                // reported; the first three rows hold the same cached episodes.
                                adapter.notifyItemRangeInserted(lastCount, itemList.size() - lastCount);
                            }
                            // Runs only once, after the first successful load.
                            if (!initialLoadFinished) {
                                BaseItemType first = itemList.get(0);
                                if (first != null && first.getItemType() == 2) {
                                    PlayEpisodesModel model = (PlayEpisodesModel) first.getT();
                                }
                                initialLoadFinished = true;
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both refresh and load-more spinners are stopped on failure, so the
                        // layout does not stay in a loading state.
                        refreshInstant.finishRefresh();
                        refreshInstant.finishLoadMore();
                        super.onError(e);
                    }
                });

    }

    /**
     * 更新默认播放地址
     *
     * @param url
     * @param pageUrl
     */
    private void updateRealUrl(String url, String pageUrl) {
        if (itemList.size() < 1) {
            return;
        }
        for (BaseItemType itemType : itemList) {
            if (itemType.getItemType() != 2) {
                continue;
            }
            PlayEpisodesModel entity = (PlayEpisodesModel) itemType.getT();
            if (entity.getPlayLink().equals(pageUrl)) {
                entity.setRealUrl(url);
                break;
            }
        }
    }


    /**
     * Animates the text view's background colour once over 1500 ms using ArgbEvaluator. With a
     * repeat count of 0, the REVERSE mode never takes effect.
     */
    private void startHightlightRunnable(TextView textView) {
        if (textView != null) {
            textView.setBackgroundColor(Color.parseColor(""));
            animator = ObjectAnimator.ofInt(textView, "backgroundColor", new int[]{});
            animator.setDuration(1500);
            animator.setEvaluator(new ArgbEvaluator());
            animator.setRepeatCount(0);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }


    private boolean isFavorite = false;

    /**
     * Synchronized because it is reached from several posted runnables. It finds the attached
     * child whose holder's layout position equals position; if that page is not attached yet,
     * nothing happens.
     */
    private synchronized void startPlay(int position) {
        LogUtil.logError(TAG, "startPlay:" + category + position);
        if (itemList.size() == 0) {
            return;
        }
        int childCount = recyclerView.getChildCount();
        videoView.setMute(false);
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            BaseViewHolder viewHolder = (BaseViewHolder) view.getTag();
            if (viewHolder != null && viewHolder.getLayoutPosition() == position) {
                currentHolder = viewHolder;
                // The player is released and detached from its old parent before being added to
                // this page, because a view can have only one parent.
                videoView.release();
                FrameLayout adView = viewHolder.getView(R.id.av_ad_view);
                MediaUtils.removeFromParent(videoView);
                BaseItemType itemType = itemList.get(position);
                if (itemType != null && itemType.getItemType() == 2) {
                    PlayEpisodesModel currentItem = (PlayEpisodesModel) itemType.getT();

                    AVideoFullView fullVideoView = viewHolder.getView(R.id.ac_full_videoview);
                    fullVideoView.setListener(new AVideoFullView.OnSeekListener() {


                        @Override
                        public void onSeekStop() {
                            currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSeekStart() {
                            currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);


                        }
                    });

                    // The favorite state is reloaded from the store for each new page, and the
                    // click listener toggles from this shared flag.
                    isFavorite = CacheStore.getInstance().findFavorite(currentItem.getTag()) != null;
                    viewHolder.getView(R.id.av_full_name).setVisibility(View.VISIBLE);

                    FrameLayout videoViewContainer = viewHolder.getView(R.id.instant_video_container);
                    viewHolder.getView(R.id.av_full_btn_favorite).setSelected(isFavorite);
                    // The entry to the full album is hidden when the episode has no video or an
                    // empty album id.
                    if (currentItem.getVideo() == null || currentItem.getVideo().getAlbumId().isEmpty()) {
                        viewHolder.getView(R.id.view_immer_topositive).setVisibility(View.GONE);
                    } else {
                        viewHolder.getView(R.id.view_immer_topositive);
                        viewHolder.getView(R.id.view_immer_topositive).setVisibility(View.VISIBLE);
                        // Any earlier highlight animation and pending highlight runnable are
                        // cancelled before a new one is scheduled 2 seconds out, so only the
                        // current page is highlighted.
                        if (animator != null) {
                            animator.cancel();
                            viewHolder.getView(R.id.tv_immer_topositive).setBackgroundColor(Color.parseColor(""));
                        }
                        viewHolder.getView(R.id.view_immer_topositive).removeCallbacks(hightLightRunnable);
                        hightLightRunnable = () -> startHightlightRunnable((TextView) viewHolder.getView(R.id.tv_immer_topositive));
                        viewHolder.getView(R.id.view_immer_topositive).postDelayed(hightLightRunnable, 2000);

                    }

                    // The controller drops the previous page's components and takes this page's
                    // full view.
                    videoController.removeAllControlComponent();
                    videoController.addControlComponent(fullVideoView, true);
                    // Index 1 places the player above the container's first child.
                    videoViewContainer.addView(videoView, 1);
                    // Registered under the "list" tag so onHiddenChanged can release it by that
                    // tag.
                    MediaUtils.getVideoViewManager().add(videoView, "list");
                    // With a cached real URL, playback starts at once through PreloadManager's
                    // play URL. When hidden, it is started and then paused, so it is prepared but
                    // not playing.
                    if (currentItem.getRealUrl() != null) {
                        String proxyUrl = PreloadManager.getInstance(_mActivity).getPlayUrl(currentItem.getRealUrl());
                        videoView.setUrl(proxyUrl);
                        LogUtil.logError(TAG, "has url" + category + proxyUrl);
                        videoView.start();
                        MediaUtils.logDebug(TAG,
                                "pageHidden:" + pageHidden);
                        if (pageHidden) {
                            videoView.pause();
                        }

                        currentPosition = position;
                    } else {
                        this.currentPosition = position;
                        FxPlayerBean fxPlayerBean = new FxPlayerBean();
                        fxPlayerBean.setPlayLink(currentItem.getPlayLink());
                        fxPlayerBean.setVideoId(currentItem.getVideoId());
                        fxPlayerBean.setTag(category.getCode());
                        LogUtil.logError(TAG, "createPlayer" + category);
                        FxPreloadManager.getInstance().enqueueUrgent(fxPlayerBean);

                    }

                } else if (itemType != null && itemType.getItemType() == 1) {
                    currentPosition = position;
                    if (lastAdPosition < position) {
                        if (previousAdLoader != null) {
                            previousAdLoader.setContainer(adView);
                            previousAdLoader.renderAd();
                        } else {
                            adLoader.setContainer(adView);
                            adLoader.renderAd();
                        }
                        lastAdPosition = currentPosition;
                    }
                }
                break;
            }
        }
    }

    /**
     * Called 500 ms after the fragment is shown again; it does not check whether the player
     * exists.
     */
    private void resumeVideo() {
        videoView.resume();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sspView != null) {
            sspView.onViewConfigChanged(newConfig);
        }
    }

    /**
     * Same swap as in setSspView, used when the ssp view was set before initData ran.
     */
    private void showSspView() {
        refreshInstant.setVisibility(View.GONE);
        idContentView.setVisibility(View.VISIBLE);
        idContentView.removeAllViews();
        idContentView.addView((BaseView) sspView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        sspView.start();
    }

    /**
     * 重新加载广告
     */
    private void reloadAdLoader() {
        previousAdLoader = adLoader;
        adLoader = new DrawAdProvider(_mActivity);
        adLoader.loadAd(AppConfig.DRAW_AD_ID, null, false, new DrawAdProvider.ExpressAdCallback() {
            // Written only in onAdClose2, so earlier reports pass 0.
            private long requestStartTime;

            @Override
            public void onAdError2(AdData ad, String msg) {
                // On failure the slot moves 5 further. From 15 it becomes 20, so the next request
                // fires at index 15 when moving down.
                nextAdPosition += 5;
                DmpReporter.reportAdEvent(5, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, msg, "");
            }


            @Override
            public void onAdClose2(AdData ad) {
                requestStartTime = System.currentTimeMillis();
                DmpReporter.reportAdEvent(3, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, "", "");

            }

            @Override
            public void onAdShow2(AdData ad) {
                MediaUtils.logDebug(TAG, "curAdModel.getAdType()" + adModel.getAdType());
                DmpReporter.reportAdEvent(7, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, "", adModel.getAdType());
            }

            @Override
            public void onAdListLoaded(AdData ad, List<?> list) {
                for (TTNativeExpressAd item : (List<TTNativeExpressAd>) list) {
                    if (item.getImageMode() == 5 || item.getImageMode() == 15) {
                        adModel.setAdType("");
                    } else {
                        adModel.setAdType("");

                    }
                }
                DmpReporter.reportAdEvent(4, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, "", adModel.getAdType());
                // computeNextAdIndex may push the slot past the current position first. If the
                // slot is beyond the list, the ad is appended unless the last item is already an
                // ad. After inserting, the slot advances by 6; for example, an insert at 15 leads
                // to the next slot at 21 and the next request at 16.
                int computeAdIndex = computeNextAdIndex();
                if (computeAdIndex > itemList.size() - 1) {
                    if (itemList.get(itemList.size() - 1).getItemType() != 1) {
                        itemList.add(new AdItemType(adLoader.getExpressAd(), 1));
                        adapter.notifyItemInserted(itemList.size() - 1);
                        nextAdPosition += 6;
                        LogUtil.logError(TAG, "请求了广告并加入了");

                    } else {
                        LogUtil.logError(TAG, "请求了广告但是没有加入了");
                    }
                } else {
                    LogUtil.logError(TAG, "请求了广告并加入了");
                    itemList.add(computeAdIndex, new AdItemType(adLoader.getExpressAd(), 1));
                    adapter.notifyItemInserted(computeAdIndex);
                    nextAdPosition += 6;

                }
            }

            @Override
            public void onAdClick2(AdData ad) {
                MediaUtils.logDebug(TAG, "curAdModel.getAdType()" + adModel.getAdType());
                DmpReporter.reportAdEvent(8, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, "", adModel.getAdType());

            }

            @Override
            public void onAdStatusChanged(AdData ad, String status) {
                // A status change is reported with the same event code as an error, and it also
                // moves the slot 5 further.
                nextAdPosition += 5;
                DmpReporter.reportAdEvent(5, "draw", "", new AdData(AppConfig.DRAW_AD_ID), requestStartTime, status, "");
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onVideoAdComplete() {

            }

            @Override
            public void onAdReady(AdData ad) {

            }

            @Override
            public void onCountdownFinish(AdData ad) {

            }

            @Override
            public void onAdSkip2(AdData ad) {

            }
        });


    }

    /**
     * 查找下一个广告页位置
     *
     * @return
     */
    private int computeNextAdIndex() {
        if (currentPosition > nextAdPosition) {
            nextAdPosition += 6;
            return computeNextAdIndex();
        }
        return nextAdPosition;
    }


    private long lastPlayStartTime;

    /**
     * Builds the shared player and controller. Its state listener moves to the next page when a
     * video finishes, keeps the player paused while hidden, and sends play reports.
     */
    private void initVideoView() {
        videoView = new AVideoView(_mActivity);
        videoView.setRenderViewFactory(ShortRenderViewFactory.create());
        videoController = new AVideoFullController(_mActivity);
        videoView.setVideoController(videoController);
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                LogUtil.logError(TAG, "playState:" + playState + " timer:" + TimeUtils.getNowString());
                switch (playState) {
                    case BaseVideoView.STATE_PLAYBACK_COMPLETED:
                        // On completion the pager scrolls smoothly to the next page, whose
                        // selection then starts its playback.
                        if (itemList.size() >= currentPosition + 1) {
                            viewPager.setCurrentItem(currentPosition + 1, true);
                        }
                        break;
                    case BaseVideoView.STATE_PLAYING:
                        // A player that starts while the fragment is hidden is paused immediately;
                        // pausing in startPlay alone can be too early.
                        if (pageHidden) {
                            videoView.pause();
                        }
                        break;
                    case BaseVideoView.STATE_PREPARED:
                        LogUtil.logError(TAG, currentPosition + "curPosition");
                        if (itemList.size() == 0) {
                            return;
                        }
                        // Only episode pages are reported; an ad at currentPosition ends handling
                        // here.
                        BaseItemType itemType = itemList.get(currentPosition);
                        if (itemType == null ||
                                itemType.getItemType() != 2) {
                            return;
                        }
                        PlayEpisodesModel episodesEntity = (PlayEpisodesModel) itemType.getT();
                        if (episodesEntity != null) {
                            EventTracker.trackPlayVv(getContext(), episodesEntity.getVideoId(), episodesEntity.getName(), "", "", "", "", episodesEntity.getChannel(), "");
                            DmpReporter.reportPlayerCycle("1", "", "", episodesEntity.getVideoId(), episodesEntity.getName(), "fengxing", "-1", "", "",
                                    lastPlayStartTime, true, "", "", "", "", "");
                        }
                        break;
                    // The IDLE state sends a play report and records the time, and the PREPARED
                    // branch later passes that time to DmpReporter.
                    case BaseVideoView.STATE_IDLE:
                        if (itemList.size() == 0 || itemList.get(currentPosition).getItemType() != 2) {
                            return;
                        }
                        PlayEpisodesModel entity = (PlayEpisodesModel) itemList.get(currentPosition).getT();
                        if (entity != null) {
                            EventTracker.trackPlayCv(getContext(), entity.getVideoId(), entity.getName(), "", "", "", "", entity.getChannel());
                        }
                        lastPlayStartTime = System.currentTimeMillis();
                        break;
                }
            }

        });

        // Released once so the player starts in a known idle state before any page claims it.
        videoView.release();
    }


    /**
     * Each listener is created and registered only when its field is null, so repeated calls do
     * not register duplicates with the singleton manager.
     */
    private void initFxListeners() {

        if (fxListener == null) {
            fxListener = new FxPreloadManager.FxResponseListener() {
                @Override
                public void onDefinition2(FxPlayerBean fxPlayerBean) {

                }

                //得到播放链接
                @Override
                public void onReceiveUrl2(FxPlayerBean fxPlayerBean) {
                    LogUtil.logError(TAG, "initFxController-onReceiveUrl" + category + fxPlayerBean.getPlayLink());
                    // The manager is a singleton shared by every category fragment, so responses
                    // for other categories' tags are ignored.
                    if (fxPlayerBean.getTag().equals(category.getCode())) {
                        // The flag stays true only while no episode scanned so far already holds
                        // this URL. Once an entry with it is found, no later entry is updated and
                        // playback is not restarted for a URL already stored.
                        boolean isFirstResulte = true;
                        for (BaseItemType itemType : itemList) {
                            if (itemType.getItemType() != 2) {
                                continue;
                            }
                            PlayEpisodesModel entity = (PlayEpisodesModel) itemType.getT();

                            if (entity.getRealUrl() != null && entity.getRealUrl().equals(fxPlayerBean.getUrl())) {
                                isFirstResulte = false;
                            }
                            if (isFirstResulte) {
                                if (entity.getPlayLink().equals(fxPlayerBean.getPlayLink())) {
                                    entity.setRealUrl(fxPlayerBean.getUrl());
                                }
                            }

                        }
                        // A new URL replaces whatever the player had. It is muted when hidden, and
                        // paused when hidden and the current page is not an episode.
                        if (isFirstResulte) {
                            videoView.release();
                            videoView.setUrl(fxPlayerBean.getUrl());
                            if (pageHidden) {
                                videoView.setMute(true);
                            }
                            videoView.start();
                            if (pageHidden && itemList.get(currentPosition).getItemType() != 2) {
                                videoView.pause();
                            }
                        }
                    }
                }

                @Override
                public void onFailed2(FxPlayerBean fxPlayerBean) {
                    if (Objects.equals(fxPlayerBean.getTag(), category.getCode())) {
                        LogUtil.logError(TAG, "initFxController-fsError" + category);
                        if (currentPosition + 1 == itemList.size()) {
                            currentPage++;
                            loadEpisodes(false);
                        } else if (currentPosition < itemList.size()) {
                            viewPager.setCurrentItem(currentPosition + 1);
                        }

                    }
                }

            };
            FxPreloadManager.getInstance().addFxResponseListener(fxListener);
        }

        // cacheFxListener负责缓存真实地址到本地，并提前获取真实地址
        if (cacheFxListener == null) {
            cacheFxListener = new FxPreloadManager.FxResponseListener() {
                @Override
                public void onDefinition2(FxPlayerBean fxPlayerBean) {

                }

                @Override
                public void onReceiveUrl2(FxPlayerBean fxPlayerBean) {
                    // Every response for this category stores its URL. Non-urgent responses also
                    // cache the media, except for tag "-1" at position 0, and then call
                    // prefetchFrom again. Since prefetchFrom queues one unresolved episode per
                    // call, the chain walks forward one episode per response.
                    if (fxPlayerBean.getTag().equals(category.getCode())) {
                        LogUtil.logError(TAG, "pre_response" + fxPlayerBean.getTag());
                        updateRealUrl(fxPlayerBean.getUrl(), fxPlayerBean.getPlayLink());
                        if (!fxPlayerBean.isUrgent()) {
                            LogUtil.logError(TAG, "pre_response_isUrgent" + fxPlayerBean.getTag());
                            if (!Objects.equals(fxPlayerBean.getTag(), "-1") || currentPosition != 0) {
                                PreloadManager.getInstance(getContext()).preload(fxPlayerBean.getUrl(), viewPager.getCurrentItem());
                            }

                            prefetchFrom(currentPosition + 1);
                        }
                    }
                }

                @Override
                public void onFailed2(FxPlayerBean fxPlayerBean) {

                }
            };
            FxPreloadManager.getInstance().addCacheFxResponseListener(cacheFxListener);
        }
    }

    /**
     * Pull-to-refresh restarts at page 1 with a full reload, and load-more fetches the next page
     * and appends it.
     */
    private void initRefresh() {
        refreshInstant.setRefreshFooter(new CustomFooter(getContext()));
        refreshInstant.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1;
                loadEpisodes(true);
            }
        });
        refreshInstant.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                loadEpisodes(false);

            }
        });
    }


    /**
     * Skips ads and episodes that already have a real URL, and queues a background resolve for the
     * first remaining one only. It does nothing past the end or while hidden; recursion depth is
     * at most the number of remaining items.
     */
    private void prefetchFrom(int startIndex) {
        LogUtil.logError(TAG, "preVideoUrl:" + startIndex);
        if (startIndex >= itemList.size()) {
            return;
        }
        if (pageHidden) {
            return;
        }


        BaseItemType itemType = itemList.get(startIndex);
        if (itemType.getItemType() != 2) {
            prefetchFrom(startIndex + 1);
            return;
        }
        PlayEpisodesModel item = (PlayEpisodesModel) itemType.getT();
        if (item.getRealUrl() != null) {
            prefetchFrom(startIndex + 1);
            return;
        }
        FxPlayerBean playerBean = new FxPlayerBean();
        playerBean.setPlayLink(item.getPlayLink());
        playerBean.setVideoId(item.getVideoId());
        playerBean.setTag(category.getCode());
        FxPreloadManager.getInstance().enqueue(playerBean);
    }


    @Override
    public void onDestroyView() {
        // In ssp mode the hosted view is detached before the view hierarchy is torn down.
        if (sspView != null) {
            idContentView.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Besides releasing the player and ad holders, it clears every preload task and unregisters
     * both listeners, which the singleton manager would otherwise keep calling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (firstAdHolder != null) {
            firstAdHolder.onDestroy();
        }
        firstAdHolder = null;
        if (secondAdHolder != null) {
            secondAdHolder.onDestroy();
        }
        secondAdHolder = null;
        PreloadManager.getInstance(_mActivity).removeAllPreloadTask();
        FxPreloadManager.getInstance().removeFxResponseListener(fxListener);
        FxPreloadManager.getInstance().removeCacheFxResponseListener(cacheFxListener);


    }

    private ViewPager2 viewPager;

    /**
     * Drives pageHidden and the ssp view's visibility. Becoming visible prefetches ahead and
     * starts the current page after 150 ms; becoming hidden pauses the player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.logError(TAG, "setUserVisibleHint" + category + isVisibleToUser);
        pageHidden = !isVisibleToUser;
        if (sspView != null) {
            LogUtil.logError(TAG, "sspViewInterface.visibleChanged" + isVisibleToUser);
            sspView.visibleChanged(isVisibleToUser);
        }


        if (isVisibleToUser) {
            if (viewPager != null) {
                prefetchFrom(viewPager.getCurrentItem() + 1);
            }
            if (itemList.size() > currentPosition) {
                viewPager.postDelayed(() -> startCurrentPlay(), 150);

            }
            // Reports the current item once per show while hasShownOnce is false. The cast assumes
            // the item at currentPosition is an episode.
            if (!hasShownOnce) {
                hasShownOnce = true;
                if (itemList.size() == 0 || currentPosition >= itemList.size()) {
                    return;
                }
                PlayEpisodesModel currentItem = (PlayEpisodesModel) itemList.get(currentPosition).getT();
                EventTracker.trackPlayCv(getContext(), currentItem.getVideoId(), currentItem.getName(), "", "", "",
                        "", currentItem.getChannel());
            }
        } else {
            if (videoView != null) {
                videoView.pause();

            }
        }
    }

    /**
     * Wraps startPlay so the posted delay reads currentPosition when it runs, not when it was
     * posted.
     */
    private void startCurrentPlay() {
        startPlay(currentPosition);
    }


}
