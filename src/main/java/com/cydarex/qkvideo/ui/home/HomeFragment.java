/*
 * Builds the home screen: a top bar with rotating hot-search hints, history and screening buttons,
 * and a tab strip bound to a ViewPager whose pages come from a server menu list. initData wires
 * the pager adapter, tab and page listeners, schedules the last-play popup and may start a banner
 * ad. onRetry fetches the menu, filters it in teen mode, reorders it through reorderMenus,
 * rebuilds the pager and reloads hot searches; it is re-run by retry clicks, refreshData,
 * reloadData and teen-mode toggles. Shared state includes menuList, tabDarkFlags (one style flag
 * per page) and the static defaultPageIndex, which reorderMenus writes and onBackPressedSupport
 * reads. Banner loading is static: it fetches ad ids, hands them to a BannerAdProvider and reports
 * each ad lifecycle step.
 */
package com.cydarex.qkvideo.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.github.nukc.stateview.StateView;
import com.google.android.material.tabs.TabLayout;
import com.kwad.sdk.api.KsNativeAd;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AdData;
import com.cydarex.qkvideo.bean.AdIdBean;
import com.cydarex.qkvideo.bean.AdListBean;
import com.cydarex.qkvideo.bean.AdModel;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.EnumAdState;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.SearchHotBean;
import com.cydarex.qkvideo.ui.history.HistoryActivity;
import com.cydarex.qkvideo.ui.screening.ScreeningActivity;
import com.cydarex.qkvideo.ui.search.SearchActivity;
import com.cydarex.qkvideo.ui.ticket.TicketActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.sunfusheng.marqueeview.MarqueeView;

import app.AppConfig;
import app.ad.feed.AdListenerHolder;
import app.ad.halfnative.BannerAdProvider;
import app.api.ApiService;
import app.model.EmptyHolder;
import app.model.FlagCountHolder;
import app.model.FlagHolder;
import app.model.IndexedLabel;
import app.model.TextHolder;
import app.model.ToggleHolderD;
import app.util.DensityUtils;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.util.SharedPrefsHelper;
import app.dmp.report.DmpReporter;
import app.net.DefaultApiObserver;
import store.CacheStore;
import app.dialog.DramaExitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
@BindEventBus
public class HomeFragment extends BaseMainFragment {

    public static final String TAG = "HomeFragment";
    /**
     * Written on each new tab selection. Because it is static and volatile, the latest value is
     * shared by all instances and is visible to reads from other threads.
     */
    public static volatile int selectedTabIndex;
    /**
     * Page to open after the menu loads. reorderMenus sets it to 1 when it moves the two feed
     * pages to the front, to the drama page when the stored video_len value is 2, and to 0 in teen
     * mode. It is static and is not reset when none of these cases apply, so a value from an
     * earlier load or instance carries over.
     */
    public static int defaultPageIndex = 0;
    /**
     * Keeps the jump to defaultPageIndex to once per fragment instance, even though onRetry can
     * run many times.
     */
    private boolean initialPageSet;
    @BindView(R.id.ll_search_content)
    public LinearLayout llSearchContent;
    @BindView(R.id.image_home_logo)
    public ImageView imageHomeLogo;
    @BindView(R.id.image_search)
    public ImageView imageSearch;
    @BindView(R.id.image_history)
    public ImageView imageHistory;
    @BindView(R.id.tv_screening)
    public TextView tvScreening;
    @BindView(R.id.home_top_bar_box)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopBarBox;
    @BindView(R.id.stateView)
    public StateView mStateView;
    @BindView(R.id.home_top_tab_layout)
    @SuppressLint("NonConstantResourceId")
    public TabLayout homeTopTabLayout;
    @BindView(R.id.home_top_search_box)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopSearchBox;
    @BindView(R.id.home_top_search_marquee_view)
    @SuppressLint("NonConstantResourceId")
    public MarqueeView homeSearchMarqueeView;
    @BindView(R.id.home_top_btn_screening)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopBtnScreening;
    @BindView(R.id.home_top_btn_history)
    @SuppressLint("NonConstantResourceId")
    public LinearLayout homeTopBtnHistory;
    @BindView(R.id.home_content_view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager homeContentViewPager;
    @BindView(R.id.ll_blur)
    public FrameLayout llBlur;
    @BindView(R.id.bg_blur)
    public ImageView bgBlur;
    private HomeFragmentPagerAdapter pagerAdapter;
    private boolean menuLoaded = false;
    /**
     * Menu as returned by the server, possibly cut down to one teen page and then reordered. Its
     * indices match the pager positions and tabDarkFlags.
     */
    private List<MenuModel> menuList;
    /**
     * When this list is non-empty, its positions line up with searchTexts one-to-one, and the
     * marquee click handler relies on that.
     */
    private List<SearchHotBean> hotSearchList;
    private List<String> searchTexts = new ArrayList<>();
    /**
     * selectedTab and tabIconView hold the last tab whose label view was scaled up, so the next
     * selection can shrink it back.
     */
    private TabLayout.Tab selectedTab;
    private View tabIconView;
    /**
     * One flag per page; true selects the transparent top bar with white text. Every menu load
     * resets all flags to true, and onHomeBgChangeEvent overwrites single entries.
     */
    private boolean[] tabDarkFlags;
    private boolean pendingFlag = false;
    /**
     * Ad state shared with the banner callbacks, which set its load state and per-ad "vid"/"pic"
     * type. Created in initData.
     */
    public AdModel adModel;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Storage, phone-state and location permissions requested together by
     * requestStartupPermissions.
     */
    private final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private long lastActionTime = 0;

    /**
     * Only the event for the currently selected tab is applied. Glide loads event.label, blurs it
     * with radius 25 and sampling 3, and puts it in the header background image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangeEvent(IndexedLabel event) {
        if (event.index == homeTopTabLayout.getSelectedTabPosition()) {
            Glide.with(getContext())
                    .load(event.label)
                    .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)))
                    .into(bgBlur);
        }
    }

    /**
     * Jumps without animation to the page whose menu code equals event.text. The loop does not
     * break, so if two menus share a code, the later one wins. The event is ignored before the
     * menu has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePageChangeEvent(TextHolder event) {
        if (menuList != null) {
            for (int i = 0; i < menuList.size(); i++) {
                if (Objects.equals(menuList.get(i).getCode(), event.text)) {
                    homeContentViewPager.setCurrentItem(i, false);
                }
            }
        }
    }


    /**
     * Must run after menuList is set and while pagerAdapter exists, because it calls pagerAdapter
     * without a null check. Example: [a, pg_index, b, pg_mango_feed] becomes [pg_mango_feed,
     * pg_index, a, b], and defaultPageIndex becomes 1.
     */
    private void reorderMenus() {
        if (menuList == null) return;
        boolean hasIndex = false;
        boolean hasMangoFeed = false;
        boolean hasDrama = false;
        // The first pass only records which of the three special codes are present; the reordering
        // and default choice below depend on these flags.
        for (int i = 0; i < menuList.size(); i++) {
            MenuModel menuModel = menuList.get(i);
            if ("pg_index".equals(menuModel.getCode())) {
                hasIndex = true;
            }
            if ("pg_mango_feed".equals(menuModel.getCode())) {
                hasMangoFeed = true;
            }
            if ("pg_dj".equals(menuModel.getCode())) {
                hasDrama = true;
            }
        }
        if (hasIndex && hasMangoFeed) {
            MenuModel homeModel = new MenuModel();
            MenuModel mangoModel = new MenuModel();
            // An Iterator is used so entries can be removed while traversing. If a code appears
            // twice, every copy is removed, but only the last one is put back.
            Iterator<MenuModel> it = menuList.iterator();
            while (it.hasNext()) {
                MenuModel m = it.next();
                if ("pg_index".equals(m.getCode())) {
                    it.remove();
                    homeModel = m;
                }
                if ("pg_mango_feed".equals(m.getCode())) {
                    it.remove();
                    mangoModel = m;
                }
            }
            defaultPageIndex = 1;
            // Order matters: the index page is inserted at 0 first, then the feed is inserted at 0
            // and pushes it to position 1, which matches defaultPageIndex = 1.
            menuList.add(0, homeModel);
            menuList.add(0, mangoModel);
        }
        // Searched after reordering so that the drama position matches the final pager order. If
        // there is no pg_dj menu, setDramaPosition is not called and the adapter keeps whatever
        // value it had.
        for (int i = 0; i < menuList.size(); i++) {
            MenuModel menuModel = menuList.get(i);
            if ("pg_dj".equals(menuModel.getCode())) {
                pagerAdapter.setDramaPosition(i);
                break;
            }
        }
        if (hasDrama) {
            SharedPrefsHelper sharedHelper = new SharedPrefsHelper(getContext(), "init");
            // Reads video_len from the "init" preferences with a default of 1; only the value 2
            // selects the drama page as the default.
            int progress = (Integer) sharedHelper.getValue("video_len", 1);
            if (progress == 2) {
                defaultPageIndex = pagerAdapter.getDramaPosition();
            }
        }

        // Checked last so that teen mode overrides both earlier choices and opens the first page.
        AppConfigBean appConfigBean = CacheStore.getInstance().getAppConfig("");
        if (appConfigBean.isTeenMode()) {
            defaultPageIndex = 0;
        }
    }
    /**
     * The permission request is made only when the cached config's ad switch is 1. The launcher
     * callback registered in initView just logs the result map.
     */
    private void requestStartupPermissions() {
        AppConfigBean appConfigBean = CacheStore.getInstance().getAppConfig("");
        if (appConfigBean.getAdSwitch() == 1) {
            permissionLauncher.launch(requiredPermissions);
        }
    }

    /**
     * Replaces searchTexts with the hot-search names. A null or empty list, or a failed request,
     * leaves one placeholder hint instead. Either way the marquee restarts, with bottom-in and
     * top-out animations. The request is bound to lifecycleSubject until DESTROY.
     */
    private void loadSearchHot() {
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        LogUtil.logError(TAG, "getSearchHot");
        HttpUtils.INSTANCE.toSubscribe(
                apiService.getHotSearches(),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<ResponseBean<List<SearchHotBean>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<SearchHotBean>> listResponseBean) {
                        hotSearchList = listResponseBean.getData();
                        searchTexts.clear();
                        if (hotSearchList != null && hotSearchList.size() > 0) {
                            for (SearchHotBean item : hotSearchList) {
                                searchTexts.add(item.getName());
                            }
                        } else {
                            searchTexts.add("请输入搜索内容");
                        }
                        homeSearchMarqueeView.startWithList(searchTexts, R.anim.anim_bottom_in, R.anim.anim_top_out);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        searchTexts.clear();
                        searchTexts.add("请输入搜索内容");
                        homeSearchMarqueeView.startWithList(searchTexts, R.anim.anim_bottom_in, R.anim.anim_top_out);
                    }
                });
    }

    /**
     * Shows the last-played album as a bottom popup with no shadow background. It lets touches
     * pass through and is offset 130dp above the screen bottom. It closes on an outside touch or
     * on back, and is destroyed when dismissed.
     */
    private void showLastRecordPopup(final AlbumModel albumModel) {
        new XPopup.Builder(getActivity()).setPopupCallback(new XPopupCallback() {
            @Override
            public void onClickOutside(BasePopupView popupView) {
            }

            @Override
            public void beforeShow(BasePopupView popupView) {

            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void beforeDismiss(BasePopupView popupView) {

            }

            @Override
            public void onKeyBoardStateChanged(BasePopupView popupView, int position) {

            }

            @Override
            public void onDrag(BasePopupView popupView, int position, float positionPercent, boolean visible) {

            }

            @Override
            public void onShow(BasePopupView popupView) {
                /* 5s后自动关闭弹窗 */
                if (homeContentViewPager != null) {
                    // The dismiss is posted on the pager and is skipped if the pager is no longer
                    // bound.
                    homeContentViewPager.postDelayed(popupView::dismiss, 5 * 1000);
                }
            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }
        }).hasShadowBg(false).popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .isClickThrough(true).offsetY(ScreenUtils.getScreenHeight() - MediaUtils.dp2px(130, _mActivity))
                .dismissOnTouchOutside(true).dismissOnBackPressed(true).isDestroyOnDismiss(true)
                .isCenterHorizontal(true)
                .asCustom(new HomeLastRecordDialog(_mActivity, albumModel)).show();
    }

    /**
     * Shows the popup 4 seconds after initData, and only when a last play record is cached.
     */
    private void scheduleLastRecordPopup() {
        AlbumModel albumModel = CacheStore.getInstance().getLastPlayRecord();
        if (albumModel != null) {
            homeContentViewPager.postDelayed(() -> showLastRecordPopup(albumModel), 4000);
        }
    }

    /**
     * 获取实例
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports event code 0 before the ad-id request, 1 when the response succeeds and 2 on
     * failure. All three use the same startTime, which is also passed on to every provider report.
     * Because the method is static, it uses a fresh PublishSubject instead of the fragment's
     * lifecycleSubject.
     */
    private static void loadBannerAd(Activity activity, ViewGroup container, AdModel adModel) {
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        final long startTime = System.currentTimeMillis();
        DmpReporter.reportAdEvent(0, "banner", "", new AdData(""), startTime, "", "");
        HttpUtils.INSTANCE.toSubscribe(
                apiService.getAdIds(1, 50, "banner", ""),
                ActivityLifeCycleEvent.DESTROY,
                PublishSubject.create(),
                new DefaultApiObserver<ResponseBean<AdIdBean>>() {
                    @Override
                    public void onSuccess(ResponseBean<AdIdBean> responseBean) {
                        // An unsuccessful response stops here with no further report. getData() is
                        // assumed to be non-null when isSuccessful() is true.
                        if (responseBean.isSuccessful()) {
                            List<AdListBean.ListBean> models = responseBean.getData().getList();
                            DmpReporter.reportAdEvent(1, "banner", "", new AdData(""), startTime, "", "");
                            loadBannerAds(activity, container, adModel, models, startTime);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        DmpReporter.reportAdEvent(2, "banner", "", new AdData(""), startTime, "", "");
                        super.onFailure(t);
                    }
                });
    }

    /**
     * true shows the blur layer and switches text and icons to white on gray-tinted boxes. false
     * hides the blur layer and uses dark text and icons on the light background.
     */
    private void setTopBarStyle(boolean isTransparent) {
        if (isTransparent) {
            llBlur.setVisibility(View.VISIBLE);
            homeTopTabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
            homeTopSearchBox.setBackgroundResource(R.drawable.xml_textview_bg_gray_color);
            homeTopBtnScreening.setBackgroundResource(R.drawable.xml_textview_bg_gray_color);
            imageSearch.setImageResource(R.drawable.icon_rank_search_white);
            imageHistory.setImageResource(R.drawable.icon_home_history_white);
            tvScreening.setTextColor(Color.WHITE);
            setMarqueeTextColor(DensityUtils.getColor(R.color.transparent_30_white));
        } else {
            llBlur.setVisibility(View.GONE);
            homeTopTabLayout.setTabTextColors(DensityUtils.getColor(R.color.default_font_gray_small), DensityUtils.getColor(R.color.default_font_black));
            homeTopSearchBox.setBackgroundResource(R.drawable.xml_textview_bg_color);
            homeTopBtnScreening.setBackgroundResource(R.drawable.xml_textview_bg_color);
            imageSearch.setImageResource(R.drawable.icon_home_search);
            imageHistory.setImageResource(R.drawable.icon_home_history_orange);
            tvScreening.setTextColor(DensityUtils.getColor(R.color.default_font_gray));
            setMarqueeTextColor(DensityUtils.getColor(R.color.default_font_gray));
        }
    }

    /**
     * Recolors only the marquee's current child views, each cast to TextView; children created
     * later keep their own color.
     */
    private void setMarqueeTextColor(int color) {
        for (int i = 0; i < homeSearchMarqueeView.getChildCount(); i++) {
            TextView textView = (TextView) homeSearchMarqueeView.getChildAt(i);
            textView.setTextColor(color);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_home;
    }

    /**
     * Shows the loading view, installs a retry listener that re-enters this method, and requests
     * the menu list. loadSearchHot is started at the end, in parallel and regardless of how the
     * menu request ends.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        mStateView.showLoading();
        mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                onRetry();
            }
        });
        menuLoaded = false;
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        LogUtil.logError(TAG, "getMenuList");
        HttpUtils.INSTANCE.toSubscribe(
                apiService.getPageLabels(),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<ResponseBean<List<MenuModel>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<MenuModel>> listResponseBean) {
                        // A response without success, or an error, switches the state view to
                        // retry. Only a successful response replaces menuList and the pages.
                        MediaUtils.logDebug(TAG, "onResponse:" + listResponseBean.getMsg());
                        if (listResponseBean.isSuccessful()) {
                            mStateView.showContent();
                            menuLoaded = true;
                            menuList = listResponseBean.getData();
                            AppConfigBean appConfigBean = CacheStore.getInstance().getAppConfig("");
                            // Teen mode keeps only the first menu whose name is "少儿" or whose code
                            // is "pp_cl". Example: [x, pp_cl, y] becomes [pp_cl]. If no menu
                            // matches, the full list is kept.
                            if (appConfigBean.isTeenMode()) {
                                List<MenuModel> targetCategories = new ArrayList<>();
                                for (int i = 0; i < menuList.size(); i++) {
                                    MenuModel model = menuList.get(i);
                                    if ("少儿".equals(model.getName()) || "pp_cl".equals(model.getCode())) {
                                        targetCategories.add(model);
                                        break;
                                    }
                                }
                                if (targetCategories.size() > 0) {
                                    menuList = targetCategories;
                                }
                            }
                            // pagerAdapter is created in initData; before that, reordering and
                            // page setup are skipped. reorderMenus runs before setMenus so that
                            // the adapter receives the final order.
                            if (pagerAdapter != null) {
                                reorderMenus();
                                pagerAdapter.clearFragments();
                                pagerAdapter.setMenus(menuList);
                            }
                            // Sized after reordering so that each flag matches a pager position.
                            // Every page starts with the transparent bar style.
                            tabDarkFlags = new boolean[menuList.size()];
                            for (int i = 0; i < menuList.size(); i++) {
                                tabDarkFlags[i] = true;
                            }

                            // Index 0 needs no jump because the pager starts there. After the
                            // first jump, later reloads keep the current page.
                            if (defaultPageIndex != 0 && !initialPageSet) {
                                homeContentViewPager.setCurrentItem(defaultPageIndex, false);
                                initialPageSet = true;
                            }

                            // Waits for the next layout pass so the tab views created by setMenus
                            // exist. The listener removes itself, so it runs once per menu load.
                            homeTopTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    homeTopTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    // 遍历所有 Tab 并禁用长按事件
                                    for (int i = 0; i < homeTopTabLayout.getTabCount(); i++) {
                                        TabLayout.Tab tab = homeTopTabLayout.getTabAt(i);
                                        if (tab != null) {
                                            // 获取 Tab 的视图
                                            tab.view.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View v) {
                                                    return true;
                                                }
                                            });
                                            tab.view.setLongClickable(false);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                tab.view.setTooltipText(null);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            mStateView.showRetry();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mStateView.showRetry();
                    }

                    @Override
                    public void onStart(Disposable d) {
                    }
                });
        loadSearchHot();

    }

    @Override
    public void initView() {
        super.initView();

        // The launcher is launched only from requestStartupPermissions; its callback just logs the
        // granted map.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        MediaUtils.logDebug(TAG, result);
                    }
                }
        );


        // Opens search with ref set. The keyword at the clicked position is passed only when hot
        // searches loaded; with the placeholder hint alone, no keyword extra is sent.
        homeSearchMarqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView tvView) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("ref", "首页");
                if (hotSearchList != null && hotSearchList.size() > 0) {
                    intent.putExtra("search_hot", hotSearchList.get(position).getKeyword());
                }
                startActivity(intent);
            }
        });

        homeTopBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryActivity.startActivity(getActivity());
            }
        });

        homeTopBtnScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreeningActivity.startActivity(requireActivity());
            }
        });
    }

    @Override
    public void initData() {
        adModel = new AdModel();
        // The channel is the app uid when that is non-empty, otherwise AppConfig.CHANNEL.
        String channel = App.getWeakInstance().uid.isEmpty() ? AppConfig.CHANNEL : App.getWeakInstance().uid;
        AppConfigBean appConfigBean = CacheStore.getInstance().getAppConfig("");
        // The logo is hidden only for that one channel value when the ad switch is not 1. The
        // search box then gets a 24dp left margin in place of the logo.
        boolean isHideLogo = Objects.equals(channel, "huawei") && appConfigBean.getAdSwitch() != 1;
        if (isHideLogo) {
            imageHomeLogo.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) homeTopSearchBox.getLayoutParams();
            marginParams.leftMargin = ConvertUtils.dp2px(24);
            homeTopSearchBox.setLayoutParams(marginParams);
        }
        mStateView.setOnInflateListener(new StateView.OnInflateListener() {
            @Override
            public void onInflate(int id, @NonNull View inflatedView) {
                // The inflated state layouts are made fully transparent and their back image is
                // hidden, so the header shows through and no back button appears on this screen.
                inflatedView.setBackgroundColor(0x00000000);
                View viewById = inflatedView.findViewById(R.id.image_back);
                if (viewById != null) {
                    viewById.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Pages are child fragments, so they are managed by the child fragment manager.
        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager());
        homeContentViewPager.setAdapter(pagerAdapter);
        homeTopTabLayout.setupWithViewPager(homeContentViewPager);
        // White tab text matches the transparent bar style, which every page starts with.
        homeTopTabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        homeTopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-sets the label with a NORMAL StyleSpan. When the tab differs from the
                // previous one, it shrinks the old view from 1.2 to 1.0 and grows the second child
                // of the new tab view from 1.0 to 1.2. Both scales pivot at the bottom center, run
                // for 500 ms and keep their end state.
                if (null == tab || null == tab.getText()) return;
                String label = tab.getText().toString().trim();
                SpannableString spannableString = new SpannableString(label);
                StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
                spannableString.setSpan(styleSpan, 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tab.setText(spannableString);
                if (tab != selectedTab) {
                    selectedTab = tab;
                    if (tabIconView != null) {
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                        scaleAnimation.setDuration(500);
                        scaleAnimation.setFillAfter(true);
                        tabIconView.setAnimation(scaleAnimation);
                        scaleAnimation.start();
                    }
                    LinearLayout tabLayout = tab.view;
                    // Clipping is turned off so the scaled view can grow past the tab bounds
                    // without being cut off.
                    tabLayout.setClipChildren(false);
                    tabLayout.setClipToPadding(false);
                    View iconView = tabLayout.getChildAt(1);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    iconView.setAnimation(scaleAnimation);
                    scaleAnimation.start();
                    selectedTabIndex = tab.getPosition();
                    tabIconView = iconView;
                    // The drawer index event is reported only when the newly selected tab sits at
                    // the adapter's drama position.
                    if (tab.getPosition() == pagerAdapter.getDramaPosition()) {
                        DmpReporter.reportDrawerIndexEvent(0, "index", label, null, null, null, null, null, null);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null == tab || null == tab.getText()) return;
                String label = tab.getText().toString().trim();
                SpannableString spannableString = new SpannableString(label);
                // Unselected tabs get a sans-serif typeface span in place of the selected style
                // span.
                spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tab.setText(spannableString);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        homeContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Applies the stored style flag of the new page, then passes the position to
                // pagerAdapter.releaseDistantFragments.
                setTopBarStyle(tabDarkFlags[position]);
                pagerAdapter.releaseDistantFragments(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        scheduleLastRecordPopup();
        imageHomeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TicketActivity.class);
                startActivity(intent);
            }
        });
        loadBannerIfEnabled();
        // The initial layout follows the cached config; later toggles come through
        // onUpdateTeenMode.
        applyTeenModeLayout(appConfigBean.isTeenMode());
    }

    public void loadBannerIfEnabled() {
        // Instance form: uses the host activity, a null container and this fragment's adModel.
        loadBannerIfEnabled(getActivity(), null, adModel);
    }

    /**
     * The same banner loading into a given container (null: the provider's own place), for
     * app.util.AdLoader (the feed's ad rows and the focus banner's ad page).
     */
    public static void loadBannerIfEnabled(Activity activity, ViewGroup container, AdModel adModel) {
        // Only a "banner" setting of exactly 1 loads; null or any other value skips the load.
        Integer bannerEnabled = App.getWeakInstance().getSetting("banner");
        if (bannerEnabled != null && bannerEnabled == 1) {
            loadBannerAd(activity, container, adModel);
        }
    }

    /**
     * The provider receives the id list and startTime. A sticky FlagHolder(false) is posted before
     * start, so EventBus subscribers that register later still receive it. The callbacks move
     * adModel through Loading, Loaded, Error and Close, and report codes 3, 4, 401, 402, 9 and 5
     * with the shared startTime.
     */
    private static void loadBannerAds(Activity activity, ViewGroup container, AdModel adModel, List<AdListBean.ListBean> configs, final long startTime) {

        BannerAdProvider provider = new BannerAdProvider(activity);
        provider.setAdList(configs);
        provider.setStartTime(startTime);
        EventBus.getDefault().postSticky(new FlagHolder(false));
        provider.start(container, true, new AdListenerHolder.AdCallback() {
            @Override
            public void onAdExposure(AdData adData) {
                // The ad type is read from adModel by ad id; that entry is filled in onAdLoaded.
                DmpReporter.reportAdEvent(401, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdShow(AdData adData) {

            }

            @Override
            public void onAdClicked(AdData adData) {
                DmpReporter.reportAdEvent(9, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdClosed(AdData adData) {
                adModel.setAdState(EnumAdState.Close);
            }

            @Override
            public void onVideoStart(AdData adData) {

            }

            @Override
            public void onVideoComplete(AdData adData) {

            }

            @Override
            public void onAdLoaded(AdData adData, List<?> list) {
                // Each provider code implies the element type of list, and the unchecked casts
                // depend on that match. Each item is classified as "vid" or "pic" and triggers its
                // own code-4 report. All items write the same ad id key, so each report carries
                // the type of the item just classified, and the last item's type remains. Unknown
                // providers are stored as "pic" with a single report.
                adModel.setAdState(EnumAdState.Loaded);
                if ("ks".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (KsNativeAd item : (List<KsNativeAd>) list) {
                        if (item.getMaterialType() == 1) {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("gdt".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (NativeUnifiedADData item : (List<NativeUnifiedADData>) list) {
                        // Called for every item, so the last item's pattern type is the one kept.
                        adModel.setAdGDTType(item.getAdPatternType());
                        if (item.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            // Native video ads from this provider are unmuted.
                            item.setVideoMute(false);
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("csj".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (TTNativeExpressAd item : (List<TTNativeExpressAd>) list) {
                        // image modes 5 and 15 are video creatives
                        if (item.getImageMode() != 5 && item.getImageMode() != 15) {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else if ("csj-m".equals(adData.getProvider())) {
                    adModel.setAdName(adData.getProvider());
                    for (TTFeedAd item : (List<TTFeedAd>) list) {
                        if (item.getImageMode() != 5 && item.getImageMode() != 15) {
                            adModel.setAdTypeMap(adData.getId(), "pic");
                        } else {
                            adModel.setAdTypeMap(adData.getId(), "vid");
                        }
                        DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                    }
                } else {
                    adModel.setAdName(adData.getProvider());
                    adModel.setAdTypeMap(adData.getId(), "pic");
                    DmpReporter.reportAdEvent(4, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
                }
            }

            @Override
            public void onAdValidExposure(AdData adData) {
                DmpReporter.reportAdEvent(402, adData.getPosition(), adData.getProvider(), adData, startTime, "", adModel.getAdTypeFormMap(adData.getId()));
            }

            @Override
            public void onAdRenderSuccess(AdData adData) {

            }

            @Override
            public void onAdRequest(AdData adData) {
                DmpReporter.reportAdEvent(3, adData.getPosition(), adData.getProvider(), adData, startTime, "", "");
                adModel.setAdState(EnumAdState.Loading);
            }

            @Override
            public void onAdFailedAll(AdData adData, String msg) {
                // Marks the whole load as failed and only logs the message; per-provider failures
                // are reported separately through onAdError.
                adModel.setAdState(EnumAdState.Error);
                MediaUtils.logDebug("onAdFailedAll", msg);
            }

            @Override
            public void onAdError(AdData adData, String msg) {
                // Code 5 carries the provider's error message in the message field, with no ad
                // type.
                DmpReporter.reportAdEvent(5, adData.getPosition(), adData.getProvider(), adData, startTime, msg, "");
            }

        });
    }

    /**
     * Shows a DramaExitDialog using the update_style theme. The back handler calls it when the
     * home target tab is already selected.
     */
    private void showUpdateDialog() {
        DramaExitDialog dialog = new DramaExitDialog(getActivity(), R.style.update_style);
        dialog.show();
    }


    /**
     * Teen mode removes the search row and gives the tab bar a status-bar-height top margin but
     * makes it INVISIBLE, so it still takes up space. Otherwise the search row takes that top
     * margin and the tab bar is shown with zero margins below it.
     */
    private void applyTeenModeLayout(boolean isTeenMode) {
        if (isTeenMode) {
            llSearchContent.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) homeTopBarBox.getLayoutParams();
            params.setMargins(0, (int) DensityUtils.getStatusBarHeight(getContext()), 0, 0);
            homeTopBarBox.setLayoutParams(params);
            homeTopBarBox.setVisibility(View.INVISIBLE);
        } else {
            ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams) llSearchContent.getLayoutParams();
            searchParams.setMargins(0, (int) DensityUtils.getStatusBarHeight(getContext()), 0, 0);
            llSearchContent.setLayoutParams(searchParams);
            llSearchContent.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams tabParams = (ViewGroup.MarginLayoutParams) homeTopBarBox.getLayoutParams();
            tabParams.setMargins(0, 0, 0, 0);
            homeTopBarBox.setLayoutParams(tabParams);
            homeTopBarBox.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onBackPressedSupport() {
        // The back target is tab 1 whenever defaultPageIndex is non-zero, even when that index
        // points to the drama page. Example: defaultPageIndex 3 gives target 1. Another tab
        // selects the target; if that tab is missing, the activity finishes. On the target, the
        // dialog opens. Every path returns true.
        int targetIndex = defaultPageIndex != 0 ? 1 : 0;
        if (homeTopTabLayout != null && homeTopTabLayout.getSelectedTabPosition() != targetIndex) {
            TabLayout.Tab tab = homeTopTabLayout.getTabAt(targetIndex);
            if (tab != null) {
                tab.select();
                return true;
            }
            ActivityCompat.finishAfterTransition(getActivity());
            return true;
        }

        showUpdateDialog();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the sticky EmptyHolder and the other
        // events reach the fragment for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Public entry that reruns the full menu and hot-search load through onRetry.
     */
    public void reloadData() {
        onRetry();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment releases the video players tagged "list".
            MediaUtils.getVideoViewManager().releaseByTag("list");
        }
    }

    /**
     * event.count is a page index. Events for pages other than the selected one are dropped, so
     * their stored flags stay unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeBgChangeEvent(FlagCountHolder event) {
        if (event.count == homeTopTabLayout.getSelectedTabPosition()) {
            tabDarkFlags[event.count] = event.flag;
            setTopBarStyle(tabDarkFlags[homeTopTabLayout.getSelectedTabPosition()]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies the new layout first, then reloads so the menu filter in onRetry reads the current
     * config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTeenMode(ToggleHolderD event) {
        applyTeenModeLayout(event.getEnabled());
        reloadData();
    }

    /**
     * Sticky, so an EmptyHolder posted before registration is still delivered once this fragment
     * registers. It is skipped while the views are not bound yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshData(EmptyHolder event) {
        if (mStateView == null) return;
        onRetry();
    }

    /**
     * Forwards the current page to the adapter when the fragment becomes visible, and -1 when it
     * is hidden. It is skipped before initData has created the adapter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagerAdapter != null && homeContentViewPager != null) {
            if (isVisibleToUser) {
                pagerAdapter.updateUserVisibleHints(homeContentViewPager.getCurrentItem());
            } else {
                pagerAdapter.updateUserVisibleHints(-1);
            }
        }
    }

}
