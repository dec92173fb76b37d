/*
 * Shows search results for one keyword in a paged list, mixing album rows from the app's API with
 * drama rows from the DJX SDK. initData builds the state view and the adapter, then calls onRetry.
 * onRetry picks a branch from searchType and from whether the SDK has started; search and
 * setUserVisibleHint also lead back into it. requestSearch fetches album pages and fills the list
 * it is given. The load-more listener raises pageIndex and either calls requestSearch again or
 * pages the SDK. The fields pageIndex, items, loading and lastKeyword carry state between these
 * calls.
 */
package com.cydarex.qkvideo.ui.search;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nukc.stateview.StateView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.PageResponseBean;
import com.cydarex.qkvideo.bean.SearchDramaModel;
import com.cydarex.qkvideo.bean.SearchItemType;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.WrapContentLinearLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.api.ApiService;
import app.ui.drama.RequestVideoDialog;
import app.net.DefaultApiObserver;
import app.analytics.EventTracker;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.dmp.report.DmpReporter;
import store.CacheStore;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseChildFragment {

    @BindView(R.id.search_content_result_view)
    public RecyclerView searchResultRecyclerView;
    @BindView(R.id.search_refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.fl_container)
    public FrameLayout flContainer;
    @BindView(R.id.ll_search_no_data)
    public LinearLayout llSearchNoData;
    @BindView(R.id.tv_request_video)
    public TextView tvRequestVideo;
    /**
     * Handle of the album request in flight. Each new request's onStart disposes the previous
     * handle before storing its own, so a slower earlier page cannot report after a newer one.
     */
    public Disposable requestDisposable;

    private SearchResultAdapter resultAdapter;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * 1-based page of the current search. It is reset to 1 for each new search, raised by
     * load-more, and lowered again when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * total and pageSize come from album responses and feed the last-page test in onSuccess.
     * pageSize is only taken from a response whose page is empty.
     */
    private int total = 1;
    private int pageSize = 10;
    private StateView stateView;
    /**
     * Keyword of the last search onRetry started. setUserVisibleHint compares it with
     * searchKeyword so it reruns only on a changed keyword, and the type-0 guard compares against
     * its earlier value.
     */
    private String lastKeyword = "";
    /**
     * 0 shows a drama group followed by albums, 1 shows albums only, and 2 shows dramas only, as
     * chosen in onRetry.
     */
    private int searchType;
    /**
     * Static, so every instance of this fragment shares one keyword; search and setSearchArgs
     * write it through this.
     */
    private static String searchKeyword;

    private SearchActivity searchActivity;
    /**
     * True while a type-0 search is pending. It is set in onRetry and cleared by the album
     * callbacks or by the drama onError.
     */
    private boolean loading;
    private AppConfigBean appConfig;

    /**
     * Net vertical scroll since the last first-page request; scrollTriggered keeps the request
     * prompt from showing more than once.
     */
    private int scrollDistance;
    private boolean scrollTriggered;

    /**
     * Backing row list. requestSearch works on the list passed to it, so after a type-0 search the
     * adapter holds that list rather than this field.
     */
    private List<SearchItemType> items;
    private String pageSource;

    /**
     * 向结果列表追加项，每项都包装为视频类型的 SearchItemType
     *
     * @param extraItems 要追加的列表
     */
    @SuppressLint("NotifyDataSetChanged")
    private void appendItems(List<?> extraItems) {
        if (extraItems == null) return;
        // 确保总数据列表已初始化
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else if (pageIndex != 1) {
            // 非首页加载时：无需额外逻辑，保持现有项
            int size = this.items.size();
        }

        for (Object obj : extraItems) {
            // Every object is wrapped as type 2, the row type the click handler opens in
            // VideoActivity.
            this.items.add(new SearchItemType<>(obj, 2));
        }
        // 刷新 adapter 显示
        resultAdapter.setNewData(items);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches page pageIndex of albums for content, always asking for 10 rows, and appends them to
     * items, which becomes the adapter's data. Type-0 callers pass a list already holding the
     * drama group, and load-more passes the adapter's current list.
     */
    private void requestSearch(String content, List<SearchItemType> items) {
        // A first page clears the no-more-data flag and the scroll count, so the request prompt
        // measures from the top of the new results.
        if (pageIndex == 1) {
            stateView.showLoading();
            refreshLayout.setNoMoreData(false);
            scrollDistance = 0;
        }

        // The subscription is tied to lifecycleSubject and ends at the DESTROY event.
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).searchAlbums(content, pageIndex, 10),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<PageResponseBean<AlbumModel>>() {

                    @Override
                    public void onStart(Disposable d) {
                        if (requestDisposable != null && !requestDisposable.isDisposed()) {
                            requestDisposable.dispose();
                        }
                        requestDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A failed later page rolls pageIndex back, so the next load-more asks for
                        // the same page again. A failed first page shows the retry view instead.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        } else {
                            stateView.showRetry();
                        }
                        loading = false;
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(PageResponseBean<AlbumModel> albumModel) {
                        // An unsuccessful response shows the retry view and leaves the rows as
                        // they were.
                        if (albumModel.isSuccessful()) {
                            stateView.showContent();
                            MediaUtils.logDebug("SEARCH", albumModel.toString());
                            List<AlbumModel> records = albumModel.getData().getList();
                            total = albumModel.getData().getTotal();
                            // Empty page: pageIndex and pageSize are taken from the response, so
                            // the last-page test below uses the server's values.
                            if (records == null || records.size() == 0) { //没有更多数据
                                pageIndex = albumModel.getData().getPage();
                                pageSize = albumModel.getData().getPageSize();
                                if (pageIndex == 1) {//没有数据
                                    if (SearchResultFragment.this.items == null) {
                                        SearchResultFragment.this.items = new ArrayList<>();
                                    }
                                    // The first commit checked the field, which never holds this search's drama group
                                    // (the rows gathered for it come in as items): mended to the rows shown.
                                    if (items.size() == 0) {
                                        // Only when the list has no rows at all, drama group
                                        // included, is the list swapped for the no-data view and a
                                        // zero-result search reported.
                                        llSearchNoData.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                    resultAdapter.setNewData(items);
                                    resultAdapter.notifyDataSetChanged();
                                    EventTracker.trackSearchResult(getContext(), searchKeyword, pageSource, 0);
                                    DmpReporter.reportSearchEvent(2, content, "s_nres");
                                } else {
                                    // Empty later page: the rows already shown stay, and the test
                                    // below ends load-more.
                                    resultAdapter.notifyDataSetChanged();
                                }
                            } else {

                                // Result tracking runs only for page 1, so paging does not report
                                // the same search again.
                                if (pageIndex == 1) {
                                    EventTracker.trackSearchResult(getContext(), searchKeyword, pageSource, 1);
                                    DmpReporter.reportSearchEvent(2, content, "s_res");
                                }

                                for (AlbumModel album : records) {
                                    // Album rows go after any drama group already at the head of
                                    // the list.
                                    items.add(new SearchItemType(album, 2));
                                }
                                resultAdapter.setNewData(items);
                                resultAdapter.notifyDataSetChanged();
                            }

                            // 已到最后一页
                            if (records == null || records.size() == 0 || pageIndex >= Math.ceil((double) total / pageSize)) {
                                // Last page when the page is empty or pageIndex reaches ceil(total / pageSize). With
                                // total 23 and pageSize 10, ceil(2.3) is 3, so page 3 is the last.
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                // More pages remain, so load-more stays enabled.
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            stateView.showRetry();
                        }
                        LogUtil.logError(tag, "isRefreshing = false;");
                        // loading is cleared on every response, successful or not, which lets the
                        // next type-0 search for the same keyword through.
                        loading = false;
                    }
                }
        );
    }

    /**
     * Builds the adapter on items and wires row clicks and load-more. Pull-to-refresh is disabled,
     * so new searches come through onRetry.
     */
    private void initAdapter() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        // 初始化 data
        if (items == null)
            items = new ArrayList<>();
        resultAdapter = new SearchResultAdapter(items);

        resultAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Row types: 1 is a drama opened in DramaApiDetailActivity and 2 is an album opened in
            // VideoActivity. Type 3, the drama group, has no row action here and reacts only
            // through its tv_more child click.
            SearchItemType<?> itemType = (SearchItemType<?>) resultAdapter.getData().get(position);

            if (itemType.getItemType() == 1) {//剧集
                if (itemType.getT() instanceof DJXDrama) {
                    DJXDrama data = (DJXDrama) itemType.getT();
                    // The drama is handed over through a static setter on the activity's
                    // companion, not through the intent.
                    DramaApiDetailActivity.Companion.setDrama(data);
                    Intent detailIntent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                    detailIntent.putExtra("ref", "\u641c\u7d22");
                    view.getContext().startActivity(detailIntent);
                }
            } else if (itemType.getItemType() == 2) {//视频
                if (itemType.getT() instanceof AlbumModel) {
                    AlbumModel m = (AlbumModel) itemType.getT();
                    m.setmRefer("\u641c\u7d22");  //设置来源
                    EventTracker.trackSearchClick(getContext(), searchKeyword, pageSource, m.getName());
                    VideoActivity.showLaunch(getContext(), m);
                }
            }
        });

        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_more) {
                    // The group's more button switches the search screen to result tab 2, the
                    // drama-only view.
                    searchActivity.selectResultTab(2);
                }
            }
        });

        layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置方向
        searchResultRecyclerView.setLayoutManager(layoutManager);

        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Rows are appended to the adapter's own list, so earlier pages stay on screen.
                List<SearchItemType> currentDramaList = resultAdapter.getData();
                pageIndex += 1;
                // Type 2 pages dramas from the SDK, 10 per page. An empty page ends load-more,
                // while an SDK error or an unstarted SDK rolls pageIndex back and marks the load
                // as failed.
                if (searchType == 2) {
                    if (DJXSdk.isStartSuccess()) {
                        DJXSdk.service().searchDrama(searchKeyword, true, pageIndex, 10, new IDJXService.IDJXDramaCallback() {
                            @Override
                            public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                                if (list != null && list.size() > 0) {
                                    for (DJXDrama item : list) {
                                        currentDramaList.add(new SearchItemType(item, 1));
                                    }
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                                resultAdapter.setNewData(currentDramaList);
                                resultAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int i, String s) {
                                pageIndex -= 1;
                                refreshLayout.finishLoadMore(false);
                            }
                        });
                    } else {
                        pageIndex -= 1;
                        refreshLayout.finishLoadMore(false);
                    }
                } else {
                    // The other types page albums; requestSearch appends the new rows to this same
                    // list.
                    requestSearch(searchKeyword, currentDramaList);
                }
            }
        });

        searchResultRecyclerView.setAdapter(resultAdapter);
    }

    /**
     * 顶部搜索key提供
     *
     * @param searchKeyword searchKeyword
     */
    public void search(String searchKeyword) {
        // Before initData has created stateView, only the keyword is stored, and the onRetry call
        // in initData picks it up.
        this.searchKeyword = searchKeyword;
        if (stateView != null) {
            pageIndex = 1;
            onRetry();
        }
    }

    /**
     * Stores the arguments without starting a search; initData or search runs it later.
     */
    public void setSearchArgs(int searchType, String searchKeyword, String pageSource) {
        this.searchType = searchType;
        this.searchKeyword = searchKeyword;
        this.pageSource = pageSource;
    }

    /**
     * loading的界面重试时候。
     */
    @Override
    public void onRetry() {
        super.onRetry();
        // Without a keyword nothing is searched and lastKeyword keeps its old value.
        if (searchKeyword == null || searchKeyword.isEmpty()) {
            return;
        }

        // previousKeyword lets the type-0 guard below tell a repeated keyword from a new one.
        String previousKeyword = lastKeyword;
        lastKeyword = searchKeyword;

        if (llSearchNoData == null)
            return;

        llSearchNoData.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        if (items != null)
            items.clear();

        // Without a started SDK, types 0 and 1 fall back to albums only, and type 2 sends no
        // request.
        if (!DJXSdk.isStartSuccess()) {
            if (searchType < 2)
                requestSearch(searchKeyword, new ArrayList<>());
        } else if (searchType == 0) {
            // Prevents overlapping type-0 searches for the same keyword. The flag is cleared by the
            // album callbacks or by this drama onError.
            if (loading && searchKeyword.equals(previousKeyword)) {
                return;
            }
            LogUtil.logError(tag, "type == 0");
            loading = true;

            // The keyword is captured so a callback from an older search is dropped. For example,
            // after searching "a" then "ab", the "a" callback sees "a" differ from "ab" and
            // returns.
            final String keyword = searchKeyword;
            // Only the first 3 dramas are fetched, to form one group row ahead of the albums.
            DJXSdk.service().searchDrama(searchKeyword, true, 1, 3, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    if (!keyword.equals(searchKeyword)) {
                        return;
                    }
                    LogUtil.logError(tag, "onSuccess");

                    List<SearchItemType> resultItems = new ArrayList<>();
                    LogUtil.logError(tag, "resultItems = new ArrayList<>();");
                    //剧集
                    if (list.size() != 0) {
                        SearchDramaModel dramaModel = new SearchDramaModel();
                        dramaModel.setList((List<DJXDrama>) list);
                        // The type 3 row holds the whole drama list as one group. Putting it in
                        // the list first makes the albums from requestSearch follow it.
                        resultItems.add(new SearchItemType<>(dramaModel, 3));
                    }
                    requestSearch(searchKeyword, resultItems);
                }

                @Override
                public void onError(int i, String s) {
                    if (keyword.equals(searchKeyword)) {
                        loading = false;
                    }
                }
            });
        } else if (searchType == 1) {
            requestSearch(searchKeyword, new ArrayList<>());
        } else if (searchType == 2) {
            // The first type-2 page replaces items with a new list of drama rows, and an empty
            // result shows the no-data view.
            refreshLayout.setNoMoreData(false);
            DJXSdk.service().searchDrama(searchKeyword, true, 1, 10, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onSuccess(List<? extends DJXDrama> list, Map<String, Object> map) {
                    stateView.showContent();
                    if (list.size() != 0) {
                        llSearchNoData.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        items = new ArrayList<>();
                        for (DJXDrama item : list) {
                            items.add(new SearchItemType<>(item, 1));
                        }
                        resultAdapter.setNewData(items);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        llSearchNoData.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    stateView.showRetry();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void initView() {
        super.initView();
        // The request button opens a request-video dialog; closing it hides the keyboard and moves
        // focus back to the button.
        tvRequestVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestVideoDialog resultDialog = new RequestVideoDialog(getActivity(),
                        R.style.update_style);
                resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        tvRequestVideo.requestFocus();
                    }
                });
                resultDialog.show();
            }
        });

        searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting to drag the list hides the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideSoftInput(getActivity());
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistance += dy;
                // The prompt appears once net downward scroll passes two screen heights, and only
                // when the config's web switch is non-zero. With a 2000 px screen it fires after
                // 4001 px.
                if (scrollDistance > ScreenUtils.getScreenHeight() * 2
                        && !scrollTriggered
                        && appConfig.getWebSwitch() != 0) {
                    scrollTriggered = true;
                    searchActivity.showRequestVideoView();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        pageIndex = 1;
        // The host is cast to SearchActivity; the tab switch and the request prompt call into it.
        searchActivity = (SearchActivity) getActivity();
        // The app config is read once and kept for the scroll check.
        if (appConfig == null)
            appConfig = CacheStore.getInstance().getAppConfig("");
        stateView = StateView.inject(flContainer);
        stateView.showContent();

        // items is dropped so that initAdapter starts the adapter on a fresh list.
        items = null;

        initAdapter();
        // Runs the first search with the keyword given through setSearchArgs or search.
        onRetry();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A non-null stateView means initData has run. The search reruns only when the keyword
        // changed since the last onRetry.
        if (isVisibleToUser && stateView != null && !lastKeyword.equals(searchKeyword)) {
            onRetry();
        }
    }
}
