/*
 * Shows the albums of one drawer entry as a paged vertical list under a collapsing header.
 * startActivity puts a DrawerBean into the intent, and initView reads it back to set the title,
 * the adapter, the back button, item clicks that open VideoActivity, and load-more. onRetry
 * requests page `page` of `pageSize` albums for that drawer. The first page replaces the adapter's
 * data and later pages are appended. A failed later page rolls `page` back by one. An app-bar
 * offset listener shrinks and lifts the title and fades the content text as the header collapses.
 * The lifecycle overrides wrap their super calls in performance-tracing hooks.
 */
package com.cydarex.qkvideo.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.DrawerBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.ui.video.VideoActivity;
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
import app.net.DefaultApiObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑页
 */
@QAPMInstrumented
public class TopicActivity extends BaseActivity {

    /**
     * Intent extra key: startActivity writes the DrawerBean under it and initView reads it back.
     */
    private static String dataKey = "data";

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_content)
    public TextView tvContent;
    @BindView(R.id.image_back)
    public ImageView imageBack;
    @BindView(R.id.collapsing)
    public CollapsingToolbarLayout collapsing;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    @BindView(R.id.recyclerView_album)
    public ScaleRecyclerView recyclerViewAlbum;
    @BindView(R.id.refresh_album)
    public SmartRefreshLayout refreshAlbum;
    @BindView(R.id.progress)
    public SpinKitView progress;

    /**
     * Extra pixels taken off the header's scroll range when onOffsetChanged works out the collapse
     * fraction.
     */
    private final int collapseOffset = DensityUtils.dpToPx(46f);
    //Title底边距基础距离
    private final int marginBase = DensityUtils.dpToPx(24f);
    //Title底边距可调范围
    private final int marginRange = DensityUtils.dpToPx(22f);
    //是否处于缩放过程中
    private boolean titleScaled = false;

    private DrawerBean drawer;
    private TopicAdapter adapter;

    private List<AlbumModel> albums = new ArrayList<>();
    /**
     * 1-based page of the latest request. Load-more increments it before calling onRetry, and a
     * failed later page decrements it, so the next attempt asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * initView reads the extra with getSerializableExtra, so DrawerBean must travel as a
     * Serializable.
     */
    public static void startActivity(Context context, DrawerBean data){
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(dataKey, data);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Only the first page shows the full-screen spinner; later pages rely on the refresh
        // layout's load-more footer.
        if (page == 1)
            progress.setVisibility(View.VISIBLE);
        // The request uses drawer.getId(), so it needs initView to have set drawer. It is tied to
        // the DESTROY event of lifecycleSubject.
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getAlbumPage(page, pageSize,
                drawer.getId()), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
                new DefaultApiObserver<PageResponseBean<AlbumModel>>() {
                    @Override
                    public void onSuccess(PageResponseBean<AlbumModel> bean) {
                        progress.setVisibility(View.GONE);
                        if (bean.isSuccessful()) {
                            List<AlbumModel> data = bean.getData().getList();
                            // Page 1 replaces the list and later pages append to it, so a
                            // first-page retry never duplicates rows.
                            if (page == 1)
                                adapter.setNewData(data);
                            else
                                adapter.addData(data);
                            adapter.notifyDataSetChanged();
                            // A short page marks the end. With pageSize 20, a reply of 13 items
                            // stops load-more. Exactly 20 items leave it enabled, even if the next
                            // page turns out empty.
                            if (data.size() < pageSize)
                                refreshAlbum.finishLoadMoreWithNoMoreData();
                            else
                                refreshAlbum.finishLoadMore();
                        } else if (page > 1) {
                            // Undo the increment made by the load-more listener: a failed page 3
                            // sets page back to 2, and the next load-more requests 3 again. A
                            // failed page 1 has nothing to roll back.
                            page--;
                            refreshAlbum.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progress.setVisibility(View.GONE);
                        // Transport errors take the same rollback as unsuccessful replies.
                        if (page > 1) {
                            page--;
                            refreshAlbum.finishLoadMore(false);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_topic;
    }

    @Override
    public void initView() {
        drawer = (DrawerBean) getIntent().getSerializableExtra(dataKey);
        // With no drawer, setup stops here, leaving the adapter, listeners and title unset.
        if (drawer == null) {
            LogUtil.logError("tag", "TopicActivity data is null");
            return;
        }

        tvTitle.setText(drawer.getName());
        recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicAdapter(R.layout.item_topic, albums);
        recyclerViewAlbum.setAdapter(adapter);

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes the adapter's current data, which holds every page loaded so far.
            AlbumModel bean = (AlbumModel) adapter.getData().get(position);
            VideoActivity.showLaunch(this, bean);
        });

        // Pull-to-refresh is off, so load-more is the only gesture that fetches data.
        refreshAlbum.setEnableRefresh(false);
        refreshAlbum.setOnLoadMoreListener(refreshLayout -> {
            page++;
            onRetry();
        });

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Scroll distance over which the fraction runs from 0 to 1. Example: appbar 600px,
                // toolbar 150px and collapseOffset 138px give 312. An offset of -156 then gives
                // percent 0.5, bottomMargin 11dp + 24dp = 35dp, text size 21.5 and alpha 128.
                final int height = appbar.getHeight() - toolbar.getHeight() - collapseOffset;
                LogUtil.logError(tag, "height:" + height);
                LogUtil.logError(tag, "verticalOffset:" + verticalOffset);
                float percent = (float)Math.abs(verticalOffset) * 1f/height;
                // Offsets strictly between the two ends start scaling. At either end the update
                // below still runs once if scaling was active, then scaling stops, so the final
                // size and colour are applied exactly once.
                if (verticalOffset != 0 && verticalOffset + height != 0) {
                    titleScaled = true;
                }
                if (titleScaled) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
                    params.bottomMargin = (int)(marginRange * (1f - percent)) + marginBase ;
                    tvTitle.setLayoutParams(params);
                    tvTitle.setTextSize(27f - 11f * percent);
                    tvContent.setTextColor(Color.argb(255 - (int)(255 * percent), 255, 255, 255));
                    if (verticalOffset == 0 || verticalOffset + height == 0) //滑动范围内，该动画不处于执行中
                        titleScaled = false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override calls its tracing hook before super and, where present, its end
        // hook after super.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
