/*
 * Shows a vertically swiped feed of short video episodes in a ViewPager2 and plays the selected
 * page with one shared AVideoView that is moved into that page's container. initView builds the
 * starting list from the launch Intent or from the play source held on the App instance.
 * bindItemView then attaches the player to the chosen page and either plays a stored real URL or
 * resolves one through firstLoader. A second PlayerFxController, preloadLoader, resolves URLs for
 * later episodes one at a time and stores them on the items, while PreloadManager pauses and
 * resumes caching as the pager scrolls. Near the end of the list fetchEpisodes appends the next
 * API page, and the shared fields items, currentPosition and paused tie these callbacks together.
 */
package com.cydarex.qkvideo.ui.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AdItemType;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.album.AlbumActivity;
import com.cydarex.qkvideo.ui.instant.InstantAdapter;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.api.ApiService;
import app.model.TokenStub;
import app.player.fx.PlayerFxController;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;
import app.net.DefaultApiObserver;
import store.CacheStore;
import app.core.player.cache.PreloadManager;
import app.core.player.render.factory.ShortRenderViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * Each lifecycle and key override below wraps its super call with QAPM monitoring calls.
 */
@QAPMInstrumented
public class VideoShortActivity extends BaseActivity {

    /**
     * Serves both as the log tag and as the Intent key under which the AlbumModel travels.
     */
    public static final String TAG = "VideoShortActivity";
    /**
     * Intent key for the serialized PlaySourceModel whose episodes seed the feed when the list is
     * not handed over through the App instance.
     */
    public static final String PLAY_LIST_KEY = "play_list";

    private AlbumModel albumModel;
    /**
     * Backing list shared with the adapter; only entries of item type 2 hold a PlayEpisodesModel,
     * and playback, preloading and tracking skip every other entry.
     */
    private List<AdItemType> items = new ArrayList<>();
    private InstantAdapter adapter;
    private ViewPager2 viewPager;
    private AVideoView videoView;
    private AVideoFullController controller;
    /**
     * page is the API page requested by fetchEpisodes and pageSize the episodes per request;
     * onPageSelected increments page before each forward fetch.
     */
    private int page = 1, pageSize = 5;
    /**
     * Read by the first loader's failure path: only while false does a failure on the last item
     * trigger a fetch.
     */
    private boolean noMoreData = false;
    /**
     * Holder of the page the player is attached to; the seek listener uses it to hide and show
     * that page's bottom bar.
     */
    private BaseViewHolder currentHolder;
    /**
     * Set in onPause and cleared in onResume, so a URL that resolves or playback that starts while
     * the screen is hidden gets paused straight away.
     */
    private boolean paused = false;
    private int sourceFrom;
    /**
     * Used by the page scroll callbacks, but assigned late in initView, after initViewPager has
     * registered those callbacks.
     */
    private PreloadManager cache;
    /**
     * firstLoader resolves the URL of the page being shown and preloadLoader resolves URLs ahead
     * of it; each is replaced with a new instance for every request.
     */
    private PlayerFxController firstLoader, preloadLoader;
    /**
     * Index of the page the player is attached to; bindItemView sets it, and the loaders and state
     * listener read it to pick the next page.
     */
    private int currentPosition;
    /**
     * Guards the one-time view report for item 0 after the first non-empty fetch.
     */
    private boolean initialLoaded = false;
    /**
     * Layout variant handed to InstantAdapter; the value 2 also makes the episode name visible in
     * bindItemView.
     */
    private int adapterType = 1;
    /**
     * Favorite state of the bound episode, loaded from CacheStore in bindItemView and flipped by
     * the favorite button.
     */
    private boolean favorite=false;

    @BindView(R.id.refresh_instant)
    public SmartRefreshLayout refreshInstant;

    private RecyclerView recyclerView;

    /**
     * Builds the loader only when none exists, which is why callers that need a fresh request set
     * firstLoader to null first.
     */
    private void initFirstLoader() {

        if (firstLoader != null) return;
        firstLoader = new PlayerFxController();
        firstLoader.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> definitions, Definition defaultDefinition) {
                LogUtil.logError("VideoShortActivity", "onDefinition");
            }

            // Example: with 5 items and currentPosition 4, a failure fetches more episodes while
            // noMoreData is false; at currentPosition 2 it moves the pager to page 3, skipping the
            // broken episode.
            @Override
            public void onFailed(FSError fsError) {
                //加载失败：最后一条则请求数据，否则切到下一条
                if (currentPosition + 1 == items.size() && !noMoreData)
                    fetchEpisodes();
                else if (currentPosition < items.size())
                    viewPager.setCurrentItem(currentPosition + 1);
            }

            @Override
            public void onReceiveUrl(String urlDecompressed) {
                MediaUtils.logDebug(TAG, firstLoader.getReqData());
                videoView.setUrl(urlDecompressed);
                // While the screen is hidden, playback starts muted and is paused at once, leaving
                // the player loaded with the URL but silent until onResume.
                if (paused) videoView.setMute(true);
                videoView.start();
                MediaUtils.logDebug(TAG, "pageHidden:" + paused);
                if (paused) videoView.pause();
                // The preload chain starts from the page after the one being shown.
                preloadVideo(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Follows the same create-once rule as initFirstLoader; preloadVideo nulls the field before
     * each request.
     */
    private void initPreloadLoader() {
        if (preloadLoader != null) return;
        preloadLoader = new PlayerFxController();
        preloadLoader.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onDefinition(List<Definition> definitions, Definition defaultDefinition) {

            }

            // A failure here ends the preload chain, because the next preload starts only from
            // onReceiveUrl.
            @Override
            public void onFailed(FSError fsError) {

            }

            @Override
            public void onReceiveUrl(String urlDecompressed) {
                MediaUtils.logDebug(TAG, "preVideoUrl123:" + preloadLoader.getReqData());
                // Stores the resolved address on the episode whose play link equals the request's
                // code, so bindItemView can later play it without another request.
                applyResolvedUrlToItem(urlDecompressed, preloadLoader.getReqData().getCeCode());
                PreloadManager.getInstance(VideoShortActivity.this).addPreloadTask(urlDecompressed, viewPager.getCurrentItem());
                // Continues the chain with the first episode in list order that still lacks a real
                // URL. Example: items 0 to 4 where 0 to 2 already have URLs; resolving 3 starts 4,
                // and after 4 the scan finds nothing and stops.
                for (int i = 0; i < items.size(); i++) {
                    AdItemType type = items.get(i);
                    if (type.getItemType() == 2) {
                        PlayEpisodesModel episode = (PlayEpisodesModel) type.getT();
                        if (episode.getRealUrl() == null) {
                            preloadVideo(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the single player view and controller reused for every page; startTime begins the
     * timing that is sent with the play report.
     */
    private void initVideoView() {
        videoView = new AVideoView(activity);
        videoView.setRenderViewFactory(ShortRenderViewFactory.create());
        controller = new AVideoFullController(activity);
        videoView.setVideoController(controller);
        startTime = System.currentTimeMillis();
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Reacts to the player's numeric state codes: 5 moves to the next page, 0 restarts
                // the timer, 3 pauses again while the screen is hidden, and 2 sends the play
                // reports.
                if (playState == 5) {
                    //切换下一页
                    if (items.size() >= currentPosition + 1)
                        viewPager.setCurrentItem(currentPosition + 1, true);
                } else if (playState == 0) {
                    startTime = System.currentTimeMillis();
                } else if (playState == 3) {
                    //页面不可见时暂停
                    if (paused) videoView.pause();
                } else if (playState == 2) {
                    LogUtil.logError("VideoShortActivity", currentPosition + "curPosition");
                    // The reports use the item at currentPosition, the page bindItemView last
                    // attached the player to.
                    AdItemType itemType = items.get(currentPosition);
                    if (null != itemType && itemType.getItemType() == 2) {
                        PlayEpisodesModel episodes = (PlayEpisodesModel) itemType.getT();
                        EventTracker.trackPlayVv(VideoShortActivity.this,
                                episodes.getVideoId(), episodes.getName(),
                                "", "",
                                "", "", episodes.getChannel() != null ? episodes.getChannel() : "", "");
                        // The player-cycle report carries startTime, so it measures from the last
                        // reset in state 0 or from initVideoView.
                        DmpReporter.reportPlayerCycle("1", "", "",
                                episodes.getVideoId(), episodes.getName(), "fengxing", "-1", "", "",
                                startTime, true, "", "", "", "", "");

                    }
                }
            }
        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_instant;
    }


    /**
     * Pull-to-refresh and load-more are switched off, so the list grows only through
     * fetchEpisodes. An offscreen limit of 4 keeps neighbouring pages attached, and bindItemView
     * looks for a page's holder only among attached children.
     */
    private void initViewPager() {

        refreshInstant.setEnableRefresh(false);
        refreshInstant.setEnableLoadMore(false);
        viewPager = findViewById(R.id.instant_video_vp);
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(items, adapterType);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // backward records the direction of the last page change; lastPosition is taken at
            // drag start and after each selection, and it starts at 0.
            boolean backward;
            private int lastPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                //滑动状态_拖拽中
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastPosition = viewPager.getCurrentItem();
                }
                // Preloading runs only while the pager is at rest and is paused during drags and
                // settling, centred on currentPosition in the last known direction.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    cache.resumePreload(currentPosition, backward);
                } else {
                    cache.pausePreload(currentPosition, backward);

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);


            }

            // Page selection ignores re-selecting the same page. Because lastPosition starts at 0,
            // selecting page 0 also returns early, which is why initView binds page 0 itself.
            @Override
            public void onPageSelected(int position) {
                QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                super.onPageSelected(position);
                if (position == lastPosition) {
                    QAPMActionInstrumentation.onPageSelectedExit();
                    return;
                }
                backward = position < lastPosition;
                //接近末尾时加载下一页
                if (!backward && position + 4 >= items.size()) {
                    page++;
                    fetchEpisodes();
                }
                lastPosition = position;
                AdItemType itemType = items.get(position);
                if (null != itemType && itemType.getItemType() == 2) {
                    PlayEpisodesModel episodes = (PlayEpisodesModel) itemType.getT();
                    EventTracker.trackPlayCv(VideoShortActivity.this,
                            episodes.getVideoId(),
                            episodes.getName(), "", "",
                            "", "", episodes.getChannel() != null ? episodes.getChannel() : "");
                }
                // Binding is posted so that it runs after the pager has laid out the new page and
                // attached its holder.
                viewPager.post(() -> {
                    bindItem(position);
                });
                QAPMActionInstrumentation.onPageSelectedExit();
            }
        });

        // ViewPager2's first child is its internal RecyclerView; bindItemView scans that view's
        // children for the holder at a given position.
        recyclerView = ((RecyclerView) viewPager.getChildAt(0));

    }

    private void bindItem(int position) {
        bindItemView(position);
    }

    /**
     * Puts the episode list into the Intent under PLAY_LIST_KEY; with no "from" extra, initView
     * treats the launch as source 0.
     */
    public static void startActivity(@NonNull Context context, AlbumModel model, int position, PlaySourceModel sourceModel, int page) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, model);
        intent.putExtra("position", position);
        intent.putExtra(PLAY_LIST_KEY, sourceModel);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    /**
     * Passes only the album and layout variant; initView takes its single-episode branch when the
     * album is marked instant.
     */
    public static void startActivity(@NonNull Context context, AlbumModel model, int adapterType) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, model);
        intent.putExtra("adapterType", adapterType);
        context.startActivity(intent);
    }

    /**
     * With from equal to 1, the play source is parked on the App instance instead of the Intent;
     * initView reads it from there and clears it.
     */
    public static void startActivity(@NonNull Context context, AlbumModel model, int position, PlaySourceModel sourceModel, int page, int from) {
        Intent intent = new Intent(context, VideoShortActivity.class);
        intent.putExtra(TAG, model);
        intent.putExtra("position", position);
        intent.putExtra("page", page);
        intent.putExtra("from", from);
        if (from == 1) {
            App.getWeakInstance().playSource = sourceModel;
        } else {
            intent.putExtra(PLAY_LIST_KEY, sourceModel);
        }
        context.startActivity(intent);
    }

    /**
     * Millisecond timestamp of player setup or the latest state-0 change, sent with each play
     * report.
     */
    private long startTime;

    private void bindFirstItem() {
        bindItemView(0);
    }

    /**
     * Resolves the URL of item i only when that item is an episode still lacking a real URL; i
     * equal to the list size returns. For example, with 5 items, preloadVideo(5) after the last
     * page does nothing.
     */
    private void preloadVideo(int i) {
        MediaUtils.logDebug(TAG, "preVideoUrl:" + i);
        if (i == items.size()) return;
        AdItemType itemType = items.get(i);
        if (itemType.getItemType() == 2) {
            PlayEpisodesModel episode = (PlayEpisodesModel) itemType.getT();
            if (episode.getRealUrl() == null) {
                // Dropping the old loader makes initPreloadLoader build a new one with fresh
                // callbacks for this request.
                preloadLoader = null;
                initPreloadLoader();
                preloadLoader.initPlayer(this);
                preloadLoader.requestAndPrepareForUid(episode.getPlayLink(), episode.getVideoId());
            }
        }
    }

    /**
     * Requests the album's episodes for the current page and pageSize; the subscription is tied to
     * the activity's DESTROY event through lifecycleSubject.
     */
    private void fetchEpisodes() {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class)
                        .getJointShortVideos(albumModel.getAlbumId(), page, pageSize),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> info) {
                        if (info.isSuccessful()) {
                            List<PlayEpisodesModel> list = info.getData().getList();
                            // An unsuccessful response or an empty list leaves the feed unchanged.
                            if (list != null && list.size() > 0) {
                                // New episodes are appended and announced as an inserted range, so
                                // pages already shown keep their positions. For example, 5
                                // existing items plus 5 new ones gives an insert at 5 with a count
                                // of 5.
                                int startPosition = items.size();
                                for (PlayEpisodesModel model : list) {
                                    items.add(new AdItemType<PlayEpisodesModel>(model, 2));
                                }
                                adapter.notifyItemRangeInserted(startPosition, list.size());
                                if (!initialLoaded) {
                                    AdItemType itemType = items.get(0);
                                    if (null != itemType && itemType.getItemType() == 2) {
                                        PlayEpisodesModel episodes = (PlayEpisodesModel) itemType.getT();
                                        EventTracker.trackPlayCv(VideoShortActivity.this,
                                                episodes.getVideoId(),
                                                episodes.getName(), "", "",
                                                "", "", episodes.getChannel() != null ? episodes.getChannel() : "");
                                    }
                                    initialLoaded = true;
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Writes the URL onto the first episode whose play link equals playLink. An empty list or no
     * match changes nothing, and later episodes with a duplicate link are left untouched.
     */
    private void applyResolvedUrlToItem(String urlDecompressed, String playLink) {
        if (items.size() < 1) return;
        for (AdItemType type : items) {
            if (type.getItemType() == 2) {
                PlayEpisodesModel episode = (PlayEpisodesModel) type.getT();
                if (episode.getPlayLink().equals(playLink)) {
                    episode.setRealUrl(urlDecompressed);
                    break;
                }
            }
        }
    }

    /**
     * Moves the shared player into the attached holder whose layout position equals position. If
     * no attached child has that position, nothing changes, including currentPosition.
     */
    private void bindItemView(int position) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            BaseViewHolder holder = ((BaseViewHolder) view.getTag());
            if (holder == null) continue;
            if (holder.getLayoutPosition() != position) continue;
            currentHolder = holder;
            // Each bound page gets a visible back button that closes the screen and a 50 dp bottom
            // padding.
            holder.getView(R.id.av_btn_back).setVisibility(View.VISIBLE);
            holder.itemView.setPadding(0, 0, 0, DensityUtils.dp2px(50.0F));
            holder.getView(R.id.av_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    finish();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            // The shared player is released and detached from its previous container before reuse,
            // because adding a view that still has a parent would throw. A non-episode page
            // returns just after this and leaves the player detached.
            videoView.release();
            MediaUtils.removeFromParent(videoView);
            AdItemType itemType = items.get(position);
            if (null == itemType || itemType.getItemType() != 2) {
                return;
            }
            PlayEpisodesModel episode = (PlayEpisodesModel) itemType.getT();
            // The favorite state is looked up in CacheStore by the episode tag, so the button
            // reflects saves made elsewhere.
            if (null != CacheStore.getInstance().findFavorite(episode.getTag()))
                favorite = true;
            else favorite = false;
            holder.getView(R.id.av_full_btn_favorite).setSelected(favorite);
            // The album info is hidden on each bind. Five seconds later it fades in over 500 ms,
            // but only if the episode has a video with a non-empty album id.
            holder.getView(R.id.av_full_album_info).setVisibility(View.GONE);
            if (holder.getView(R.id.av_full_album_info).getVisibility() != View.VISIBLE)
                holder.getView(R.id.av_full_album_info).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (episode.getVideo() != null && !episode.getVideo().getAlbumId().isEmpty()) {
                            holder.getView(R.id.av_full_album_info).setVisibility(View.VISIBLE);
                            ObjectAnimator.ofFloat(holder.getView(R.id.av_full_album_info), "alpha", 0, 1).setDuration(500).start();
                        } else {
                            holder.getView(R.id.av_full_album_info).setVisibility(View.GONE);
                        }
                    }
                }, 5000);
            final AVideoFullView avFullView = holder.getView(R.id.ac_full_videoview);

            if (adapterType == 2) holder.getView(R.id.av_full_name).setVisibility(View.VISIBLE);
            // The listener uses currentHolder rather than holder, so it acts on whichever page is
            // bound when the seek happens.
            avFullView.setListener(new AVideoFullView.OnSeekListener() {
                @Override
                public void onSeekStop() {
                    currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                }

                @Override
                public void onSeekStart() {
                    currentHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                }
            });
            final FrameLayout container = holder.getView(R.id.instant_video_container);


            controller.addControlComponent(avFullView, true);
            // Index 1 places the player above the container's first child in drawing order.
            container.addView(videoView, 1);
            // A preloaded episode plays at once from the address PreloadManager gives for its real
            // URL. Otherwise a fresh firstLoader resolves the URL, and playback starts in its
            // onReceiveUrl.
            if (episode.getRealUrl() != null) {
                String urlDecompressed = PreloadManager.getInstance(activity).getPlayUrl(episode.getRealUrl());
                videoView.setUrl(urlDecompressed);
                videoView.start();
                currentPosition = position;

            } else {
                currentPosition = position;
                firstLoader = null;
                initFirstLoader();
                firstLoader.initPlayer(activity);
                firstLoader.requestAndPrepareForUid(episode.getPlayLink(), episode.getVideoId());
            }
            // Only the first matching holder is bound.
            break;
        }
    }

    /**
     * Handles three entry paths. With from equal to 1, the list comes from the App instance and
     * the adapter variant defaults to 2; an instant album starts from its single current episode
     * with page 0; any other album takes its list from PLAY_LIST_KEY. The list paths clamp the
     * position to at least 0.
     */
    @Override
    public void initView() {
        albumModel = (AlbumModel) getIntent().getSerializableExtra(VideoShortActivity.TAG);
        if (albumModel == null) {
            finish();
            return; // finish() does not end initView, which would go on to read the missing album
        }
        sourceFrom = getIntent().getIntExtra("from", 0);
        if (sourceFrom == 1) {
            //播放列表经由App传入
            currentPosition = getIntent().getIntExtra("position", 0);
            PlaySourceModel cachePlaySource = App.getWeakInstance().playSource;
            if (cachePlaySource != null) {
                if (null != cachePlaySource.getEpisodes()) {
                    for (PlayEpisodesModel model : cachePlaySource.getEpisodes()) {
                        items.add(new AdItemType<PlayEpisodesModel>(model, 2));
                    }
                }
            }
            // Clearing the App-held list after reading it stops a later launch from picking it up.
            App.getWeakInstance().playSource = null;
            page = getIntent().getIntExtra("page", 1);
            currentPosition = Math.max(currentPosition, 0);
            adapterType = getIntent().getIntExtra("adapterType", 2);

        } else {
            if (albumModel.isInstant()) {
                // Starting at 0 means the first increment in onPageSelected requests page 1.
                page = 0;
                items.add(new AdItemType<PlayEpisodesModel>(albumModel.getmCurrPlayEpisodes(), 2));
                adapterType = getIntent().getIntExtra("adapterType", 1);

            } else {
                currentPosition = getIntent().getIntExtra("position", 0);
                PlaySourceModel cachePlaySource = (PlaySourceModel) getIntent().getSerializableExtra(PLAY_LIST_KEY);
                for (PlayEpisodesModel model : cachePlaySource.getEpisodes()) {
                    items.add(new AdItemType<PlayEpisodesModel>(model, 2));
                }
                page = getIntent().getIntExtra("page", 1);
                currentPosition = Math.max(currentPosition, 0);
            }
        }
        initViewPager();
        initVideoView();

        // The loaders are built up front; bindItemView and preloadVideo replace them for each
        // request.
        initFirstLoader();
        initPreloadLoader();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child clicks act only on episode items that carry a video, and that video's
                // refer value is cleared before any navigation.
                AdItemType itemType = (AdItemType) adapter.getItem(position);
                if (null == itemType || itemType.getItemType() != 2) return;
                PlayEpisodesModel episodesData = (PlayEpisodesModel) itemType.getT();
                if (episodesData.getVideo() == null) return;
                episodesData.getVideo().setmRefer("");
                if (view.getId() == R.id.av_full_album_info) {
                    VideoActivity.launchFromEpisode(VideoShortActivity.this, episodesData);
                } else if (view.getId() == R.id.av_full_image_head) {

                    // When the list came from the App instance, the head image just closes this
                    // screen; otherwise it opens the album screen for the episode.
                    if (sourceFrom == 1) {
                        finish();
                    } else AlbumActivity.startActivity(VideoShortActivity.this, episodesData);
                } else if (view.getId() == R.id.av_full_btn_favorite) {
                    // The toggle relies on the favorite field from the last bind, not on the
                    // button's state. Saving wraps the episode in an instant AlbumModel keyed by
                    // its tag, the same shape initView's instant branch reads.
                    if (favorite) {
                        ToastUtils.showLong("");
                        view.setSelected(false);
                        CacheStore.getInstance().removeFavoriteItem(episodesData.getTag());
                    } else {
                        ToastUtils.showLong("收藏成功，可在[我的] 页面查看");
                        view.setSelected(true);

                        episodesData.getVideo().setmRefer("");
                        AlbumModel model = new AlbumModel();
                        model.setmCurrPlayEpisodes(episodesData);
                        model.setInstant(true);
                        model.setAlbumId(episodesData.getTag());
                        CacheStore.getInstance().addFavorite(model);
                    }
                    favorite = !favorite;
                }
            }
        });
        cache = PreloadManager.getInstance(activity);
        addData(null);
        // Page 0 is bound directly after 300 ms because onPageSelected ignores it; any other
        // position goes through setCurrentItem, whose selection callback binds the page.
        if (currentPosition == 0)
            viewPager.postDelayed(this::bindFirstItem, 300);
        else viewPager.setCurrentItem(currentPosition, false);
    }


    public void addData(View view) {
        int oldSize = items.size();
        adapter.notifyItemRangeChanged(oldSize, items.size());
    }

    /**
     * Releases the shared player and the current-page loader, then posts a sticky TokenStub on
     * EventBus so that a subscriber registering later still receives it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (firstLoader != null) {
            firstLoader.onDestroy();
        }
        firstLoader = null;
        EventBus.getDefault().postSticky(new TokenStub());
        if (cache != null) cache.removeAllPreloadTask(); // without an album initView ends before the cache is made
    }

    @Override
    public boolean isStatusBarLightMode() {
        return false;
    }


    /**
     * Marks the screen hidden before pausing, so player callbacks arriving after this pause
     * playback too.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Clears the hidden flag and resumes the shared player between the QAPM begin and end calls.
     */
    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        paused = false;
        if (videoView != null) {
            videoView.resume();
        }


        QAPMAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Tracing starts before super.onCreate, so the base creation falls inside the traced span.
     */
    @Override
    public void onCreate(Bundle bundle) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, keyEvent);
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

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
