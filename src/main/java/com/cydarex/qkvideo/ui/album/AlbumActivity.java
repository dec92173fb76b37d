/*
 * Shows a grid of one author's videos under a collapsing header, with a button that jumps to the
 * last-watched video. initView reads the episode passed in the intent, builds the header and grid,
 * and wires the scroll, click, load-more and app-bar listeners. onRetry resets paging, then starts
 * the first page load and a playback-history request that sets selectedIndex. The shared items
 * list holds one header entry at position 0 followed by video entries, and is handed to the
 * adapter after each load. loadEpisodes appends one page, while loadJustSeePage rebuilds the list
 * from every page up to the one holding selectedIndex.
 */
package com.cydarex.qkvideo.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AuthorItemType;
import com.cydarex.qkvideo.bean.BaseItemType;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.ui.video.VideoShortActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.ScaleRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.api.ApiService;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.net.DefaultApiObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.github.ybq.android.spinkit.style.Circle;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class AlbumActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.refresh_album)
    public SmartRefreshLayout refreshAlbum;
    @BindView(R.id.recyclerView_album)
    public ScaleRecyclerView recyclerViewAlbum;
    @BindView(R.id.image_back)
    public ImageView imageBack;
    @BindView(R.id.image_head_icon)
    public ImageView imageHeadIcon;
    @BindView(R.id.album_title)
    public TextView albumTitle;
    @BindView(R.id.album_desc)
    public TextView albumDesc;
    @BindView(R.id.progress)
    public ProgressBar progress;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    @BindView(R.id.collapsing)
    public CollapsingToolbarLayout collapsing;
    @BindView(R.id.backdrop)
    public ImageView backdrop;
    @BindView(R.id.ll_see_just_now)
    public LinearLayout llSeeJustNow;
    @BindView(R.id.image_just_see_arrow)
    public ImageView imageJustSeeArrow;
    @BindView(R.id.progress_just_see)
    public ProgressBar progressJustSee;
    private AlbumAdapter adapter;

    /**
     * These pixel sizes are computed once, when the activity object is built, and drive the header
     * interpolation in the app-bar offset listener.
     */
    private final int titleLeftShift = DensityUtils.dp2px(64f); // 标题居左的偏移量
    private final int avatarLeftShift = DensityUtils.dp2px(32f); // 头像居左的偏移量
    private final int avatarBottomBase = DensityUtils.dp2px(77f); // 头像底部基础范围
    private final int collapseMargin = DensityUtils.dp2px(30f); // 计算折叠高度时扣除的间距
    private final int titleBottomBase = DensityUtils.dp2px(42f); // 标题底部的基础范围
    private final int titleBottomMin = DensityUtils.dp2px(10f); // 标题底部间距的最小范围
    private final int titleLeftBase = DensityUtils.dp2px(16f); // 标题居左的基础范围
    private final int avatarSizeMin = DensityUtils.dp2px(24f); // 头像大小的最小范围
    private final int avatarSizeBase = DensityUtils.dp2px(48f); // 头像大小的基础范围
    private final int avatarBottomMin = DensityUtils.dp2px(9f); // 头像底部间距的最小范围


    private boolean isCollapsing = false; // 是否在折叠
    private GridLayoutManager layoutManager;
    /**
     * The last page asked for; load-more raises it before requesting, and a failed later page
     * lowers it again.
     */
    private int currentPage = 1; // 当前页 第一页
    private final int pageSize = 100; // 每页条数
    /**
     * Position 0 is always the type-1 header, and every later entry is a type-2 video; the adapter
     * receives this same list through setItems.
     */
    private final ArrayList<AuthorItemType> items = new ArrayList<>();

    /**
     * A list position taken from the playback-history response, used directly as an index into
     * items and the adapter.
     */
    private int selectedIndex = 0; // 当前播放位置

    /**
     * Read from the "model" extra in initView and dereferenced there without a check, so the
     * activity must be started with that extra, as startActivity does.
     */
    private PlayEpisodesModel currentEpisode; // 从上一页传递过来的当前播放数据

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public void initView() {
        // Every request and the header text below depend on this episode: its author id selects
        // the videos and its play link looks up the history.
        currentEpisode = (PlayEpisodesModel) getIntent().getSerializableExtra("model");
        // 加载头像
        MediaUtils.getInstance().loadImageWithPlaceholder(currentEpisode.getAuthorIcon(), imageHeadIcon, this, avatarBottomBase, R.drawable.ic_default_head, R.drawable.ic_default_head);
        // 设置数据
        albumTitle.setText(currentEpisode.getVideoName());
        if (currentEpisode.getAuthorIntro().isEmpty()) {
            albumDesc.setText("暂无简介");
        } else {
            albumDesc.setText(currentEpisode.getAuthorIntro());
        }
        // 设置加载动画
        Circle loadingDrawable = new Circle();
        // The spinner drawable is 40dp square and replaces the default indeterminate drawable of
        // the jump button's progress bar.
        int dimension = DensityUtils.dp2px(40f);
        loadingDrawable.setBounds(0, 0, dimension, dimension);
        loadingDrawable.setColor(getResources().getColor(R.color.default_font_orange));
        progressJustSee.setIndeterminateDrawable(loadingDrawable);
        // 合集header
        AuthorItemType albumType = new AuthorItemType(1);
        // The header entry is added before any video so it sits at position 0, which the span
        // lookup and the click handler both assume.
        items.add(albumType);
        // 视频的展示
        layoutManager = new GridLayoutManager(this, 2);
        recyclerViewAlbum.setLayoutManager(layoutManager);
        // 需要特殊处理第一个数据
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns, the header at position 0 spans the full width and each video
                // takes one column.
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        DensityUtils.initScreenSize(this);
        adapter = new AlbumAdapter();
        recyclerViewAlbum.setAdapter(adapter);
        recyclerViewAlbum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // 如果当前位置在可见位置之间则隐藏
                if (selectedIndex > firstVisibleItemPosition && selectedIndex < lastVisibleItemPosition) {
                    llSeeJustNow.setVisibility(View.GONE);
                } else {
                    llSeeJustNow.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only loading more at the bottom is enabled; pull-to-refresh from the top is off.
        refreshAlbum.setEnableRefresh(false);
        adapter.setOnAlbumItemClickListener(new AlbumAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int positionInstant) {
                AlbumModel<PlayEpisodesModel> albumModel = new AlbumModel<>();
                albumModel.setmCurrPlayEpisodes(currentEpisode);
                albumModel.setInstant(true);
                albumModel.setAlbumId(currentEpisode.getTag());
                PlaySourceModel copyEpisodeModel = new PlaySourceModel();
                List<PlayEpisodesModel> playEpisodesModels = new ArrayList<>();
                // 要获得的是现在进行的视频数量 需要减一 因为items中第一条数据不是视频数据 而是title数据
                for (BaseItemType item : items) {
                    if (item.getItemType() == 2) {
                        // 只添加需要播放的视频类型进行视频播放的播放 不然因为type的不同导致需要播放的视频下标在自增
                        PlayEpisodesModel services = (PlayEpisodesModel) item.getT();
                        playEpisodesModels.add(services);
                    } else {
                        positionInstant--;
                    }
                }
                // A tap on the header yields -1, which is logged and clamped to the first video.
                if (positionInstant < 0) {
                    LogUtil.logError(tag, "positionInstant的数值不对，positionInstant:" + positionInstant);
                    positionInstant = 0;
                }
                copyEpisodeModel.setEpisodes(playEpisodesModels);
                // The player receives only the videos loaded so far, plus the current page, so it
                // can go on paging from there.
                VideoShortActivity.startActivity(AlbumActivity.this, albumModel, positionInstant, copyEpisodeModel, currentPage, 1);
            }
        });
        // 加载更多数据
        refreshAlbum.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // 数据从1开始
                if (progressJustSee.getVisibility() == View.VISIBLE) {
                    // While a jump load is in flight, load-more is ended at once without advancing
                    // the page, so the two requests don't both change items.
                    refreshlayout.finishLoadMore();
                    return;
                }
                currentPage++;
                loadEpisodes(pageSize);
            }
        });
        // 对toolbar进行处理
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // collapse is the scroll distance treated as fully collapsed. percent is 0 when
                // expanded and 1 when verticalOffset equals -collapse; with collapse 300px and
                // offset -150, percent is 0.5.
                int collapse = appbar.getHeight() - toolbar.getHeight() - collapseMargin;
                LogUtil.logError(tag, "height:" + collapse);
                LogUtil.logError(tag, "verticalOffset:" + verticalOffset);
                float percent = Math.abs(verticalOffset) * 1.0f / collapse;
                // The flag is set only at an offset strictly between the two ends. It is cleared
                // after the layout runs at an end, so the final expanded or collapsed state is
                // drawn once and later events at that end skip the layout work.
                if (verticalOffset != 0 && verticalOffset + collapse != 0) isCollapsing = true;
                if (isCollapsing) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) albumTitle.getLayoutParams();
                    // At percent 0.5 the title sits half of titleLeftShift further right than
                    // titleLeftBase, its bottom margin is halfway to titleBottomMin, and the text
                    // size is 17.
                    layoutParams.leftMargin = (int) (titleLeftShift * percent) + titleLeftBase;
                    layoutParams.bottomMargin = (int) (titleBottomBase * (1 - percent)) + titleBottomMin;
                    albumTitle.setLayoutParams(layoutParams);
                    albumTitle.setTextSize(18 - 2 * percent); // 字体大小 基础18 最多减少2
                    // 文字的百分比和透名度相反
                    albumDesc.setTextColor(Color.argb(255 - (int) (255 * (percent)), 1, 13, 26));
                    ViewGroup.MarginLayoutParams headIconParams = (ViewGroup.MarginLayoutParams) imageHeadIcon.getLayoutParams();
                    headIconParams.leftMargin = (int) (avatarLeftShift * percent) + titleLeftBase;
                    headIconParams.bottomMargin = (int) (avatarBottomBase * (1 - percent)) + avatarBottomMin;
                    // The avatar's side shrinks from avatarSizeBase plus avatarSizeMin when
                    // expanded down to avatarSizeMin when fully collapsed.
                    headIconParams.width = (int) (avatarSizeBase * (1 - percent)) + avatarSizeMin; // 宽48 基础24
                    headIconParams.height = (int) (avatarSizeBase * (1 - percent)) + avatarSizeMin; // 高48 基础24
                    imageHeadIcon.setLayoutParams(headIconParams);
                    if (verticalOffset == 0 || verticalOffset + collapse == 0) isCollapsing = false;
                }
            }
        });
    }

    @Override
    public void initData() {
        llSeeJustNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // A selected position beyond the loaded items needs a network load first;
                // otherwise the list can scroll straight to it.
                if (selectedIndex > items.size() - 1) {
                    // 请求指定页数的数据后滚动到指定位置
                    int page = selectedIndex / pageSize;
                    currentPage = page + 1;
                    // 每次点击加载之前去掉图标 然后显示进度
                    imageJustSeeArrow.setVisibility(View.GONE);
                    progressJustSee.setVisibility(View.VISIBLE);
                    loadJustSeePage(currentPage * pageSize);
                } else {
                    scrollToCurrentPosition();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                AlbumActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // The click listeners are set before the superclass step runs.
        super.initData();
    }

    /**
     * Appends one page, currentPage, to items. It shares the subscription field with
     * loadJustSeePage, so starting either request disposes whichever of the two is still running.
     */
    private void loadEpisodes(int pageSize) {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class)
                .getAuthorHome(currentPage, pageSize, currentEpisode.getAuthorId())
                , ActivityLifeCycleEvent.DESTROY, lifecycleSubject
                , new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        if (subscription != null && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                        subscription = disposable;
                    }

                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> tempBean) {
                        if (tempBean.isSuccessful()) {
                            stateView.showContent(); // 显示状态页面
                            List<PlayEpisodesModel> result = tempBean.getData().getList();
                            // The adapter takes the server's total count on each successful page,
                            // whether or not the page holds items.
                            adapter.setCount(tempBean.getData().getTotal());
                            // An empty or missing list marks the end, and the refresh layout stops
                            // offering load-more.
                            if (result == null || result.size() == 0) {
                                // 这里是没有更多的数据了
                                refreshAlbum.finishLoadMoreWithNoMoreData();
                            } else {
                                // 重新构建对象
                                for (int i = 0; i < result.size(); i++) {
                                    AuthorItemType authorItemType = new AuthorItemType(result.get(i), 2);
                                    items.add(authorItemType);
                                }
                                // The whole list is passed again after appending, so the adapter
                                // sees the header plus every page loaded so far.
                                adapter.setItems(items);
                                refreshAlbum.finishLoadMore();
                            }
                        } else {
                            // A response that arrives but reports no success shows the retry page
                            // instead of the list.
                            stateView.showRetry(); // 显示错误页面
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // A failed later page gives its number back, so the next load-more asks for it again.
                        if (currentPage > 1) {
                            currentPage--;
                            refreshAlbum.finishLoadMore(false);
                        }
                    }
                });
    }

    /**
     * targetPage is sent as the page size with page 1, so a single request returns every item up
     * to the end of the page holding selectedIndex.
     */
    private void loadJustSeePage(int targetPage) {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class)
                .getAuthorHome(1, targetPage, currentEpisode.getAuthorId())
                , ActivityLifeCycleEvent.DESTROY, lifecycleSubject
                , new DefaultApiObserver<PageResponseBean<PlayEpisodesModel>>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        if (subscription != null && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                        subscription = disposable;
                    }

                    @Override
                    public void onSuccess(PageResponseBean<PlayEpisodesModel> tempBean) {
                        // 重新显示图标
                        imageJustSeeArrow.setVisibility(View.VISIBLE);
                        // 取消进度
                        progressJustSee.setVisibility(View.GONE);
                        if (tempBean.isSuccessful()) {
                            stateView.showContent(); // 显示状态页面
                            List<PlayEpisodesModel> result = tempBean.getData().getList();
                            adapter.setCount(tempBean.getData().getTotal());
                            // Unlike loadEpisodes, an empty but non-null list still rebuilds
                            // items, leaving only the header.
                            if (result == null) {
                                // 这里是没有更多的数据了
                                refreshAlbum.finishLoadMoreWithNoMoreData();
                            } else {
                                // 重新构建对象
                                items.clear();
                                // items is cleared and rebuilt from scratch, not appended to,
                                // because the response already covers every earlier page; the
                                // header is added back first to keep it at position 0.
                                AuthorItemType albumType = new AuthorItemType(1); // 占位的span布局
                                items.add(albumType);
                                for (int i = 0; i < result.size(); i++) {
                                    AuthorItemType authorItemType = new AuthorItemType(result.get(i), 2);
                                    items.add(authorItemType);
                                }
                                // 设置选中
                                adapter.setSelectedPosition(selectedIndex);
                                adapter.setItems(items);
                                // 然后在滚动到指定位置 滚动的位置为selected左右三条数据 如果在尾部，滚动到尾部即可
                                scrollToCurrentPosition();
                                // 加载
                                refreshAlbum.finishLoadMore();
                            }
                        } else {
                            stateView.showRetry(); // 显示错误页面
                        }
                    }
                });
    }

    // 滚动到当前位置
    private void scrollToCurrentPosition() {
        // 收起appbar
        appbar.setExpanded(false);
        // 然后在滚动到指定位置 滚动的位置为selected左右三条数据，如果在尾部，滚动到尾部即可
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // The target is up to three positions past selectedIndex, capped at the last index, when
        // selectedIndex lies beyond the first visible item; otherwise it is three before it,
        // floored at 0. With 101 items and selectedIndex 99, scrollNum is 1 and the target is 100.
        int scrollTo = 0;
        if (selectedIndex > firstVisibleItemPosition) {
            // 往后滚动的数量
            int scrollNum = items.size() - 1 - selectedIndex;
            if (scrollNum > 3) {
                scrollTo = selectedIndex + 3;
            } else {
                scrollTo = selectedIndex + scrollNum;
            }
        } else {
            // 往前滚动的数量
            if (selectedIndex - 3 >= 0) {
                scrollTo = selectedIndex - 3;
            } else {
                // 滚回第一条数据就行
                scrollTo = 0;
            }
        }
        // scrollToPosition only brings the target into view, so aiming a few rows beyond the
        // selection leaves the selected item visible.
        recyclerViewAlbum.scrollToPosition(scrollTo);
    }

    /**
     * This is how the activity is launched here; it stores the episode under the "model" key that
     * initView reads.
     */
    public static void startActivity(Context context, PlayEpisodesModel episodesModel) {
        Intent i = new Intent(context, AlbumActivity.class);
        i.putExtra("model", episodesModel);
        context.startActivity(i);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // 重新获取数据和播放历史
        currentPage = 1;
        items.clear();
        items.add(new AuthorItemType(1));
        stateView.showLoading(); // 显示加载
        // 加载第一页数据
        loadEpisodes(pageSize);
        // This request's onStart leaves the shared subscription untouched, so it neither cancels
        // nor is cancelled by the page load.
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class)
                        .getClipShortHistory(currentEpisode.getAuthorId(), currentEpisode.getPlayLink())
                , ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<Integer>>() {
                    @Override
                    public void onStart(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(ResponseBean<Integer> tempBean) {
                        if (tempBean.isSuccessful()) {
                            // The list and its refresh layout become visible once this call
                            // returns, whether or not it succeeds.
                            selectedIndex = tempBean.getData();
                            // 设置选中位置
                            recyclerViewAlbum.setSelectedPosition(selectedIndex);
                            adapter.setSelectedPosition(selectedIndex);

                            // The jump button is shown at once only when the stored position is
                            // above 8; after that the scroll listener decides.
                            if (selectedIndex > 8) {
                                llSeeJustNow.setVisibility(View.VISIBLE);
                            } else {
                                llSeeJustNow.setVisibility(View.GONE);
                            }
                        }
                        // Hiding the progress bar and showing the list happen on every success
                        // callback, after the selection, if any, has been applied.
                        progress.setVisibility(View.GONE);
                        refreshAlbum.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass creation and the end marker follows it, so creation
        // is timed as a whole.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded, then handled as usual by the superclass.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume and start are each bracketed by QAPM markers around the superclass call,
        // so each lifecycle step is measured on its own.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The monitor is told of each start and stop, which lets it track when this activity is in
        // the foreground.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other lifecycle steps, stopping reports to the monitor only before the
        // superclass call, with no end marker.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
