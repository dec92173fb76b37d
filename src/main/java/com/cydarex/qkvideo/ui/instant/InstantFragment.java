/*
 * Runs a vertical short-video feed in a ViewPager2 whose adapter shares the items list, where type
 * 2 items are episodes and type 1 items are ads. When a page is accepted as selected, playAt moves
 * the single shared videoView into that page's holder. It then plays the episode's resolved URL
 * through PreloadManager, or starts urlLoader to resolve the play link first. The preloader
 * resolves later episodes one request at a time and queues them for caching, and drag state pauses
 * or resumes that caching. Forward scrolling near the end requests more data and, when the ad
 * switch is on, loads an ad. The pageHidden and scheduled flags keep hidden pages prepared but
 * paused. initData must run before any callback, since it creates the pager, player, loaders and
 * cacheProxy.
 */
package com.cydarex.qkvideo.ui.instant;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.mediaplayer.player.component.AVideoFullController;
import com.cydarex.mediaplayer.player.component.AVideoFullView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdItemType;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.AppConfig;
import app.ad.feed.DrawAdProvider;
import app.api.ApiService;
import app.player.fx.PlayerFxController;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.analytics.EventTracker;
import app.net.DefaultApiObserver;
import store.CacheStore;
import app.core.player.cache.PreloadManager;
import app.core.player.render.factory.ShortRenderViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import xyz.doikki.videoplayer.player.BaseVideoView;

@Deprecated
public class InstantFragment extends BaseMainFragment {
    /**
     * Index in items of the page playAt last started; completion and failure handlers advance from
     * it.
     */
    private int currentPosition = 0;
    /**
     * Backing list of the adapter, mutated in place, so each insertion must be followed by a
     * matching notify call.
     */
    private List<AdItemType> items = new ArrayList<>();
    private HashMap<String, String> urlMap = new LinkedHashMap<>();
    private ViewPager2 viewPager;
    /**
     * Both loaders are destroyed and recreated before each request, so getReqData inside a
     * callback refers to that callback's own request.
     */
    private PlayerFxController preloader;
    private PlayerFxController urlLoader;
    private InstantAdapter adapter;
    private AVideoView videoView;
    private AVideoFullController fullController;
    private int page = 1;
    private int pageSize = 15;
    private RecyclerView recyclerView;
    private BaseViewHolder currentViewHolder;
    /**
     * Set once a delayed playCurrent has been posted after becoming visible, so later visible
     * hints only resume; cleared when the fragment is hidden.
     */
    private boolean scheduled = false;
    /**
     * Keeps onRetry from starting a second request while one is in flight; reset on both success
     * and error.
     */
    private boolean loading = false;
    /**
     * Set from setUserVisibleHint; playback paths still start the player but pause it right away
     * while this is true.
     */
    private boolean pageHidden = false;
    /**
     * Lets the first successful response track a play of item 0 exactly once.
     */
    private boolean initialized = false;

    private PreloadManager cacheProxy;

    private AppConfigBean appConfig;

    private DrawAdProvider adLoader;
    private DrawAdProvider previousAdLoader;
    private boolean adLoading;//一条广告还在请求中
    public AdModel adModel;
    private int adPosition = 15;//下一次最早加入信息流的位置


    /**
     * Time of the last accepted page selection, compared against SCROLL_DEBOUNCE_MS.
     */
    private long lastSwitchTime = 0;

    public static InstantFragment newInstance(int fetch, String collectId) {
        Bundle bundle = new Bundle();
        InstantFragment inst = new InstantFragment();
        inst.setArguments(bundle);
        return inst;
    }


    /**
     * Does nothing if a loader exists. playAt nulls the field first, so each request gets a fresh
     * instance bound to this listener.
     */
    private void initUrlLoader() {
        if (urlLoader != null) return;
        urlLoader = new PlayerFxController();

        urlLoader.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onReceiveUrl(String url) {
                MediaUtils.logDebug(tag, urlLoader.getReqData());
                // Stores the URL on the episode whose play link equals the request's code, so
                // returning to that page later skips resolution.
                applyRealUrl(url, urlLoader.getReqData().getCeCode());
                // Drops the previous source before the new URL is set.
                videoView.release();


                videoView.setUrl(url);
                // Muting before start keeps a hidden page silent in the moment before the pause
                // below; playAt unmutes on the next play.
                if (pageHidden) {
                    videoView.setMute(true);
                }
                videoView.start();
                MediaUtils.logDebug(tag, "pageHidden:" + pageHidden);
                if (pageHidden) {
                    videoView.pause();
                }

                // Once the visible page has its URL, resolution ahead starts with the following
                // page.
                preloadAt(viewPager.getCurrentItem() + 1);
            }

            @Override
            public void onDefinition(List<Definition> data, Definition defaultDefinition) {

            }

            // If the failing page is the last item, more data is requested; otherwise the pager
            // skips ahead. With 10 items, currentPosition 9 calls onRetry, and currentPosition 4
            // moves to page 5.
            @Override
            public void onFailed(FSError error) {
                if (currentPosition + 1 == items.size()) {
                    onRetry();
                } else {
                    if (currentPosition < items.size()) {
                        viewPager.setCurrentItem(currentPosition + 1);
                    }
                }
            }
        });
    }

    /**
     * On success it stores the URL and queues a cache task keyed with the page now shown. It then
     * starts resolving the first episode that still has no real URL, so resolution walks the list
     * one request at a time. onFailed starts no next request, so a failure ends that walk.
     */
    private void initPreloader() {
        if (preloader != null) return;
        preloader = new PlayerFxController();
        preloader.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onReceiveUrl(String url) {
                MediaUtils.logDebug(tag, "preVideoUrl123:" + preloader.getReqData());
                applyRealUrl(url, preloader.getReqData().getCeCode());
                //加入预加载任务后，继续解析下一个还没有地址的视频
                PreloadManager.getInstance(getContext()).addPreloadTask(url, viewPager.getCurrentItem());
                for (int i = 0; i < items.size(); i++) {
                    AdItemType item = items.get(i);
                    if (item.getItemType() == 2) {
                        PlayEpisodesModel model = (PlayEpisodesModel) item.getT();
                        if (model.getRealUrl() == null) {
                            preloadAt(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDefinition(List<Definition> suts, Definition defaultDefinition) {

            }

            @Override
            public void onFailed(FSError error) {

            }
        });
    }

    /**
     * Creates the one player view that playAt moves between page holders; its full controller
     * receives each episode page's AVideoFullView.
     */
    private void initVideoView() {

        videoView = new AVideoView(_mActivity);
        videoView.setRenderViewFactory(ShortRenderViewFactory.create());

        fullController = new AVideoFullController(_mActivity);
        videoView.setVideoController(fullController);

        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Completion scrolls to the next page, which runs onPageSelected and then playAt
                // for it.
                if (playState == 5) { // 播放完成
                    if (items.size() >= currentPosition + 1) {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                } else if (playState == 3) { // 播放中
                    if (pageHidden) {
                        videoView.pause();
                    }
                } else if (playState == 2) { // 准备完成

                    LogUtil.logError(tag, currentPosition + "curPosition");
                    AdItemType curItem = items.get(currentPosition);
                    if (curItem != null && curItem.getItemType() == 2) {
                        PlayEpisodesModel model = (PlayEpisodesModel) curItem.getT();
                    }

                }
            }
        });
    }

    private void initViewPager() {

        viewPager = _mActivity.findViewById(R.id.instant_video_vp);
        // Keeps up to four neighbouring pages laid out, so their holders are children of
        // recyclerView when playAt searches for them.
        viewPager.setOffscreenPageLimit(4);
        adapter = new InstantAdapter(items, 2);
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER); //防止滑动到头有官方回弹效果
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Page recorded at drag start and after each accepted selection; direction and
            // same-page checks compare against it.
            private int lastSelectedPage;
            private boolean scrollingBackward;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Recording the page at drag start makes a drag that settles back on the same page
                // return early in onPageSelected.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    lastSelectedPage = viewPager.getCurrentItem();
                }
                // Preload caching runs only while the pager is idle; dragging and settling pause
                // it, passing the scroll direction.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    cacheProxy.resumePreload(currentPosition, scrollingBackward);
                } else {
                    cacheProxy.pausePreload(currentPosition, scrollingBackward);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == lastSelectedPage)
                    return;
                // 防抖
                if (System.currentTimeMillis() - lastSwitchTime < SCROLL_DEBOUNCE_MS)
                    return;
                lastSwitchTime = System.currentTimeMillis();
                //是否向回滑动
                scrollingBackward = position < lastSelectedPage;

                // Requests more data when the selection moves forward to within four pages of the
                // end. With 15 items, selecting position 11 gives 15 >= 15, so page is incremented
                // and onRetry runs; loading blocks repeats.
                if (!scrollingBackward && (position + 4) >= items.size()) {
                    page += 1;
                    onRetry();
                }

                // Loads an ad when moving forward to five pages before adPosition, if ads are
                // switched on and no ad request is pending. With adPosition 15, this starts at
                // position 10.
                if (!scrollingBackward && position >= adPosition - 5 && appConfig.getAdSwitch() == 1 && !adLoading) {
                    loadAd();
                }

                AdItemType curItem = items.get(position);
                if (curItem != null && curItem.getItemType() == 2) {
                    PlayEpisodesModel model = (PlayEpisodesModel) curItem.getT();
                    EventTracker.trackPlayCv(getContext(), model.getVideoId(), model.getName(), "", "", "", "", model.getChannel());
                }


                lastSelectedPage = position;
                // Posted so the holder for the new position is attached before playAt searches the
                // RecyclerView children.
                viewPager.post(() -> playAt(position));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // The first child of a ViewPager2 is its internal RecyclerView; playAt walks its attached
        // children.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);

    }

    /**
     * Debounce window for page selections, in milliseconds.
     */
    private static final int SCROLL_DEBOUNCE_MS = 100;


    private void resumeVideo() {
        videoView.resume();
    }

    private void playCurrent() {
        playAt(currentPosition);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_instant;
    }

    private void preloadAt(int position) {
        MediaUtils.logDebug(tag, "preVideoUrl:" + position);
        // Position equal to the size is one past the last item, so there is nothing to preload.
        if (position == items.size()) //已经是最后一项
            return;
        AdItemType item = items.get(position);
        if (item.getItemType() == 2) {
            PlayEpisodesModel model = (PlayEpisodesModel) item.getT();
            // Ad items and episodes that already have a URL start no request. Otherwise the old
            // preloader is destroyed, which abandons its pending request, and a fresh one is
            // created.
            if (model.getRealUrl() == null) {
                if (preloader != null) {
                    preloader.onDestroy();
                }
                preloader = null;
                initPreloader();
                preloader.initPlayer(_mActivity);
                preloader.requestAndPrepareForUid(model.getPlayLink(), model.getVideoId());
            }
        }
    }

    private void loadAd() {
        // Blocks further ad loads until this request succeeds or errors. The replaced loader is
        // kept as previousAdLoader, which playAt prefers when rendering an ad page.
        adLoading = true;
        previousAdLoader = adLoader;
        adLoader = new DrawAdProvider(_mActivity);
        adLoader.loadAd(AppConfig.DRAW_AD_SLOT, null, false, new DrawAdProvider.ExpressAdCallback() {
            @Override
            public void onAdReady(AdData adData) {

            }

            @Override
            public void onAdListLoaded(AdData adData, List<?> adList) {
                // Clears the pending flag so a later qualifying selection can request again.
                adLoading = false;
                List<TTNativeExpressAd> expressAdList = (List<TTNativeExpressAd>) adList;
                for (TTNativeExpressAd ad : expressAdList) {
                    if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                        adModel.setAdType("");
                    } else {
                        adModel.setAdType("");
                    }
                }
                // computeAdPosition may raise adPosition itself. With adPosition 15 and
                // currentPosition 20, it returns 21 and the ad is inserted at 21, or appended if
                // items has 21 or fewer entries. adPosition then becomes 27.
                int position = computeAdPosition();
                //计算插入的位
                if (position > items.size() - 1)
                    items.add(new AdItemType(adLoader.getExpressAd(), 1));
                else
                    items.add(position, new AdItemType(adLoader.getExpressAd(), 1));
                // the ad went to the end or to position, whichever is lower
                adapter.notifyItemInserted(Math.min(position, items.size() - 1));
                // The next ad slot is six pages after this one.
                adPosition += 6;
            }

            @Override
            public void onAdError2(AdData adData, String error) {
                // Clears the pending flag so the next qualifying selection can retry.
                adLoading = false;
            }

            @Override
            public void onAdClick2(AdData adData) {
                MediaUtils.logDebug(tag, "curAdModel.getAdType()" + adModel.getAdType());
                // The click is tracked with the type held in the shared adModel.
                EventTracker.trackAdClick8(getContext(), "", adModel.getAdType(), "draw-jx");
            }

            @Override
            public void onAdShow() {

            }


            @Override
            public void onAdShow2(AdData adData) {
                MediaUtils.logDebug(tag, "curAdModel.getAdType()" + adModel.getAdType());
                String adId = "";
                EventTracker.trackAdClick7(getContext(), adId, adModel.getAdType(), "draw-jx");
            }


            @Override
            public void onAdSkip2(AdData data) {

            }

            @Override
            public void onAdClose2(AdData data) {

            }

            @Override
            public void onAdStatusChanged(AdData adData, String status) {

            }

            @Override
            public void onVideoAdComplete() {

            }

            @Override
            public void onCountdownFinish(AdData adData) {

            }
        });
    }

    public void refreshItems(View view) {
        int size = items.size();
        adapter.notifyItemRangeChanged(size, items.size());
    }

    /**
     * Advances adPosition in steps of 6 while the current page is past it, so the ad is never
     * placed behind the viewer. This mutates the field. With currentPosition 20 and adPosition 15,
     * it goes 15 to 21 and returns 21; if the two are equal, the value is returned unchanged.
     */
    private int computeAdPosition() {
        if (currentPosition > adPosition) {
            adPosition += 6;
            return computeAdPosition();
        }
        return adPosition;
    }

    /**
     * Only the first episode with a matching play link is updated; an empty list returns at once.
     */
    private void applyRealUrl(String url, String uid) {
        if (items.size() < 1) return;
        for (AdItemType it : items) {
            if (it.getItemType() == 2) {
                PlayEpisodesModel model = (PlayEpisodesModel) it.getT();
                if (model.getPlayLink().equals(uid)) {
                    model.setRealUrl(url);
                    break;
                }
            }
        }
    }

    /**
     * Acts only if the holder for position i is currently attached; otherwise nothing changes,
     * including currentPosition. The player is released and detached from its old page before
     * being placed, and an ad page instead gets an ad rendered into its container.
     */
    private synchronized void playAt(int i) {
        int count = recyclerView.getChildCount();

        // Undoes the mute that onReceiveUrl applies while the page is hidden.
        videoView.setMute(false);

        for (int childIndex = 0; childIndex < count; childIndex++) {
            View view = recyclerView.getChildAt(childIndex);
            // Relies on each item view's tag holding its holder.
            BaseViewHolder holder = (BaseViewHolder) view.getTag();
            if (holder != null && holder.getLayoutPosition() == i) {
                currentViewHolder = holder;

                videoView.release();

                FrameLayout container = holder.getView(R.id.av_ad_view);
                // Clears any ad views this page kept from an earlier visit.
                container.removeAllViews();

                // An Android view can have only one parent, so the player is detached before
                // addView below.
                MediaUtils.removeFromParent(videoView);

                AdItemType curItem = items.get(i);
                if (curItem != null && curItem.getItemType() == 2) {

                    PlayEpisodesModel item = (PlayEpisodesModel) curItem.getT();
                    AVideoFullView fullView = holder.getView(R.id.ac_full_videoview);
                    fullView.setListener(new AVideoFullView.OnSeekListener() {
                        @Override
                        public void onSeekStop() {
                            // Uses currentViewHolder, so the bottom bar toggled is the one on the
                            // page that was played most recently.
                            currentViewHolder.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSeekStart() {
                            currentViewHolder.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                        }
                    });
                    FrameLayout videoContainer = holder.getView(R.id.instant_video_container);

                    fullController.addControlComponent(fullView, true);
                    // Index 1 places the player above the container's first child in drawing
                    // order.
                    videoContainer.addView(videoView, 1);
                    // Registered under the "list" tag so onHiddenChanged can release it by that
                    // tag.
                    MediaUtils.getVideoViewManager().add(videoView, "list");

                    if (item.getRealUrl() != null) {
                        // A resolved URL is played through the preload cache's URL, so data cached
                        // ahead of time is reused.
                        String proxyUrl = PreloadManager.getInstance(_mActivity).getPlayUrl(item.getRealUrl());
                        videoView.setUrl(proxyUrl);
                        videoView.start();
                        MediaUtils.logDebug(tag, "pageHidden:" + pageHidden);
                        if (pageHidden) {
                            videoView.pause();
                        }
                        currentPosition = i;
                    } else {
                        // currentPosition is set before resolution, so a failure callback advances
                        // from this page.
                        currentPosition = i;
                        if (urlLoader != null) {
                            urlLoader.onDestroy();
                        }
                        urlLoader = null;
                        initUrlLoader();
                        urlLoader.initPlayer(_mActivity);
                        urlLoader.requestAndPrepareForUid(item.getPlayLink(), item.getVideoId());
                    }

                } else if (curItem != null && curItem.getItemType() == 1) {
                    // Ad pages render through the previous ad loader when one exists, otherwise
                    // through the current one.
                    if (previousAdLoader == null) {
                        adLoader.setContainer(container);
                        adLoader.renderAd();
                    } else {
                        previousAdLoader.setContainer(container);
                        previousAdLoader.renderAd();
                    }
                }
                break;
            }
        }

    }

    /**
     * Requests a page of episodes tied to the DESTROY lifecycle event. Each returned episode is
     * appended as a type 2 item, resolution of the page after the current one starts, and the
     * inserted range beginning at the old size is notified.
     */
    private void requestData() {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getClipShortVideos(0, pageSize, "-1"),
                ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
            @Override
            public void onSuccess(PageResponseBean<PlayEpisodesModel> data) {
                loading = false;
                // An unsuccessful response leaves items unchanged.
                if (data.isSuccessful()) {

                    List<PlayEpisodesModel> list = data.getData().getList();
                    int pos = items.size();
                    for (PlayEpisodesModel item : list) {
                        items.add(new AdItemType(item, 2));
                    }

                    preloadAt(viewPager.getCurrentItem() + 1);
                    adapter.notifyItemRangeInserted(pos, list.size());

                    // The first page is never reported by onPageSelected, because position 0
                    // equals the initial lastSelectedPage, so its play is tracked here.
                    if (!initialized) {
                        AdItemType curItem = items.get(0);
                        if (curItem != null && curItem.getItemType() == 2) {
                            PlayEpisodesModel model = (PlayEpisodesModel) curItem.getT();
                            EventTracker.trackPlayCv(getContext(), model.getVideoId(), model.getName(), "", "", "", "", model.getChannel());
                        }
                        initialized = true;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Resetting the flag lets a later onRetry send a new request after a failure.
                loading = false;
                super.onError(e);
            }
        });
    }


    @Override
    public void onRetry() {
        super.onRetry();
        // A call made while a request is in flight is ignored.
        if (loading) return;
        loading = true;
        requestData();
    }


    @Override
    public void initData() {

        // The UI setup steps run before cacheProxy is assigned; cacheProxy is used only by scroll
        // callbacks.
        appConfig = CacheStore.getInstance().getAppConfig("");
        adModel = new AdModel();
        initViewPager();
        initVideoView();
        initUrlLoader();
        initPreloader();

        cacheProxy = PreloadManager.getInstance(_mActivity);
        refreshItems(null);

    }

    /**
     * Releases the player, destroys both loaders and removes every queued preload task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (urlLoader != null) {
            urlLoader.onDestroy();
            urlLoader = null;
        }
        if (preloader != null) {
            preloader.onDestroy();
            preloader = null;
        }
        cacheProxy.removeAllPreloadTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses playback, releases views tagged "list" and destroys both loaders, dropping
        // any pending resolution. It also clears scheduled, so the next visible hint posts a fresh
        // playCurrent.
        if (hidden) {
            videoView.pause();
            MediaUtils.getVideoViewManager().releaseByTag("list");
            scheduled = false;

            if (urlLoader != null) {
                urlLoader.onDestroy();
            }
            urlLoader = null;
            if (preloader != null) {
                preloader.onDestroy();
            }
            preloader = null;

        } else {
            // Resumes half a second after being shown again.
            viewPager.postDelayed(this::resumeVideo, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.start();
    }


    /**
     * Visible with no items, or with a play already scheduled, only resumes. The first visible
     * hint with items posts playCurrent after 500 ms, and becoming invisible pauses.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MediaUtils.logDebug(tag, "setUserVisibleHint");
        pageHidden = !isVisibleToUser;
        if (isVisibleToUser) {
            if (items.size() == 0 || scheduled) {
                videoView.resume();
            } else {
                scheduled = true;
                viewPager.postDelayed(this::playCurrent, 500);
            }
        } else {
            videoView.pause();
        }
    }


}
