/*
 * Runs the drama home tab. It starts the drama SDK, then fills one items list that backs
 * DramaHomeAdapter, in the order watch history, hot section (title, head card, grid, change
 * button) and a paged feed. onRetry builds the list from SDK requests, pull-to-refresh clears and
 * rebuilds it, load-more appends feed cards, and onResume swaps fresh history into the existing
 * history row. Each callback edits items and then calls notifyDataSetChanged. The six-span grid's
 * span lookup indexes items by position, so items must match the shown rows. Scrolling past 1.5
 * screen heights posts ToggleHolderC(true) on the EventBus.
 */
package com.cydarex.qkvideo.ui.drama;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.DramaItemType;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.AppConfig;
import app.model.DataStub;
import app.model.ToggleHolderC;
import app.util.LogUtil;
import app.dmp.report.DmpReporter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class DramaListFragment extends BaseChildFragment {
    /**
     * The feed page last requested; load-more raises it before a request and lowers it again on
     * error.
     */
    private int page = 1;
    private final int pageSize = 18;
    /**
     * Counts change-button taps; (recommendIndex % 3) + 1 picks the recommendation page, so taps
     * cycle through pages 2, 3, 1, 2 and so on.
     */
    private int recommendIndex;

    public RecyclerView recyclerView;

    public SmartRefreshLayout refreshLayout;
    private DramaHomeAdapter adapter;
    /**
     * Read by the span lookup and handed to the adapter; every change made to it here is followed
     * by notifyDataSetChanged.
     */
    private List<DramaItemType> items = new ArrayList<>();

    /**
     * Shows the preload view while the SDK initializes with the named settings file and
     * AppConfig.DEBUG, then starts it. Success runs onRetry to load the list; failure swaps in the
     * no-network view after a one-second delay.
     */
    private void startSdk() {
        adapter.setEmptyView(createPreloadView(recyclerView));
        DJXSdkConfig.Builder builder = new DJXSdkConfig.Builder().debug(AppConfig.DEBUG);
        DJXSdk.init(context, "SDK_Setting_5358859.json", builder.build());
        DJXSdk.start(new DJXSdk.StartListener() {
            private void showNoNetworkView() {
                adapter.setEmptyView(createNoNetworkView(recyclerView));
            }

            @Override
            public void onStartComplete(boolean isSuccess, String msg) {
                if (isSuccess) {
                    onRetry();
                } else {
                    recyclerView.postDelayed(() -> showNoNetworkView(), 1000);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // The service calls below need a started SDK, so without one only the no-network view is
        // shown.
        super.onRetry();
        if (!DJXSdk.isStartSuccess()) {
            adapter.setEmptyView(createNoNetworkView(recyclerView));
            return;
        }

        // The history title and row are inserted at indexes 0 and 1 rather than appended, so they
        // land on top whether this answer arrives before or after the hot section. An empty
        // history adds neither.
        DramaItemType dramaItemType1 = new DramaItemType<>("你正在追", 7);
        DJXSdk.service().getDramaHistory(0, 20,
                new IDJXService.IDJXDramaCallback() {
                    @Override
                    public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {
                        if (data.size() > 0) {
                            items.add(0, dramaItemType1);
                            items.add(1, new DramaItemType<>(data, 1));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.logError(tag, "onDPVideoPause:" + msg);
                    }
                });

        // Recommendation page 1 of size 7 builds the hot section: one head card plus a grid of up
        // to six remaining dramas.
        DJXSdk.service().requestAllDramaByRecommend(1, 7, new IDJXService.IDJXDramaCallback() {
            @Override
            public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {
                // an empty answer leaves the hot section out, as data.remove(0) below needs a drama
                if (data.isEmpty()) { adapter.notifyDataSetChanged(); return; }
                DramaItemType dramaItemType = new DramaItemType<>("热门短剧", 7);
                items.add(dramaItemType);

                // the first recommended drama becomes the head card, the rest fill the hot grid
                DramaItemType headItem = new DramaItemType<>(data.remove(0), 14);
                DramaItemType dramaItem = new DramaItemType<>(data, 12);
                DramaItemType dramaButton = new DramaItemType<>("", 13);
                items.add(headItem);
                items.add(dramaItem);
                items.add(dramaButton);
                // The feed restarts at page 1. It is requested only after the hot section has been
                // added, so within this chain the feed follows it in items.
                page = 1;

                // Appends a section title and one feed card per drama; through the span lookup,
                // each card takes half a row.
                DJXSdk.service().requestAllDrama(page, pageSize, true, new IDJXService.IDJXDramaCallback() {
                    @Override
                    public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {

                        DramaItemType dramaItemType = new DramaItemType<>("猜你喜欢", 7);
                        items.add(dramaItemType);
                        for (DJXDrama drama : data) {
                            DramaItemType dramaItem = new DramaItemType<>(drama, 8);

                            items.add(dramaItem);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.logError(tag,
                                "requestAllDramaByRecommend:" + msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        recyclerView = getView().findViewById(R.id.recyclerView);
        refreshLayout = getView().findViewById(R.id.iv_refresh);
        int coloumnSize = 6;
        int mElementPadding = 30;
        int mSingleWidth = 2;
        // With six spans, feed cards (type 8) take 3 each, two per row; type 9 takes 2, three per
        // row; every other type takes the full width of 6.
        GridLayoutManager indexManager = new GridLayoutManager(getContext(), coloumnSize);

        indexManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                switch (items.get(position).getItemType()) {
                    case 8:
                        return 3;
                    case 9:
                        return 2;
                    default:
                        return 6;
                }
            }
        });
        recyclerView.addItemDecoration(new HomeItemHorizontalDecoration(mElementPadding, mSingleWidth));
        recyclerView.setLayoutManager(indexManager);
        adapter = new DramaHomeAdapter(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Types 8 and 14 both carry a single DJXDrama, so both open its detail page, and
                // both report under the same section label.
                int type = adapter.getItemViewType(position);
                switch (type) {
                    case 8:
                    case 14:
                        DJXDrama drama = (DJXDrama) items.get(position).getT();
                        DmpReporter.reportDrawerIndexEvent(1, "index",
                                "剧场",
                                "猜你喜欢",
                                drama.title,
                                drama.id + "",
                                "短剧",
                                "csj",
                                "");
                        DramaApiDetailActivity.Companion.setDrama(drama);
                        Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                        view.getContext().startActivity(intent);
                        break;
                    case 13:
                        // The clicked position is the change button, and the head card and grid
                        // are the two rows above it because onRetry adds them in that order. The
                        // new batch replaces them in place. Nothing is requested while the SDK is
                        // not started.
                        recommendIndex++;
                        if (DJXSdk.isStartSuccess()) {
                            // For example, the first tap raises recommendIndex to 1 and asks for
                            // page 2, and the third tap gives 3 % 3 + 1 = 1.
                            DJXSdk.service().requestAllDramaByRecommend((recommendIndex % 3) + 1, 7, new IDJXService.IDJXDramaCallback() {
                                @Override
                                public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {
                                    // an empty batch keeps the shown one, as data.remove(0) below needs a drama
                                    if (data.isEmpty()) return;
                                    // the head card and the hot grid sit right before the change button
                                    DramaItemType headItem = new DramaItemType<>(data.remove(0), 14);
                                    DramaItemType dramaItem = new DramaItemType<>(data, 12);
                                    items.set(position - 2, headItem);
                                    items.set(position - 1, dramaItem);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                }
                            });
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh empties the list and rebuilds it through onRetry. finishRefresh runs
                // right away, before the asynchronous requests answer.
                items.clear();
                adapter.notifyDataSetChanged();
                onRetry();
                DramaListFragment.this.refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With a started SDK the next page is requested; otherwise the spinner stops and
                // startSdk tries again, and its success runs onRetry.
                if (DJXSdk.isStartSuccess()) {
                    // The page is raised first and lowered again in onError, so a failed page is
                    // asked for again on the next load-more.
                    page++;

                    DJXSdk.service().requestAllDramaByRecommend(page, pageSize, new IDJXService.IDJXDramaCallback() {
                        @Override
                        public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {
                            // Each returned drama becomes a half-width feed card at the end of the
                            // list; an empty page adds nothing but still ends the load-more.
                            for (DJXDrama drama : data) {
                                DramaItemType dramaItem = new DramaItemType<>(drama, 8);

                                items.add(dramaItem);
                            }
                            DramaListFragment.this.refreshLayout.finishLoadMore();
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.logError(tag,
                                    "requestAllDramaByRecommend:" + msg);
                            page--;
                            DramaListFragment.this.refreshLayout.finishLoadMore(false);
                        }
                    });
                } else {
                    DramaListFragment.this.refreshLayout.finishLoadMore();
                    startSdk();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, on a 2000px-tall screen the toggle turns true once the list has
                // scrolled more than 3000px. The check runs only on real vertical movement, when
                // dy is not 0.
                int offset = recyclerView.computeVerticalScrollOffset();
                if (dy != 0) {
                    if (offset > ScreenUtils.getScreenHeight() * 1.5)
                        EventBus.getDefault().post(new ToggleHolderC(true));
                    else
                        EventBus.getDefault().post(new ToggleHolderC(false));
                }
            }
        });

        onRetry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTopEvent(DataStub dataStub) {
        // Scrolls smoothly back to the first row when a DataStub event arrives on the main thread.
        // The null check covers events that arrive before initData has found the list.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drama_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A started SDK only needs fresh history: the first type-1 row gets the new list and the
        // adapter redraws, which rebinds loadHistory with it. If no history row exists, nothing is
        // added. Without a started SDK, startSdk runs again.
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().getDramaHistory(0, 20,
                    new IDJXService.IDJXDramaCallback() {
                        @Override
                        public void onSuccess(List<? extends DJXDrama> data, Map<String, Object> extraInfo) {
                            if (items.size() > 0) {
                                for (DramaItemType item : items) {
                                    if (item.getItemType() == 1) {
                                        item.setT(data);
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.logError(tag, "onDPVideoPause:" + msg);
                        }
                    });
        } else {
            startSdk();
        }
        // Repeats the scroll check on return, so the toggle matches the kept scroll offset even
        // without a new scroll.
        if (recyclerView != null) {
            int offset = recyclerView.computeVerticalScrollOffset();
            if (offset > ScreenUtils.getScreenHeight() * 1.5)
                EventBus.getDefault().post(new ToggleHolderC(true));
            else
                EventBus.getDefault().post(new ToggleHolderC(false));
        }
    }
}
