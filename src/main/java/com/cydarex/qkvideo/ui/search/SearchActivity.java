/*
 * Runs the search screen: a text box at the top, cached search history and recommended hot
 * keywords below it, a live suggestion list while typing, and a three-tab pager of result
 * fragments once a search runs. Typing sends each trimmed non-empty keyword to the suggestion
 * endpoint, and clearing the box returns to the history view. Submitting by the search button, the
 * keyboard's search or enter key, a history entry, a hot keyword or a suggestion shows the results
 * area and asks the fragment in the selected tab to search. The isSearching flag decides whether
 * back and the top back button return to history or leave the screen. The shared subscription
 * field holds the one suggestion request in flight, so a newer request or a submitted search
 * cancels the older one.
 */
package com.cydarex.qkvideo.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.github.nukc.stateview.StateView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.SearchHistoryModel;
import com.cydarex.qkvideo.bean.SearchHotBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.cydarex.qkvideo.widget.WrapContentLinearLayoutManager;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.api.ApiService;
import app.ui.drama.RequestVideoDialog;
import app.net.DefaultApiObserver;
import app.analytics.EventTracker;
import app.util.MediaUtils;
import store.CacheStore;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.drakeet.multitype.MultiTypeAdapter;
import me.yokeyword.fragmentation.SupportFragment;

@QAPMInstrumented
public class SearchActivity extends BaseActivity {
    @BindView(R.id.search_top_btn_close)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout searchBtnClear;

    @BindView(R.id.search_top_edit_text)
    @SuppressLint("NonConstantResourceId")
    public EditText searchEditText;

    @BindView(R.id.search_top_btn_search)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout searchBtnSearch;

    @BindView(R.id.search_top_btn_search_text)
    @SuppressLint("NonConstantResourceId")
    public TextView searchBtnSearchText;

    @BindView(R.id.search_top_btn_back_box)
    @SuppressLint("NonConstantResourceId")
    public ViewGroup searchBtnBack;

    /**
     * 搜索历史所在的父元素
     */
    @BindView(R.id.search_content_view)
    @SuppressLint("NonConstantResourceId")
    public NestedScrollView searchHistoryParentView;

    /**
     * 搜索历史列表
     */
    @BindView(R.id.search_content_history_view)
    @SuppressLint("NonConstantResourceId")
    public SearchHistoryView searchHistoryView;

    @BindView(R.id.search_content_btn_clear)
    @SuppressLint("NonConstantResourceId")
    public ImageView searchBtnAllClear;

    @BindView(R.id.search_connect_view)
    public RecyclerView searchConnectView;

    @BindView(R.id.rl_history)
    public RelativeLayout rlHistory;
    @BindView(R.id.rl_recommend)
    public RelativeLayout rlRecommend;
    @BindView(R.id.search_recommend_recycle_view)
    public RecyclerView searchRecommendRecycleView;
    @BindView(R.id.image_request_video)
    public ImageView imageRequestVideo;
    @BindView(R.id.ll_request_video)
    public LinearLayout llRequestVideo;
    @BindView(R.id.bt_request_video)
    public TextView btRequestVideo;
    @BindView(R.id.ll_search_no_data)
    public LinearLayout llSearchNoData;
    @BindView(R.id.ll_search_content_result)
    public LinearLayout llSearchContentResult;
    private MultiTypeAdapter multiTypeAdapter;
    private List<Object> displayItems;
    /**
     * refSource is passed to every result fragment and search event; hotSearchWord is the hint
     * text and the fallback keyword when the box is submitted empty.
     */
    private String refSource, hotSearchWord;

    private SearchRecommendAdapter recommendAdapter;
    /**
     * The full hot keyword list from the last successful onRetry; the refresh button shows a
     * random subset of it.
     */
    private List<SearchHotBean> hotSearchList;
    private StateView stateView2;
    /**
     * Time in milliseconds of the last enter or search key that started a search, used to drop
     * repeats within one second.
     */
    private long lastKeyTime;
    private SearchConnectAdapter connectAdapter;
    private AppConfigBean appConfig;
    /**
     * True while results or suggestions are showing; back and the top back button then return to
     * the history view instead of leaving.
     */
    private boolean isSearching = false;
    /**
     * Guards the listener setup in initData so the history click, text watcher, editor action and
     * request-video listeners are attached only once.
     */
    private boolean listenersAdded;

    /**
     * Fetches suggestions for the typed keyword and fills the suggestion list; only a successful
     * response shows it, and failures leave the current view unchanged.
     */
    private void requestSearchSuggestions(String s) {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getSearchSuggestions(s), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<List<AlbumModel>>>() {
            @Override
            public void onStart(@NonNull Disposable d) {
                // Cancels the previous suggestion request before storing the new one, so with fast
                // typing only the latest keyword's response can reach the list.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = d;
                addDisposable(subscription);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(@NonNull ResponseBean<List<AlbumModel>> bean) {
                if (bean.isSuccessful()) {
                    stateView2.showContent();
                    searchConnectView.setVisibility(View.VISIBLE);
                    List<AlbumModel> albumBeans = bean.getData();
                    // The adapter gets the keyword together with the albums, so both come from the
                    // same request.
                    connectAdapter.setKeyword(s);
                    connectAdapter.setAlbums(albumBeans);
                    connectAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Pager adapter over a fixed fragment array; setFragments must be called before the pager asks
     * for the count or an item.
     */
    public static class FragmentsAdapter extends FragmentPagerAdapter {

        private SupportFragment[] fragments;

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(SupportFragment[] fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The fragment manager may hand back a fragment it already holds under this position
            // instead of calling getItem; storing that instance keeps the shared array pointing at
            // the fragment that is attached.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (SupportFragment) item;
            return item;
        }

    }

    /**
     * 标签
     */
    @BindView(R.id.search_content_recommend_text)
    public AppCompatTextView searchContentRecommendText;
    /**
     * 刷新按钮
     */
    @BindView(R.id.search_content_btn_refresh)
    public ImageView searchContentBtnRefresh;

    @BindView(R.id.tv_request_video)
    public TextView tvRequestVideo;
    /**
     * 搜索结果页标签
     */
    @BindView(R.id.search_content_result_tab)
    public SlidingTabLayout searchContentResultTab;
    /**
     * 搜索结果页
     */
    @BindView(R.id.search_content_result_viewpager)
    public ViewPager searchContentResultViewpager;
    @BindView(R.id.fl_container)
    public FrameLayout flContainer;

    private boolean isLoading;
    private String searchKeyword;
    /**
     * Tab order matters: the index of each title is passed to its fragment in initResultTabs, and
     * searches reset the pager to index 0.
     */
    private String[] tabTitles = {"全部", "影视", "剧场"};
    /**
     * Sized from tabTitles, so adding a title adds a slot; the same array is handed to the pager
     * adapter, which writes attached instances back into it.
     */
    private SupportFragment[] fragments = new SupportFragment[tabTitles.length];
    private List<Object> resultItems;
    private boolean hasMoreResults = false;
    private int currentPage = 1, lastPage = 1, pageSize = 10;

    private int retryCount;

    /**
     * 初始化结果页：搜索框下方的结果选项卡及各选项卡内容
     */
    private void initResultTabs() {
        // Runs during initView, before any search, so searchKeyword is still null here; each
        // fragment receives its real keyword later through search().
        FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabTitles.length; i++) {
            SearchResultFragment fragment = new SearchResultFragment();
            // The loop index is the fragment's tab type, matching the position in tabTitles.
            fragment.setSearchArgs(i, searchKeyword, refSource);
            fragments[i] = fragment;
        }
        // The adapter keeps this same array rather than a copy, so searchCurrentFragment sees any
        // fragment it replaces in instantiateItem.
        adapter.setFragments(fragments);
        searchContentResultViewpager.setAdapter(adapter);
        searchContentResultTab.setViewPager(searchContentResultViewpager, tabTitles);
    }

    /**
     * 初始化 MultiTypeAdapter
     */
    private void initMultiTypeAdapter() {
        multiTypeAdapter = new MultiTypeAdapter();
    }

    /**
     * 查询历史的点击事件
     */
    private void onHistoryItemClick(View view, String search) {
        performSearch(search);
    }

    /**
     * 回到历史搜索页面
     */
    private void showHistoryView() {
        // Hides results, suggestions and the no-data message and shows recommendations; the
        // history block reappears only below when the cache holds at least one entry.
        llSearchContentResult.setVisibility(View.GONE);
        searchHistoryParentView.setVisibility(View.VISIBLE);
        searchConnectView.setVisibility(View.GONE);
        llSearchNoData.setVisibility(View.GONE);
        rlHistory.setVisibility(View.GONE);
        rlRecommend.setVisibility(View.VISIBLE);
        if (displayItems != null) {
            displayItems.clear();
        }
        // History is read back from the cache instead of the history view, so an empty or missing
        // cached model keeps the block hidden.
        com.cydarex.qkvideo.bean.SearchHistoryModel model = CacheStore.getInstance().getSearchHistory("");
        if (model != null && model.getHistoryList() != null) {
            if (model.getHistoryList().size() > 0) {
                rlHistory.setVisibility(View.VISIBLE);
            }
        }
        isSearching = false;
    }

    //历史搜索和热门搜索词共享一样的查询
    private void performSearch(String keyword) {
        //隐藏软键盘
        KeyboardUtils.hideSoftInput(this);
        // Results always start on the first tab, so searchCurrentFragment searches the fragment at
        // index 0.
        searchContentResultViewpager.setCurrentItem(0, false);
        llSearchContentResult.setVisibility(View.VISIBLE);
        searchHistoryParentView.setVisibility(View.GONE);
        searchConnectView.setVisibility(View.GONE);
        isSearching = true;
        searchKeyword = keyword;

        // Setting the text fires the text watcher, which starts a suggestion request for the same
        // keyword; searchCurrentFragment below cancels it.
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
        if (!StringUtils.isEmpty(keyword)) {
            searchHistoryView.addHistory(keyword);
        }
        // Paging starts again at page 1 for each new keyword.
        currentPage = 1;
        hasMoreResults = false;
        searchCurrentFragment(keyword);
        EventTracker.trackSearch(this, searchKeyword, refSource);
    }

    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * Loads the hot keywords while the state view shows loading; every path, success, empty,
     * failure or error, ends by showing content again.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        stateView2.showLoading();
        //重新获取推荐的热门搜索词
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getRecommendedSearches(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<List<SearchHotBean>>>() {
            @Override
            public void onSuccess(@NonNull ResponseBean<List<SearchHotBean>> responseBean) {
                if (responseBean.isSuccessful()) {
                    // The recommendation block is shown only when the list has at least one entry;
                    // an empty or null list hides it, as a failed response does.
                    if (responseBean.getData() != null && responseBean.getData().size() > 0) {
                        rlRecommend.setVisibility(View.VISIBLE);
                        hotSearchList = responseBean.getData();
                        recommendAdapter.setHotList(hotSearchList);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        rlRecommend.setVisibility(View.GONE);
                    }
                } else {
                    rlRecommend.setVisibility(View.GONE);
                }
                stateView2.showContent();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stateView2.showContent();
                rlRecommend.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // initView() already ran this once; the listeners are added only that first time.
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        searchHistoryView.setOnItemClickListener((view, search) -> {
            onHistoryItemClick(view, search);
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                if (value.isEmpty()) {
                    searchBtnClear.setVisibility(View.GONE);
                    showHistoryView();
                } else {
                    searchBtnClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returns false so the editor action is not consumed; enter and search keys reach
        // dispatchKeyEvent, which starts the search.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Tapping the request-video text opens the request dialog without hiding the banner,
        // unlike the banner's own tap handler.
        tvRequestVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                RequestVideoDialog dialog = new RequestVideoDialog(SearchActivity.this, R.style.update_style);
                dialog.show();
                QAPMActionInstrumentation.onClickEventExit();
            }


        });

    }

    @Override
    public void initView() {
        // The app config is read before the listeners are set up; its web switch decides whether
        // the request-video entry is shown.
        appConfig = CacheStore.getInstance().getAppConfig("");
        // Attaches the one-time listeners now; the listenersAdded flag makes any later call return
        // early.
        initData();
        initResultTabs();
        KeyboardUtils.showSoftInput(searchEditText);
        // The state view is injected into the result container and covers it while hot keywords
        // load.
        stateView2 = StateView.inject(flContainer);
        if (appConfig.getWebSwitch() == 0) {
            tvRequestVideo.setVisibility(View.GONE);
        }
        stateView2.setOnInflateListener(new StateView.OnInflateListener() {
            @Override
            public void onInflate(int viewType, @NonNull View view) {
                // Hides the back arrow inside whichever state layout inflates, when that layout
                // has one.
                View backBtn = view.findViewById(R.id.image_back);
                if (backBtn != null) {
                    backBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        stateView2.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Clearing the flag first lets onClickBtnSearch rerun the search for the box's
                // current text.
                isSearching = false;
                onClickBtnSearch();
            }
        });
        // Hot keywords are laid out two per row.
        searchRecommendRecycleView.setLayoutManager(new GridLayoutManager(this, 2));
        recommendAdapter = new SearchRecommendAdapter();
        searchRecommendRecycleView.setAdapter(recommendAdapter);
        recommendAdapter.setListener(new SearchRecommendAdapter.RecommendClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                performSearch(keyword);
            }
        });
        // A second watcher on the same box: the initData one toggles the clear button, while this
        // one drives suggestions. On empty text both call showHistoryView.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    // Cancels any suggestion request in flight so a late response cannot show the
                    // suggestion list over the history view.
                    if (subscription != null && !subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    showHistoryView();
                } else {
                    requestSearchSuggestions(keyword);
                }
                // Any non-empty text counts as searching, so back from the suggestion list returns
                // to history.
                isSearching = !keyword.isEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchConnectView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        connectAdapter = new SearchConnectAdapter();
        searchConnectView.setAdapter(connectAdapter);
        connectAdapter.setListener(new SearchConnectAdapter.ConnectClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                performSearch(keyword);
            }
        });

        searchConnectView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the suggestion list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideSoftInput(SearchActivity.this);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        imageRequestVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The close icon only hides the request-video banner.
                llRequestVideo.setVisibility(View.GONE);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        llRequestVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                RequestVideoDialog dialog = new RequestVideoDialog(SearchActivity.this, R.style.update_style);
                dialog.show();
                llRequestVideo.setVisibility(View.GONE);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key press usually arrives as a down event and then an up event, and both pass this
        // check. Example: down at 5000 ms with lastKeyTime 0 gives a gap of 5000, so the search
        // runs; up at 5080 ms gives a gap of 80, which is under 1000, so it is ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastKeyTime > 1000) {// 连续的快速点击 不处理
                lastKeyTime = currentTime;
                // Clears the flag before calling onClickBtnSearch, the same way as the retry
                // handler.
                isSearching = false;
                onClickBtnSearch();
            }
        }
        // The event is still passed on, so other handlers also receive enter and search keys.
        return super.dispatchKeyEvent(event);
    }

    public void selectResultTab(int position) {
        searchContentResultViewpager.setCurrentItem(position);
    }

    /**
     * 显示求片框
     */
    public void showRequestVideoView() {
        llRequestVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressedSupport() {
        // While searching, back returns to history; otherwise the two video managers may consume
        // it, list first and then seamless, before the activity handles it.
        if (isSearching) {
            showHistoryView();
        } else {
            if(MediaUtils.getVideoViewManager().onBackPress("list")){
                return;
            }
            if (MediaUtils.getVideoViewManager().onBackPress("seamless")){
                return;
            }
           super.onBackPressedSupport();
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.search_top_btn_back_box)
    @SuppressLint("NonConstantResourceId")
    public void onClickBtnBack() {
        // Unlike system back, this button never asks the video managers and finishes the screen
        // directly when not searching.
        if (isSearching) {
            showHistoryView();
        } else {
            finish();
        }
    }

    /**
     * 清除所有历史
     */
    @OnClick(R.id.search_content_btn_clear)
    @SuppressLint("NonConstantResourceId")
    public void onClickBtnClearHistory() {
        if (searchHistoryView != null) {
            // Clears the stored history and hides its block right away.
            searchHistoryView.clearHistory();
            rlHistory.setVisibility(View.GONE);
        }
    }

    /**
     * 清除搜索框
     */
    @OnClick(R.id.search_top_btn_close)
    @SuppressLint("NonConstantResourceId")
    public void onClickBtnClearSearchText() {
        // Emptying the text fires both watchers, which return the screen to the history view.
        searchEditText.setText("");
        searchEditText.requestFocus();
    }

    @OnClick(R.id.search_content_btn_refresh)
    @SuppressLint("NonConstantResourceId")
    public void onClickBtnRefresh() {
        /**
         * 随机更新搜索词数据
         */
        if (hotSearchList != null && hotSearchList.size() > 6) {
            List<SearchHotBean> showList = new ArrayList<>();
            List<SearchHotBean> temp = new ArrayList<>();
            temp.addAll(hotSearchList);

            // Removing each pick from a copy gives six distinct keywords. Example: with 10
            // keywords, picks are made from 10, 9, 8, 7, 6 and 5 remaining, leaving 4 unused, and
            // the full list is left unchanged.
            for (int i = 0; i < 6; i++) {
                SearchHotBean bean = temp.remove(new Random().nextInt(temp.size()));
                showList.add(bean);
            }
            recommendAdapter.setHotList(showList);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索
     */
    @OnClick(R.id.search_top_btn_search)
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    public void onClickBtnSearch() {
        searchContentResultViewpager.setCurrentItem(0, false);
        llSearchContentResult.setVisibility(View.VISIBLE);
        searchHistoryParentView.setVisibility(View.GONE);
        searchConnectView.setVisibility(View.GONE);
        // The raw text is used without trimming, so spaces alone count as a keyword here.
        searchKeyword = searchEditText.getText().toString();
        // An empty box falls back to the hot word shown as the hint; setting it into the box also
        // fires the text watchers.
        if (searchKeyword.isEmpty() && hotSearchWord != null && !hotSearchWord.isEmpty()) {
            searchEditText.setText(searchKeyword = hotSearchWord);
        }
        // The keyword is added to history before the empty check, but only when it is non-empty.
        if (searchHistoryView != null && !StringUtils.isEmpty(searchKeyword)) {
            searchHistoryView.addHistory(searchKeyword);
        }
        // With no typed text and no hot word, a toast is shown and the screen returns to history.
        if (StringUtils.isEmpty(searchKeyword)) {
            ToastUtils.showShort(R.string.search_can_not_be_empty);
            showHistoryView();
            return;
        }
        currentPage = 1;
        hasMoreResults = false;
        KeyboardUtils.hideSoftInput(this);
        isSearching = true;
        rlHistory.setVisibility(View.VISIBLE);
        searchCurrentFragment(searchKeyword);
        EventTracker.trackSearch(this, searchKeyword, refSource);
    }


    /**
     * Only the fragment in the selected tab runs the search; callers set the pager to index 0
     * first, so the cast assumes that slot holds a SearchResultFragment.
     */
    private void searchCurrentFragment(String searchKeyword) {
        ((SearchResultFragment) fragments[searchContentResultViewpager
                .getCurrentItem()]).search(searchKeyword);
        // Cancels the suggestion request that setText or typing started, so its response cannot
        // reopen the suggestion list over the results.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        // Both extras are read before super.onCreate; refSource is later passed to each result
        // fragment by initResultTabs.
        refSource = getIntent().getStringExtra("ref");
        hotSearchWord = getIntent().getStringExtra("search_hot");
        super.onCreate(savedInstanceState);
        // The hot word, when present, becomes the hint; onClickBtnSearch also uses it when the box
        // is submitted empty.
        if (hotSearchWord != null && !hotSearchWord.isEmpty()) {
            searchEditText.setHint(hotSearchWord);
        } else {
            searchEditText.setHint("请输入搜索内容");
        }
        com.cydarex.qkvideo.bean.SearchHistoryModel model = CacheStore.getInstance().getSearchHistory("");
        // Hides the history block when the cache holds no model, no list or an empty list.
        if (model == null || model.getHistoryList() == null || model.getHistoryList().size() == 0) {
            rlHistory.setVisibility(View.GONE);
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(this);
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows the no-data message inside the history area and hides the results and history list;
     * recommendations stay as they were.
     */
    public void showNoDataView() {
        llSearchContentResult.setVisibility(View.GONE);
        searchHistoryParentView.setVisibility(View.VISIBLE);
        llSearchNoData.setVisibility(View.VISIBLE);
        rlHistory.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * These lifecycle and key overrides only add performance monitoring calls around the inherited
     * behaviour.
     */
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
