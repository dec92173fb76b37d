/*
 * Builds and runs one channel page of the home screen. It pages drawer modules from the API and
 * flattens each module into typed rows for a six-span grid. It also tracks which album covers
 * become fully visible so they can be reported. initData reads the channel arguments, may fetch
 * short-drama recommendations, then calls requestData; initView wires the grid, scroll listeners
 * and adapter callbacks to the views initData found. Scroll idle, resume and visibility changes
 * drive checkVisibleItems and autoPlayCover, which share the exposure id lists and the
 * playing-position fields with playItem. A single video view is moved between feed cards, and an
 * external feed view can replace the whole list for immersion modules.
 */
package com.cydarex.qkvideo.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.xm.Definition;
import com.obrilor.playsdk.constant.FSError;
import com.cyvenor.ssp.MgSspLoginStatusReceiver;
import com.cyvenor.ssp.MgtvSspPlayer;
import com.cyvenor.ssp.SspViewInterface;
import com.cyvenor.ssp.auth.EntranceInfo;
import com.cyvenor.ssp.callback.MgSspSdkCallback;
import com.cyvenor.ssp.fragment.SspFragment;
import com.cyvenor.ssp.viewcard.BaseView;
import com.cydarex.mediaplayer.player.AVideoPrepareView;
import com.cydarex.mediaplayer.player.AVideoSimpleController;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseViewPagerChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.base.HomeChildItemDecoration;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.DrawerBean;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.EnumPlayerType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.HomeItemType;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.PageBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.ui.banner.ImageAdapter;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.find.ThemeActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.SmoothGridLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import app.media.player.AppContext;
import app.video.view.listener.VideoClickListener;
import app.AppConfig;
import app.model.IndexedLabel;
import app.model.FlagCountHolder;
import app.model.EmptyHolder;
import app.model.ToggleHolderC;
import app.model.DataStub;
import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;
import app.player.fx.PlayerFxController;
import app.util.LogUtil;
import app.util.DensityUtils;
import app.util.MediaUtils;
import store.CacheStore;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * Pages one channel's content; the base class supplies the data, lifecycleSubject, disposable and
 * visibleToUser members that the methods below read and write.
 */
@BindEventBus
public class HomeChildFragment extends BaseViewPagerChildFragment<MenuModel> {

    /**
     * Static, so it is shared by every instance: only the first successful load on the default
     * page index, across all channels, schedules the delayed visibility check in requestData.
     */
    private static boolean guideShown = false;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * True while the first visible grid row is not position 0, false once the list is back at the
     * top; updated on every scroll callback.
     */
    private boolean topFlag = true;
    private SspViewInterface sspView;
    public FrameLayout containerLayout;
    /**
     * Index of this channel, read from the arguments; sent with the count and banner events and
     * compared with pausedPosition when playback resumes.
     */
    private int position2;

    private boolean needsExposureCheck;
    private boolean exposureArmed;
    private boolean userVisible;
    /**
     * Holds position2 when the page was visible at pause time and -1 otherwise, so
     * onResumePlayback can tell whether to mark the page visible again.
     */
    private int pausedPosition;

    private MenuModel menuModel;
    private HomeChildAdapter homeAdapter;
    public SmoothGridLayoutManager gridLayoutManager;

    private AVideoView videoView;
    private AVideoSimpleController videoController;
    private PlayerFxController urlResolver;
    private AlbumModel currentAlbum;

    /**
     * Flat list of rows the adapter shows; the span lookup, the exposure check and playItem all
     * index it by adapter position, so its order must match what the adapter displays.
     */
    private List<HomeItemType> homeItems = new ArrayList<>();
    /**
     * Drama recommendation rows fetched once in initData; the same objects are reused for every
     * showType 5 module, and their count sets the width of the slot block that onChangeClick
     * replaces.
     */
    private List<HomeItemType> dramaItems = new ArrayList<>();

    /**
     * Adapter position of the card holding the player, -1 when none; lastPlayingPosition keeps the
     * previous value once the player reaches state 0, and onResumePlayback tests it for -1 to
     * decide whether to start from the first row.
     */
    public int playingPosition = -1;
    public int lastPlayingPosition = -1;

    public boolean clickedFlag = false;

    private int albumIndex = 0;
    /**
     * Album ids that were fully visible on the previous exposure pass; an id still in this list is
     * not reported again. pendingExposedIds collects the current pass and replaces this list at
     * the end of checkVisibleItems.
     */
    private List<String> exposedAlbumIds = new ArrayList<>();
    private List<String> pendingExposedIds = new ArrayList<>();
    /**
     * Reset at the start of each request, so the last-played album is injected into at most one
     * recommend or free_time module per response.
     */
    private boolean freeTimeInjected = false;
    private int pageNum = 1;
    /**
     * Also the threshold for more data: a response with fewer drawers than this marks the list as
     * having no further page.
     */
    private int pageSize = 40;

    /**
     * Counter for the drama change button; the requested recommendation page is dramaPage % 3 + 1,
     * so successive taps ask for pages 2, 3, 1, 2 and so on.
     */
    private int dramaPage = 0;

    /**
     * Sends one drawer-index event for an album. Callers pass action 0 when a card becomes visible
     * and 1 when it is clicked. Numeric video and play type codes are turned into their enum text,
     * and "0" is kept when a code is null or empty.
     */
    private void reportAlbumPlay(int action, String moduleName, AlbumModel albumModel) {
        String videoType = "0";
        if (albumModel.getVideoType() != null && !albumModel.getVideoType().isEmpty()) {
            videoType = EnumAlbumVideoType.getStringByValue(Integer.parseInt(albumModel.getVideoType()));
        }
        String playType = "0";
        if (albumModel.getPlayType() != null && !albumModel.getPlayType().isEmpty()) {
            playType = EnumVideoChineseType.getWordsByValue(Integer.parseInt(albumModel.getPlayType()));
        }
        // Free-time value 2 is the mark injectFreeTime sets on the last-played album. Its play
        // type then comes from the current play source when there is one, and the module name is
        // replaced by a fixed label.
        if (albumModel.getIsFreeTime() == 2) {
            if (albumModel.getmCurrPlaySource() != null) {
                playType = EnumVideoChineseType.getWordsByValue(albumModel.getmCurrPlaySource().getPlayType());
            }
            moduleName = "你正在追";
        }
        // A video type of -1 sets the play type to "csj"; isNumeric is checked first so a
        // non-numeric code skips this step.
        if (MediaUtils.isNumeric(albumModel.getVideoType()) && Integer.parseInt(albumModel.getVideoType()) == -1) {
            playType = "csj";
        }
        DmpReporter.reportDrawerIndexEvent(action, "index", menuModel.getName(), moduleName, albumModel.getName(),
                albumModel.getAlbumId(), videoType, playType, albumModel.getTagsName());
    }

    /**
     * Page-level event with no module or album fields; it is sent when the page is shown or
     * resumed and menuModel is known.
     */
    private void reportPageEvent(int action) {
        LogUtil.logError("sendPageEvent", "index");
        DmpReporter.reportDrawerIndexEvent(action, "index", menuModel.getName(), null, null, null, null, null, null);
    }

    /**
     * Measures how much of each visible row's cover lies inside the list and reports albums whose
     * cover is fully shown. Ids seen fully are gathered in pendingExposedIds and swapped into
     * exposedAlbumIds at the end. An album is therefore reported once while it stays on screen,
     * and again after it has left and come back.
     */
    private void checkVisibleItems() {
        // With no list, no adapter or no rows the pass is skipped; the else branch only sets the
        // flag.
        if (recyclerView != null && gridLayoutManager != null && homeAdapter != null && homeItems != null && homeItems.size() != 0 && homeAdapter.getItemCount() != 0) {
            int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();  //屏幕中第一个条目
            int lastPosition = gridLayoutManager.findLastVisibleItemPosition();   //屏幕中最后一个条目

            //屏幕
            Rect recyclerViewRect = new Rect();
            recyclerView.getGlobalVisibleRect(recyclerViewRect);

            // Both positions are -1 before any row has been laid out.
            if (firstPosition == -1 && lastPosition == -1){
                LogUtil.logError("sendDrawerIndexEvent","firstPosition == -1 ");
                needsExposureCheck = true;
            }

            // Stops when the layout reports a first row beyond the current list, since every
            // homeItems.get below would then fail.
            if(firstPosition >= homeItems.size()){
                return;
            }

            LogUtil.logError("sendDrawerIndexEvent","firstPosition = " +firstPosition + "lastPosition = " + lastPosition);
            // Looks for the first type 11 row below the visible range and hands its position to
            // the adapter. For example, with the last visible position at 12 and a type 11 row at
            // 15, position 15 is set.
            for(int i = lastPosition+1; i< homeItems.size(); i++){
                if(homeItems.get(i).getItemType() == 11){
                    homeAdapter.setHighlightPosition(i);
                    break;
                }
            }

            // Rows the layout manager has no view for, or whose measured view has zero height, are
            // skipped.
            for (int i = firstPosition; i <= lastPosition; i++) {
                needsExposureCheck = true;
                View itemView = gridLayoutManager.findViewByPosition(i);
                if(itemView == null) {
                    continue;
                }
                // The adapter stores the view holder as the item view's tag; this cast relies on
                // that.
                BaseViewHolder holder = (BaseViewHolder) itemView.getTag();
                if(holder == null){
                    return;
                }
                // Coverage is measured on the album cover when the row has one, and on the whole
                // row otherwise.
                View view = holder.getView(R.id.item_album_cover);
                int viewHeight;
                if (view == null) {
                    view = itemView;
                    viewHeight = itemView.getHeight();
                } else {
                    viewHeight = view.getHeight();
                }

                if(viewHeight == 0){
                    continue;
                }

                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);

                //view.getGlobalVisibleRect(rect)返回的数值为view位于屏幕的坐标（也可以理解为绝对坐标）

                int coverPercent = 0;
                // Two cases: a view reaching past the list bottom uses the list bottom minus the
                // view top, and any other view uses its bottom minus the list top. With a height
                // of 400, top 900 and list bottom 1200 give 300 * 100 / 400 = 75; bottom 500 and
                // list top 200 also give 75.
                if (rect.bottom >= recyclerViewRect.bottom) {
                    //rect.bottom为大于屏幕底部的数值的情况，也就是父父部的控件的一部分不在屏幕内，CoverView.getGlobalVisibleRect()返回结果为rect（left，top，right，bottom），需要得到覆盖范围的height的话需要自己计算, 计算把不需要关注的部分裁减掉
                    coverPercent = (recyclerViewRect.bottom - rect.top) * 100 / viewHeight;
                } else {
                    coverPercent = (rect.bottom - recyclerViewRect.top) * 100 / viewHeight;
                    //在屏幕可见的view.getGlobalVisibleRect(rect)数值为控件本身的height值，但如果需要处理高于头部显示不全的情况时，同上，也需要减去不需要关注的部分
                }
                // The second case counts from the list top, so a view lying well inside the list
                // gives more than 100; bottom 700, list top 200 and height 400 give 125. Clamping
                // turns that into a full view.
                if (coverPercent > 100) coverPercent = 100;
                if(coverPercent >= 100){
                    // Type 4 feed cards are tracked under the fixed "feed" module, while the
                    // drawer event gets the album's own module type.
                    if(holder.getItemViewType() == 4){
                        AlbumModel albumModel = (AlbumModel) homeItems.get(i).getT();
                        pendingExposedIds.add(albumModel.getAlbumId());
                        if(!exposedAlbumIds.contains(albumModel.getAlbumId())){
                            EventTracker.trackIndexShow(getActivity(), data.getName(),"feed", albumModel.getName());
                            reportAlbumPlay(0, albumModel.getModuleType(), albumModel);
                        }
                    }else if(holder.getItemViewType() == 8 || holder.getItemViewType() == 9 || holder.getItemViewType() == 12 || holder.getItemViewType() == 10) {
                        if (homeItems.get(i).getT() instanceof AlbumModel) {
                            AlbumModel albumModel = (AlbumModel) homeItems.get(i).getT();
                            pendingExposedIds.add(albumModel.getAlbumId());
                            if (!exposedAlbumIds.contains(albumModel.getAlbumId())) {
                                EventTracker.trackIndexShow(getActivity(), data.getName(),albumModel.getModuleType(), albumModel.getName());
                                reportAlbumPlay(0, albumModel.getModuleType(), albumModel);
                            }
                        }
                    }else if(holder.getItemViewType() == 1){
                        DrawerBean drawerBean = (DrawerBean) homeItems.get(i).getT();
                        Banner banner = holder.getView(R.id.item_banner);
                        String moduleType = drawerBean.getModuleType();
                        List<AlbumModel> albumModels = drawerBean.getList();
                        // albumIndex may come from an older, longer banner list, so it is checked
                        // against the current size before use.
                        if (albumModels.size() != 0 && albumIndex < albumModels.size()) {
                            AlbumModel albumModel = albumModels.get(albumIndex);
                            pendingExposedIds.add(albumModel.getAlbumId());
                            if(!exposedAlbumIds.contains(albumModel.getAlbumId())){
                                EventTracker.trackIndexShow(getActivity(), data.getName(), moduleType, albumModel.getName());
                                reportAlbumPlay(0, drawerBean.getName(), albumModel);
                            }
                        }
                        ImageAdapter imageAdapter = (ImageAdapter) banner.getAdapter();
                        banner.addOnPageChangeListener(new OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                if(position >= 0){
                                    albumIndex = position;
                                    AlbumModel albumModel = drawerBean.getList().get(position);
                                    // Posts a sticky event carrying this channel's index and the
                                    // selected album's picture width.
                                    EventBus.getDefault().postSticky(new IndexedLabel(position2, albumModel.getPicW()));
                                }
                                if (userVisible) {
                                    AlbumModel albumModel = albumModels.get(position);
                                    EventTracker.trackIndexShow(getActivity(), data.getName(), moduleType, albumModel.getName());
                                    reportAlbumPlay(0, drawerBean.getName(), albumModel);

                                    // Selecting the last real page makes the adapter request an
                                    // ad, the second to last page refreshes its last item, and any
                                    // other page sets the loop time to 4000 ms. With 5 real pages,
                                    // position 4 requests and position 3 refreshes.
                                    int realCount = imageAdapter.getRealCount();
                                    if (realCount - 1 == position) { // 正数第n-1张
                                        imageAdapter.requestAdIfEnabled();
                                    } else if (realCount >= 2 && realCount - 2 == position) { // 正数第n-2张
                                        imageAdapter.refreshLastItem();
                                    } else {
                                        banner.setLoopTime(4000);
                                    }
                                }
                            }
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    }
                }else{
                    // Partly visible rows report nothing, but their ids that were already reported
                    // are carried into the pending list. A card that scrolls halfway out is then
                    // not reported again when it becomes fully visible.
                    if(coverPercent > 0){
                        if(holder.getItemViewType() == 1){
                            DrawerBean drawerBean = (DrawerBean) homeItems.get(i).getT();
                            for(AlbumModel albumModel : drawerBean.getList()){
                                if(exposedAlbumIds.contains(albumModel.getAlbumId())){
                                    pendingExposedIds.add(albumModel.getAlbumId());
                                }
                            }
                        }else if(holder.getItemViewType() == 8 || holder.getItemViewType() == 4 || holder.getItemViewType() == 9 || holder.getItemViewType() == 10) {
                            if (homeItems.get(i).getT() instanceof AlbumModel) {
                                AlbumModel albumModel = (AlbumModel) homeItems.get(i).getT();
                                if (exposedAlbumIds.contains(albumModel.getAlbumId())) {
                                    pendingExposedIds.add(albumModel.getAlbumId());
                                }
                            }
                        }
                    }
                    if(holder.getItemViewType() == 1){
                        Banner banner = holder.getView(R.id.item_banner);
                        banner.addOnPageChangeListener(new OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    }
                }
            }
            // exposureArmed is cleared when the previous pass found no fully visible albums; this
            // is checked before the lists are swapped.
            if(exposedAlbumIds.size() == 0){
                exposureArmed = false;
            }
            // The swap drops ids that were neither fully nor partly visible in this pass, which
            // makes those albums reportable again.
            exposedAlbumIds.clear();
            exposedAlbumIds.addAll(pendingExposedIds);
            pendingExposedIds.clear();
        } else {
            needsExposureCheck = true;
        }
    }

    /**
     * Runs for the pg_index menu only. It puts the last-played album at the front of the first
     * recommend or free_time module of a response, marks it with free-time 2, and builds its
     * subtitle from the episode and the watched percent.
     */
    private void injectFreeTime(DrawerBean bean, AlbumModel albumModel) {
        if (menuModel != null && "pg_index".equals(menuModel.getCode())) {
            if ((bean.getModuleType().equals("recommend") || bean.getModuleType().equals("free_time")) && !freeTimeInjected) {
                freeTimeInjected = true;
                boolean removed = false;
                // If the album is already in the module, it is removed there so that it appears
                // only once, at the front.
                Iterator<AlbumModel> iterator = bean.getList().iterator();
                while (iterator.hasNext()) {
                    AlbumModel album = iterator.next();
                    if (Objects.equals(album.getAlbumId(), albumModel.getAlbumId())) {
                        iterator.remove();
                        removed = true;
                        break;
                    }
                }
                // When no match is found the iterator has reached the end, so this removes the
                // module's last album, and with the insert below the module keeps its size.
                // requestData skips empty modules before calling here, so there is always an
                // element to remove.
                if (!removed) {
                    iterator.remove();
                }
                albumModel.setIsFreeTime(2);
                if (albumModel.getmCurrPlayEpisodes() != null) {
                    String temp = "";
                    // showType 1 labels by episode number and showType 3 by episode name; any
                    // other show type leaves the label empty.
                    if (albumModel.getShowType().equals("1") && albumModel.getmCurrPlayEpisodes().getEpisode() != null) {
                        temp = "第" + albumModel.getmCurrPlayEpisodes().getEpisode() + "集";
                    } else if (albumModel.getShowType().equals("3") && albumModel.getmCurrPlayEpisodes().getEpisode() != null) {
                        temp = albumModel.getmCurrPlayEpisodes().getName();
                    }
                    // Video type 2 joins the label and the progress without the two spaces used
                    // for other types. At 98 percent or more a fixed finished text replaces the
                    // percentage; at 45 the subtitle shows 45 percent.
                    if (albumModel.getVideoType().equals("2") && albumModel.getmCurrPlayEpisodes().getEpisode() != null) {
                        if (albumModel.getmCurPercent() >= 98) {
                            albumModel.setSubName(temp + "已看完");
                        } else {
                            albumModel.setSubName(temp + "已看 " + albumModel.getmCurPercent() + "%");
                        }
                    } else {
                        if (albumModel.getmCurPercent() >= 98) {
                            albumModel.setSubName(temp + "  已看完");
                        } else {
                            albumModel.setSubName(temp + "  已看 " + albumModel.getmCurPercent() + "%");
                        }
                    }
                }
                // The current play source may be null here, as reportAlbumPlay allows.
                if (albumModel.getmCurrPlaySource() != null) {
                    albumModel.setEpisodeStatus(albumModel.getmCurrPlaySource().getEpisodeStatus());
                }
                // Inserted at index 0 so the last-played album leads the module.
                bean.getList().add(0, albumModel);
            }
        }
    }

    /**
     * Creates the resolver that turns an album's play code and link into a stream URL. Each URL it
     * delivers releases the shared video view and starts it on that URL; failures are only logged.
     */
    private void initUrlResolver() {
        urlResolver = new PlayerFxController();
        urlResolver.setListener(new PlayerFxController.PlayerCallback() {
            @Override
            public void onFailed(FSError error) {
                MediaUtils.logDebug("FSError", error);
            }

            @Override
            public void onDefinition(List<Definition> definitions, Definition currentDefinition) {

            }

            @Override
            public void onReceiveUrl(String url) {
                videoView.release();
                videoView.setUrl(url);
                videoView.start();
            }
        });
    }

    /**
     * Builds the single video view that playItem moves between feed cards, and its controller. On
     * state 0 the view is detached and playingPosition moves into lastPlayingPosition. On state 3
     * playback seeks to the album's highlight time when one is set.
     */
    private void initVideoView() {
        videoView = new AVideoView(AppContext.get());
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 监听VideoViewManager释放，重置状态
                if (playState == 0) {
                    MediaUtils.removeFromParent(videoView);
                    lastPlayingPosition = playingPosition;
                    playingPosition = -1;
                }else if(playState == 3){
                    if (currentAlbum == null || StringUtils.isSpace(currentAlbum.getWonderfulTime())) {
                        return;
                    }
                    videoController.setSeekTo(MediaUtils.parseDuration(currentAlbum.getWonderfulTime()));
                }
            }
        });

        videoController = new AVideoSimpleController(_mActivity);
        // Orientation switching is turned off for inline feed playback.
        videoController.setEnableOrientation(false);
        videoView.setOnClickListener(null);
        videoController.setClickListener(new VideoClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the controller background opens the full video page for currentAlbum and
                // reports that as a click.
                if(v.getId() == R.id.av_bg_view){
                    currentAlbum.setmRefer("首页");
                    reportAlbumPlay(1, currentAlbum.getModuleType(), currentAlbum);
                    VideoActivity.showLaunch(getActivity(), currentAlbum);
                }
            }

            @Override
            public void onExtraEvent(int i, int progress, int i2) {
            }
        });
        videoView.setVideoController(videoController);
    }

    /**
     * The holder's layout position is the row index in homeItems that playItem expects.
     */
    private void playHolderItem(BaseViewHolder holder) {
        playItem(holder.getLayoutPosition());
    }

    /**
     * Position 0 plays only when the first row is a playable album card; otherwise playItem
     * returns early.
     */
    private void playFirstItem() {
        playItem(0);
    }

    /**
     * The argument keys here are the ones initData reads back.
     */
    public static HomeChildFragment newInstance(int position, MenuModel data) {
        Bundle args = new Bundle();
        args.putInt("position_key", position);
        args.putSerializable("key_data", data);
        HomeChildFragment fragment = new HomeChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts or stops the first banner among the rows that currently have a view. Rows without a
     * view are skipped, and the loop ends at the first banner found.
     */
    private void toggleBanners(boolean show) {
        for (int i = 0; i < homeItems.size(); i++) {
            View itemView = gridLayoutManager.findViewByPosition(i);
            if(itemView == null){
                continue;
            }
            BaseViewHolder holder = (BaseViewHolder) itemView.getTag();
            if(holder == null){
                continue;
            }
            if (holder.getItemViewType() == 1) {
                Banner banner = holder.getView(R.id.item_banner);
                if (show) {
                    banner.start();
                } else {
                    banner.stop();
                }
                break;
            }
        }
    }

    /**
     * playingPosition is reset even when no view exists, so playItem treats the next position as
     * new.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }
        playingPosition = -1;
    }

    /**
     * Walks the attached children in order and plays the first type 4 feed card whose cover
     * container is fully visible. A local visible rect with top 0 and bottom equal to the height
     * means nothing is clipped: for height 300, a rect of 0 to 300 plays and 40 to 300 does not.
     * Playback is posted so it runs after the current callback.
     */
    public void autoPlayCover(final RecyclerView rv) {
        if (rv == null){
            return;
        }
        final int count = rv.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = rv.getChildAt(i);
            if(itemView == null){
                continue;
            }
            BaseViewHolder holder = (BaseViewHolder) itemView.getTag();
            if(holder == null){
                continue;
            }
            if (holder.getItemViewType() == 4) {
                Rect itemRect = new Rect();
                FrameLayout itemContainer = holder.getView(R.id.item_album_cover_view);
                itemContainer.getLocalVisibleRect(itemRect);
                int itemVisibleHeight = itemContainer.getHeight();
                if (itemRect.top == 0 && itemRect.bottom == itemVisibleHeight) {
                    recyclerView.post(() -> playHolderItem(holder));
                    return;
                }
            }
        }
    }

    /**
     * Destroys the URL resolver, then releases and detaches the video view; playItem creates a new
     * resolver on its next call.
     */
    public void releaseResources() {
        if (urlResolver != null) {
            urlResolver.onDestroy();
        }
        urlResolver = null;
        if (videoView != null) {
            releaseVideo();
            MediaUtils.removeFromParent(videoView);
        }
    }

    /**
     * Sets up the grid, scroll handling and adapter. It uses recyclerView and refreshLayout, which
     * initData looks up, so those views must be found first.
     */
    @Override
    public void initView() {
        super.initView();
        // The pool only delegates to the default lookup. It is shared with the adapter, and its
        // per-type limits are set further down.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool() {
            @Nullable
            @Override
            public RecyclerView.ViewHolder getRecycledView(int viewType) {
                return super.getRecycledView(viewType);
            }
        };
        // Six spans per row: type 9 takes 2 (three cards per row), type 8 takes 3 (two per row),
        // and every other type fills the row.
        gridLayoutManager = new SmoothGridLayoutManager(getContext(), 6);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = homeItems.get(position).getItemType();
                if(type == 9){
                    return 2;
                }else if(type == 8){
                    return 3;
                }else{
                    return 6;
                }
            }
        });
        try{
            recyclerView.setLayoutManager(gridLayoutManager);
        }catch (Exception e){
            e.printStackTrace();
        }
        recyclerView.setRecycledViewPool(pool);
        HomeChildItemDecoration decoration = new HomeChildItemDecoration();
        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Screen height is read once, when the listener is created, and used for the
            // 1.5-screen threshold below.
            public int screenHeight = DensityUtils.getScreenHeight(getContext());

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(gridLayoutManager.findFirstVisibleItemPosition() != 0){
                    if(!topFlag) {
                        topFlag = true;
                    }
                }else{
                    topFlag = false;
                }
                // Past 1.5 screen heights of scroll a ToggleHolderC(true) is posted, otherwise
                // false; with a 2000 px screen the switch happens above 3000 px. Nothing is posted
                // when the scroll callback has no vertical movement.
                int offset = recyclerView.computeVerticalScrollOffset();
                if (dy != 0) {
                    if (offset > screenHeight * 1.5) {
                        EventBus.getDefault().post(new ToggleHolderC(true));
                    } else {
                        EventBus.getDefault().post(new ToggleHolderC(false));
                    }
                }

                // A FlagCountHolder carrying true is posted while the list is within 10 px of the
                // top, and false after that, tagged with this channel index.
                if (offset > 10){
                    EventBus.getDefault().post(new FlagCountHolder(false,position2));
                } else {
                    EventBus.getDefault().post(new FlagCountHolder(true,position2));
                }

                // Pull-to-refresh is enabled only when the list cannot scroll further up and
                // disabled mid-list. At the bottom it is left as it is, and visibleToUser is set
                // instead.
                if (!recyclerView.canScrollVertically(-1)) {//如果返回false则表示在顶部
                    refreshLayout.setEnableRefresh(true);
                } else if (!recyclerView.canScrollVertically(1)) {//如果返回false则表示在底部
                    if(!visibleToUser){
                        visibleToUser = true;
                    }
                }else {//其他位置
                    refreshLayout.setEnableRefresh(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops, the first fully visible feed card is played and exposure
                // is checked; neither runs while the list is moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayCover(recyclerView);
                    checkVisibleItems();
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            // When a card leaves the window holding the video view at index 0 of its container,
            // playback is released, except in full screen, where the view is still in use.
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                FrameLayout playerContainer = view.findViewById(R.id.item_album_cover_view);
                if(playerContainer == null){
                    return;
                }
                View v = playerContainer.getChildAt(0);
                if (v != null && v == videoView && !videoView.isFullScreen()) {
                    releaseVideo();
                }
            }
        });

        // The adapter shares the row list and the view pool with this fragment, so changes to
        // homeItems are what it renders after a notify call.
        homeAdapter = new HomeChildAdapter(homeItems, pool);
        homeAdapter.setChannelId(position2);
        homeAdapter.setListener(new HomeChildAdapter.OnAlbumActionListener() {
            @Override
            public void onAlbumClick(Context context, AlbumModel album, String type) {
                clickedFlag = true;
                album.setmRefer("首页");
                EventTracker.trackIndexClick(getActivity(), data.getName(),type, album.getName());
                reportAlbumPlay(1, type, album);
                if ("101".equals(album.getShowType())) {
                    DramaApiDetailActivity.Companion.setDrama(album.getDrama());
                    Intent intent = new Intent(getContext(), DramaApiDetailActivity.class);
                    getContext().startActivity(intent);
                }else{
                    VideoActivity.showLaunch(context, album);
                }
            }

            @Override
            public void onChangeClick(int position) {
                dramaPage++;
                if (DJXSdk.isStartSuccess()) {
                    DJXSdk.service().requestAllDramaByRecommend(dramaPage % 3 + 1, 7, new IDJXService.IDJXDramaCallback() {
                        @Override
                        public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraMap) {
                            int start = position - dramaItems.size();
                            for (int i = 0; i < data.size() && i < dramaItems.size(); i++) {
                                AlbumModel changeItem = AlbumModel.from(data.get(i));
                                if (i == 0) {
                                    // The change button sits right after the drama items, so
                                    // these slots run from start to position - 1. The first
                                    // becomes a type-12 card and the rest type-9 cards.
                                    homeItems.set(start + i, new HomeItemType<>(changeItem, 12));
                                } else {
                                    homeItems.set(start + i, new HomeItemType<>(changeItem, 9));
                                }
                            }
                            homeAdapter.notifyItemRangeChanged(start, dramaItems.size());
                        }
                        @Override
                        public void onError(int code, String message) {}
                    });
                }

            }
        });
        // Per-type caps for recycled views: 5 banners, 10 each of types 2 and 3, and 20 feed
        // cards.
        pool.setMaxRecycledViews(1,5);
        pool.setMaxRecycledViews(3,10);
        pool.setMaxRecycledViews(2,10);
        pool.setMaxRecycledViews(4,20);
        pool.clear();
        recyclerView.setAdapter(homeAdapter);
        //上拉加载
        refreshLayout.setEnableLoadMore(true);
        // Refresh restarts from page 1 and clears the no-more-data state before loading.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                visibleToUser = false;
                pageNum = 1;
                refresh.setNoMoreData(false);
                requestData();
            }
        });
        // Load more asks for the next page; a failed load steps pageNum back in finishLoading.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                pageNum++;
                requestData();
            }
        });

        refreshLayout.setEnableRefresh(true);
        // The preload view stays until the first response fills the list.
        homeAdapter.setEmptyView(createPreloadView(recyclerView));
    }

    /**
     * Reads the views and channel arguments, then prepares the player before the first request.
     * When the drama SDK has started, 7 recommended dramas are fetched first, the first as a type
     * 12 row and the rest as type 9, so showType 5 modules have rows; requestData runs after
     * success and after error. Without the SDK, dramaItems stays empty and those modules are left
     * out.
     */
    @Override
    public void initData() {
        LogUtil.logError("HomeChildFragment","initView");
        recyclerView = findView(R.id.item_drawer_fragment_recycler_view);
        refreshLayout = findView(R.id.item_drawer_fragment);
        containerLayout = findView(R.id.id_content_view);
        position2 = getArguments().getInt("position_key");
        menuModel = (MenuModel) getArguments().getSerializable("key_data");
        // An immersion view kept from an earlier load is put back into the container instead of
        // the inline player being created.
        if (sspView != null) {
            containerLayout.addView((BaseView) sspView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            sspView.start();
        } else {
            initVideoView();
        }
        if(DJXSdk.isStartSuccess()){
            DJXSdk.service().requestAllDramaByRecommend(1, 7, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraMap) {
                    for(int i=0;i<data.size();i++){
                        AlbumModel albumModel = AlbumModel.from(data.get(i));
                        if (i == 0) {
                            dramaItems.add(new HomeItemType<>(albumModel, 12));
                        } else {
                            dramaItems.add(new HomeItemType<>(albumModel, 9));
                        }
                    }
                    requestData();
                }

                @Override
                public void onError(int code, String message) {
                    requestData();
                }
            });
        }else {
            requestData();
        }
    }

    /**
     * Requests the external feed view for showType 22 modules. When it starts, it is stored in
     * sspView, the refresh list is hidden and the view fills the container. From then on sspView
     * makes sticky refreshes skip requestData and receives visibility and configuration changes.
     */
    public void loadImmersionView() {
        EntranceInfo entranceInfo = new EntranceInfo();
        entranceInfo.setType("view");
        entranceInfo.setContentId(AppConfig.IMMERSION_CONTENT_ID);
        entranceInfo.setToken("YOUR_SSP_TOKEN");
        LogUtil.logError(TAG, "loadImmersionView");
        MgtvSspPlayer.get().loadFeedView(getActivity(), entranceInfo, new MgSspSdkCallback() {
            @Override
            public void onStarted(SspFragment fragment) {
                LogUtil.logError(TAG, "onStarted1");
            }

            @Override
            public void onStarted(SspViewInterface sspView) {
                LogUtil.logError(TAG, "onStarted");
                HomeChildFragment.this.sspView = sspView;
                BaseView baseView = (BaseView) sspView;
                baseView.setBackgroundColor(Color.TRANSPARENT);
                refreshLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                containerLayout.addView(baseView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                sspView.start();
            }

            @Override
            public void onFail(int errCode, String msg) {
                LogUtil.logError(TAG, "onFail" + msg);
            }

            @Override
            public void gotoLogin(MgSspLoginStatusReceiver statusReceiver) {
                LogUtil.logError(TAG, "gotoLogin");
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    /**
     * Back-to-top event: jumps straight to the first row without animating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTopEvent(DataStub event) {
        if (recyclerView != null) {
            gridLayoutManager.scrollToPosition(0);
        }
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are forwarded only while the immersion view exists.
        if (sspView != null) {
            sspView.onViewConfigChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is passed unchanged to the immersion view.
        if (sspView != null) {
            sspView.visibleChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumePlayback();
    }

    //加了sticky可以在页面未启动前接收消息
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void refreshData(EmptyHolder event) {
        // Reloads from page 1 unless the immersion view is showing, in which case only
        // visibleToUser is reset.
        visibleToUser = false;
        if (sspView == null) {
            pageNum = 1;
            refreshLayout.setNoMoreData(false);
            requestData();
        }
    }

    /**
     * Loads page pageNum of this channel: special pages (page type 2) use the special-info call
     * and others the drawer call. The last-play record is read from the cache before the request
     * and injected while rows are built. A new subscription disposes any one still running, so
     * only the latest response fills the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void requestData() {
        LogUtil.logError("HomeChildFragment","initData");
        AlbumModel albumModel = CacheStore.getInstance().getLastPlayRecord();
        if (data == null) {
            LogUtil.logError("HomeChildFragment","_data == null");
            return;
        }
        LogUtil.logError("HomeChildFragment","_data != null");
        freeTimeInjected = false;
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        LogUtil.logError(TAG, "getHomeList");
        HttpUtils.INSTANCE.toSubscribe((data.getPageType() == 2) ?
                        apiService.getSpecialInfo(data.getCode(), pageNum, pageSize) :
                        apiService.getDrawerPage(data.getCode(), pageNum, pageSize, data.getPageType())
                ,
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<PageResponseBean<DrawerBean>>(){

                    private void checkItemsDelayed() {
                        checkVisibleItems();
                    }

                    // Ends both refresh states and steps pageNum back after a failed page above 1,
                    // so the next load more asks for the same page. A failure on page 3 leaves
                    // pageNum at 2, and the next load returns to 3.
                    private void finishLoading() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {
                        if (HomeChildFragment.this.disposable != null && !HomeChildFragment.this.disposable.isDisposed()) {
                            HomeChildFragment.this.disposable.dispose();
                        }
                        HomeChildFragment.this.disposable = d;
                    }

                    @Override
                    public void onSuccess(PageResponseBean<DrawerBean> response) {
                        LogUtil.logError(TAG, "onResponse");
                        if(response.isSuccessful()){
                            // Page 1 replaces the rows and later pages append to them; the early
                            // notify shows the emptied list before it is rebuilt.
                            if(homeItems != null && pageNum == 1) {
                                homeItems.clear();
                            }
                            homeAdapter.notifyDataSetChanged();
                            // The list is shown and the immersion container hidden on each
                            // successful response; a showType 22 module below can swap them back.
                            refreshLayout.setVisibility(View.VISIBLE);
                            containerLayout.setVisibility(View.GONE);
                            List<DrawerBean> drawerList = response.getData().getList();
                            if (drawerList != null) {
                                // Type 11 rows go after drawer highlightI and then after every
                                // highlightCount drawers. With 2 and 3 they follow drawers 2, 5, 8
                                // and so on within this response.
                                int highlightI = App.getWeakInstance().getPageIndex();
                                int highlightCount = App.getWeakInstance().getSortType();

                                PageBean.SpecialBean specialBean = response.getData().getSpecial();
                                // A special page with a background image gets a type 14 header row
                                // and passes its colours to the hosting theme page.
                                if (specialBean != null && specialBean.getBgImage() != null && ((MenuModel) data).getPageType() == 2) {
                                    homeItems.add(new HomeItemType<>(specialBean.getBgImage(), 14));
                                    homeAdapter.setTextColor(specialBean.getFontColor());
                                    if (getActivity() instanceof ThemeActivity) {
                                        ((ThemeActivity) getActivity()).applyTextColor(specialBean.getFontColor());
                                        ((ThemeActivity) getActivity()).applyBackgroundColor(specialBean.getColor());
                                    }
                                }

                                for (int i = 0; i < drawerList.size(); i++) {
                                    // Modules without albums add no rows and skip the last-play
                                    // injection.
                                    if (drawerList.get(i).getList() == null || drawerList.get(i).getList().size() == 0) {
                                        continue;
                                    }
                                    if (albumModel != null) {
                                        injectFreeTime(drawerList.get(i), albumModel);
                                    }
                                    // A thematic module adds a type 15 row for its first album,
                                    // named after the module; none of the module branches below
                                    // match its type.
                                    if (Objects.equals(drawerList.get(i).getModuleType(), "thematic") && drawerList.get(i).getList() != null && drawerList.get(i).getList().size() > 0) {
                                        AlbumModel thematicAlbum = drawerList.get(i).getList().get(0);
                                        thematicAlbum.setModuleType(drawerList.get(i).getName());
                                        homeItems.add(new HomeItemType<>(thematicAlbum, 15));
                                    }
                                    // Row types per module. Focus gives one type 1 banner.
                                    // Recommend and free_time give a type 7 header, then cards by
                                    // showType: empty or 1 gives all type 8; 2 all type 9; 3 a
                                    // type 10 then type 8; 4 a type 10 then type 9. showType 5
                                    // gives the shared drama rows, plus a type 13 change row when
                                    // changed is 1. Feed gives type 4 cards for showType empty or
                                    // 21, and loads the immersion view for 22.
                                    if (Objects.equals(drawerList.get(i).getModuleType(), "focus")) {
                                        homeItems.add(new HomeItemType<>(drawerList.get(i), 1));
                                    } else if ((StringUtils.isEmpty(drawerList.get(i).getShowType()) || drawerList.get(i).getShowType().equals("1")) && (drawerList.get(i).getModuleType().equals("recommend") || drawerList.get(i).getModuleType().equals("free_time"))) {
                                        homeItems.add(new HomeItemType<>(drawerList.get(i), 7));
                                        for (AlbumModel tempModel : drawerList.get(i).getList()) {
                                            // Each card takes the module's name as its module
                                            // type, which the exposure and click reports then
                                            // send.
                                            tempModel.setModuleType(drawerList.get(i).getName());
                                            homeItems.add(new HomeItemType<>(tempModel, 8));
                                        }
                                    } else if ("2".equals(drawerList.get(i).getShowType()) && (drawerList.get(i).getModuleType().equals("recommend") || drawerList.get(i).getModuleType().equals("free_time"))) {
                                        homeItems.add(new HomeItemType<>(drawerList.get(i), 7));
                                        for (AlbumModel tempModel : drawerList.get(i).getList()) {
                                            tempModel.setModuleType(drawerList.get(i).getName());
                                            homeItems.add(new HomeItemType<>(tempModel, 9));
                                        }
                                    } else if ("3".equals(drawerList.get(i).getShowType()) && (drawerList.get(i).getModuleType().equals("recommend") || drawerList.get(i).getModuleType().equals("free_time"))) {
                                        homeItems.add(new HomeItemType<>(drawerList.get(i), 7));
                                        for(int j=0;j<drawerList.get(i).getList().size();j++){
                                            AlbumModel album = drawerList.get(i).getList().get(j);
                                            album.setModuleType(drawerList.get(i).getName());
                                            if (j == 0) {
                                                homeItems.add(new HomeItemType<>(album, 10));
                                            } else {
                                                homeItems.add(new HomeItemType<>(album, 8));
                                            }
                                        }
                                    } else if ("4".equals(drawerList.get(i).getShowType()) && (drawerList.get(i).getModuleType().equals("recommend") || drawerList.get(i).getModuleType().equals("free_time"))) {
                                        homeItems.add(new HomeItemType<>(drawerList.get(i), 7));
                                        for(int j=0;j<drawerList.get(i).getList().size();j++){
                                            AlbumModel album = drawerList.get(i).getList().get(j);
                                            album.setModuleType(drawerList.get(i).getName());
                                            if (j == 0) {
                                                homeItems.add(new HomeItemType<>(album, 10));
                                            } else {
                                                homeItems.add(new HomeItemType<>(album, 9));
                                            }
                                        }
                                    } else if ("5".equals(drawerList.get(i).getShowType()) && (drawerList.get(i).getModuleType().equals("recommend") || drawerList.get(i).getModuleType().equals("free_time"))) {
                                        // Without drama rows the whole module is left out, header
                                        // included.
                                        if (dramaItems.size() > 0) {
                                            homeItems.add(new HomeItemType<>(drawerList.get(i), 7));
                                            for (HomeItemType tempModel : dramaItems) {
                                                if (tempModel.getT() instanceof AlbumModel) {
                                                    AlbumModel tempAlbum = (AlbumModel) tempModel.getT();
                                                    tempAlbum.setModuleType(drawerList.get(i).getName());
                                                }
                                                homeItems.add(tempModel);
                                            }
                                            if (drawerList.get(i).getChanged() == 1) {
                                                // The change row must follow the drama rows
                                                // directly, since onChangeClick finds the slots by
                                                // counting back from it.
                                                homeItems.add(new HomeItemType<String>("", 13));
                                            }
                                        }
                                    } else if (Objects.equals(drawerList.get(i).getModuleType(), "feed")) {
                                        if(StringUtils.isEmpty(drawerList.get(i).getShowType()) || Objects.equals(drawerList.get(i).getShowType(), "21")){
                                            if(drawerList.get(i).getList() != null){
                                                for(AlbumModel tempModel : drawerList.get(i).getList()){
                                                    tempModel.setModuleType(drawerList.get(i).getName());
                                                    homeItems.add(new HomeItemType<>(tempModel, 4));
                                                }
                                            }
                                        }else if(Objects.equals(drawerList.get(i).getShowType(), "22")){
                                            loadImmersionView();
                                        }
                                    }
                                    if (i == highlightI) {
                                        HomeItemType<DrawerBean> typeItem = new HomeItemType<>(drawerList.get(i), 11);
                                        homeItems.add(typeItem);
                                        highlightI = (highlightI + highlightCount);
                                    }
                                }
                            }
                            if(homeAdapter != null) {
                                // Passes the rebuilt list and redraws. A full page of drawers
                                // keeps load more open; a short page turns it off.
                                homeAdapter.setNewData(homeItems);
                                homeAdapter.notifyDataSetChanged();
                                refreshLayout.finishRefresh();
                                if (drawerList != null && drawerList.size() >= pageSize) {
                                    refreshLayout.setNoMoreData(false);// 清除内容不满一页时的加载失败状态
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.setNoMoreData(true); // 没有下页数据
                                }
                            }
                            // Scroll-idle checks only fire after the user scrolls, so the first
                            // load on the default channel gets its own check; the 100 ms delay
                            // lets the grid lay out first.
                            if(!guideShown && position2 == HomeFragment.defaultPageIndex){
                                recyclerView.postDelayed(() -> checkItemsDelayed(), 100);
                                guideShown = true;
                            }
                        } else {
                            // An unsuccessful response shows the empty view and ends loading,
                            // stepping pageNum back when it was above 1.
                            homeAdapter.setEmptyView(createEmptyView(recyclerView));
                            finishLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logError(TAG, "onError");
                        finishLoading();
                        super.onError(e);
                    }
                });
    }




    /**
     * 设置用户是否可见
     *
     * @param visibleToUser 是否可见状态
     */
    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        // The visible flag gates banner page reports and is saved by onPausePlayback; banners loop
        // only while the page is visible.
        this.userVisible = visibleToUser;
        toggleBanners(visibleToUser);
        if (sspView != null) {
            sspView.visibleChanged(visibleToUser);
            // While the immersion view is showing, a false FlagCountHolder is posted for this
            // channel on every visibility change.
            EventBus.getDefault().post(new FlagCountHolder(false,position2));
        }
        // Becoming hidden pauses playback. Becoming visible rechecks exposure, recomputes the
        // scroll-depth toggle against the current screen height, and sends a page event.
        if (!visibleToUser) {
            onPausePlayback();
        }else{
            checkVisibleItems();
            if(recyclerView != null){
                int offset = recyclerView.computeVerticalScrollOffset();
                int screenHeight = ScreenUtils.getScreenHeight();
                if (offset > screenHeight * 1.5) {
                    EventBus.getDefault().post(new ToggleHolderC(true));
                } else {
                    EventBus.getDefault().post(new ToggleHolderC(false));
                }
            }
            if(menuModel != null){
                reportPageEvent(0);
            }
        }

    }

    /**
     * Clears keep-screen-on, stops the video and empties exposedAlbumIds, so the items on screen
     * are reported again on return. pausedPosition stores this channel only when it was visible,
     * and the visible flag is then cleared.
     */
    public void onPausePlayback() {
        if(getContext() != null) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 让屏幕熄灭
        }
        releaseVideo();
        exposedAlbumIds.clear();
        needsExposureCheck = false;
        if(userVisible) {
            pausedPosition = position2;
            userVisible = false;
        }else{
            pausedPosition = -1;
        }
    }

    /**
     * Plays the feed item at the given adapter position inside its cover container. Only albums
     * whose play type equals the OBRILOR value are played, and the play type must be a numeric
     * string.
     */
    public synchronized void playItem(int position) {
        // The same position is a no-op. Any other playing position is released first, and the
        // resolver's player is paused before the new item is checked.
        if (playingPosition == position) {
            return; // 避免重复播放同一个视频
        }
        if (playingPosition != -1) {
            releaseVideo();
        }
        if (urlResolver != null && urlResolver.getPlayer() != null) {
            urlResolver.getPlayer().onActivityPause();
        }
        // Only rows holding an album can play; currentAlbum is set before the play type check.
        if (homeItems.size() == 0 || homeItems.get(position).getT() == null || !(homeItems.get(position).getT() instanceof AlbumModel)) {
            return;
        }
        AlbumModel album = (AlbumModel) homeItems.get(position).getT();
        currentAlbum = album;
        if (StringUtils.isEmpty(album.getPlayType()) || EnumPlayerType.OBRILOR.getValue() != Integer.parseInt(album.getPlayType())) {
            return;
        }
        videoController.setIconView(R.drawable.icon_play_fx_watermark);
        // A row without a view cannot host the player, so nothing starts.
        View itemView = gridLayoutManager.findViewByPosition(position);
        if(itemView == null){
            return;
        }
        BaseViewHolder holder = (BaseViewHolder) itemView.getTag();
        FrameLayout playerContainer = holder.getView(R.id.item_album_cover_view);
        AVideoPrepareView prepareView = holder.getView(R.id.item_prepare_view);
        // The row's prepare view becomes a controller component before the player is moved into
        // the row.
        videoController.addControlComponent(prepareView, true);
        /**
         * 每次重新播放需要重新将View从它上一个霍父布控赚件中移除
         */
        MediaUtils.removeFromParent(videoView);

        /**
         * 然后添加到我们需要展示的容器中
         */
        playerContainer.addView(videoView, 0);
        // 这里使用 list 作为 tag
        MediaUtils.getVideoViewManager().add(videoView, "list");
        // A new resolver is created for every play, after the previous one is destroyed. The URL
        // callback then releases the player and restarts it on the new URL.
        if (urlResolver != null) {
            urlResolver.onDestroy();
        }
        initUrlResolver();
        // The resolver needs the activity before the timed request. Its URL callback starts the
        // video, while playingPosition is recorded at once, before any URL arrives.
        urlResolver.initPlayer(getActivity());
        urlResolver.requestAndPrepareTimed(album.getPlayCode(), album.getPlayLink());
        this.playingPosition = position;
    }

    public void onResumePlayback() {
        // Restores the visible flag when this channel was the visible one at pause. While visible
        // and no splash is showing, exposure is rechecked after 100 ms, and a page event is sent
        // when the page had been paused while visible.
        if(pausedPosition == position2){
            userVisible = true;
        }
        if (userVisible && !App.getWeakInstance().splashShowing) {
            exposureArmed = true;
            recyclerView.postDelayed(new Runnable(){
                @Override
                public void run(){
                    checkVisibleItems();
                }
            }, 100);
            if(exposureArmed && pausedPosition != -1) {
                reportPageEvent(0);
            }
        }
        // With no earlier playback, position 0 is tried after 100 ms; otherwise the existing video
        // view resumes.
        if (lastPlayingPosition == -1) {
            recyclerView.postDelayed(() -> playFirstItem(), 100);
        }else{
            if (videoView != null) {
                videoView.resume();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_child;
    }
}
