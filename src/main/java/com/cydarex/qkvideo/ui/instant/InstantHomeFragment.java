/*
 * Shows short-clip categories as tabs above a view pager. initData requests the category list and,
 * on a successful response, builds one tab per category, attaches a pager adapter, and links the
 * tabs to the pager. Selecting a tab enlarges a child of that tab's view and restyles its text. A
 * page change records pageIndex and tells the adapter which page is visible. After the adapter
 * exists, loadImmersionAd asks the SSP player for an immersion view and hands it to the page at
 * featuredIndex. Until the request succeeds, pagerAdapter is null and the visibility methods do
 * nothing.
 */
package com.cydarex.qkvideo.ui.instant;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cyvenor.ssp.MgSspLoginStatusReceiver;
import com.cyvenor.ssp.MgtvSspPlayer;
import com.cyvenor.ssp.SspViewInterface;
import com.cyvenor.ssp.auth.EntranceInfo;
import com.cyvenor.ssp.callback.MgSspSdkCallback;
import com.cyvenor.ssp.fragment.SspFragment;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.bean.InstantCategoryBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.AppConfig;
import app.api.ApiService;
import app.util.LogUtil;
import app.net.DefaultApiObserver;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class InstantHomeFragment extends BaseMainFragment {

    /**
     * Creates the fragment with an empty argument bundle; this class reads no arguments.
     */
    public static SupportFragment newInstance() {
        Bundle args = new Bundle();

        InstantHomeFragment fragment = new InstantHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled from the layout by InstantHomeFragment_ViewBinding; null before binding and after
     * unbind.
     */
    @BindView(R.id.home_top_tab_layout)
    @SuppressLint("NonConstantResourceId")
    public TabLayout homeTopTabLayout;
    @BindView(R.id.view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager viewPager;

    /**
     * Category list from the last successful response, null until then; its order sets the tab
     * order and the page order.
     */
    public List<InstantCategoryBean> categories;
    private InstantFragmentPagerAdapter pagerAdapter;
    /**
     * Tab last handled by onTabSelected, so a repeated report for the same tab does not rescale
     * anything.
     */
    private TabLayout.Tab selectedTab;
    /**
     * Child view currently scaled to 1.2; it is reset to 1.0 before the next selected tab is
     * enlarged.
     */
    private View scaledTabView;
    /**
     * Public and static, so other classes can read the last selected tab position without a
     * fragment reference; volatile makes the UI thread's writes visible to other threads.
     */
    public static volatile int selectedTabPosition;
    /**
     * Asks the adapter to resume the page last recorded by onPageSelected; nothing happens before
     * the categories have loaded.
     */
    public void selectCurrentPage(){
        if(pagerAdapter!=null)
            pagerAdapter.resumeAt(pageIndex);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(pagerAdapter==null)return;
        if(isVisibleToUser){
            pagerAdapter.setVisibleAt(pageIndex);
        }else {
            pagerAdapter.setVisibleAt(-1);
        }
    }

    /**
     * Position last reported by onPageSelected; it starts at 0, the pager's first page.
     */
    private int pageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_instant_home;
    }

    @Override
    public void initData() {
        // Requests the category list through HttpUtils, passing ActivityLifeCycleEvent.DESTROY and
        // a new PublishSubject. All tab and pager setup happens in onSuccess, so nothing is built
        // when the response is not successful.
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getClipShortCategories(), ActivityLifeCycleEvent.DESTROY, PublishSubject.create(),
                new DefaultApiObserver<ResponseBean<List<InstantCategoryBean>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<InstantCategoryBean>> dataResponseBean) {
                        if (dataResponseBean.isSuccessful()) {
                            categories = dataResponseBean.getData();
                            // One pass builds the tabs in category order and finds featuredIndex.
                            // If several categories have type 10, the last one wins; if none does,
                            // featuredIndex stays -1 and no immersion view is loaded.
                            for (int i = 0; i < categories.size(); i++) {
                                InstantCategoryBean instantCategoryBean = categories.get(i);
                                if (instantCategoryBean.getType() == 10) {
                                    featuredIndex = i;
                                }
                                TabLayout.Tab newTab = homeTopTabLayout.newTab();
                                newTab.view.setLongClickable(false);
                                if(Build.VERSION.SDK_INT>26){
                                    newTab.view.setTooltipText("");
                                }
                                newTab.setText(instantCategoryBean.getName());
                                homeTopTabLayout.addTab(newTab);
                                // The tab whose name equals this fixed category name starts at
                                // scale 1.2, as if selected. It is stored in scaledTabView so that
                                // the first real selection shrinks it back.
                                if("精选".equals(instantCategoryBean.getName())){
                                    // The tab's view is cast to LinearLayout and the child at
                                    // index 1 is scaled; clipping is turned off so the enlarged
                                    // child can draw beyond its parent's bounds.
                                    LinearLayout tabStrip = (LinearLayout) newTab.view;
                                    tabStrip.setClipChildren(false);
                                    tabStrip.setClipToPadding(false);
                                    View selectedTabView = tabStrip.getChildAt(1);
                                    selectedTabView.animate().scaleX(1.2f).scaleY(1.2f).start();
                                    scaledTabView = selectedTabView;
                                }
                            }
                            // The adapter is built from the same list after the tabs, so page
                            // positions equal category positions, which featuredIndex and
                            // onStarted rely on.
                            pagerAdapter = new InstantFragmentPagerAdapter(getChildFragmentManager(), categories);
                            viewPager.setAdapter(pagerAdapter);
                            homeTopTabLayout.setupWithViewPager(viewPager);
                            homeTopTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    // Replaces the text with a trimmed copy carrying a
                                    // normal-style span; a tab without text is neither restyled
                                    // nor scaled.
                                    if (tab != null && tab.getText()!=null) {
                                        String tabText = tab.getText().toString().trim();
                                        SpannableString spannableString = new SpannableString(tabText);
                                        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, tabText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tab.setText(spannableString);
                                        // Scaling runs only when the tab differs from selectedTab:
                                        // the old scaled view goes back to 1.0, and then this
                                        // tab's child at index 1 grows to 1.2.
                                        if (tab != selectedTab) {
                                            selectedTab = tab;
                                            // 取消之前缩放的标签
                                            if (scaledTabView != null) {
                                                scaledTabView.animate().scaleX(1.0f).scaleY(1.0f).start();
                                            }
                                            LinearLayout tabStrip = (LinearLayout) tab.view;
                                            tabStrip.setClipChildren(false);
                                            tabStrip.setClipToPadding(false);
                                            View selectedTabView = tabStrip.getChildAt(1);
                                            selectedTabView.animate().scaleX(1.2f).scaleY(1.2f).start();
                                            // Recorded only when the selected tab actually
                                            // changes.
                                            selectedTabPosition = tab.getPosition();
                                            scaledTabView = selectedTabView;
                                            // 放大选定的标签
                                        }
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    if (tab != null && tab.getText()!=null) {
                                        String tabText = tab.getText().toString().trim();
                                        SpannableString spannableString = new SpannableString(tabText);
                                        // Resets unselected text to a trimmed copy with a
                                        // sans-serif span, replacing the normal-style span set on
                                        // selection.
                                        spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tab.setText(spannableString);
                                    }
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Kept here because selectCurrentPage and setUserVisibleHint
                                    // read pageIndex later to target the current page.
                                    pageIndex = position;
                                    pagerAdapter.setVisibleAt(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // Called only after pagerAdapter is assigned, because the onStarted
                            // callback reads a page from it.
                            loadImmersionAd();
                            // setupWithViewPager has repopulated the tabs from the adapter, so
                            // this listener reaches the tabs actually shown. It removes itself
                            // first, so it runs on the first layout only. Each tab then gets a
                            // long-click listener that consumes the event, with long click and
                            // tooltip turned off.
                            homeTopTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // 移除全局布局监听器，以避免重复调用
                                    homeTopTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // 遍历所有TabLayout上的标签并设置长按事件监听器
                                    for (int i = 0; i < homeTopTabLayout.getTabCount(); i++) {
                                        TabLayout.Tab tab = homeTopTabLayout.getTabAt(i);
                                        if (tab != null) {
                                            tab.view.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View view) {
                                                    // 返回true表示事件被处理，返回false表示事件继续传递给其他监听器
                                                    return true;
                                                }
                                            });
                                            // setOnLongClickListener makes the view
                                            // long-clickable, so this flag has to be cleared after
                                            // that call.
                                            tab.view.setLongClickable(false);
                                            if(Build.VERSION.SDK_INT >=26){
                                                tab.view.setTooltipText(null);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    }
                });

    }

    /**
     * Returns early when no category had type 10. Otherwise it loads an immersion view for
     * AppConfig.contentId, which arrives through onStarted.
     */
    public void loadImmersionAd() {
        if (featuredIndex == -1) {
            return;
        }
        EntranceInfo info = new EntranceInfo();
        info.setType("view");
        String entranceId = AppConfig.contentId;
        info.setContentId(entranceId);
        String devToken = "YOUR_SSP_TOKEN";
        info.setToken(devToken);
        LogUtil.logError(tag, "loadImmersionView");
        // Only the onStarted overload that receives an SspViewInterface uses the result; the other
        // callbacks just log.
        MgtvSspPlayer.get().loadImmersionView(getActivity(), info, new MgSspSdkCallback() {
            @Override
            public void gotoLogin(MgSspLoginStatusReceiver receiver) {
                LogUtil.logError(tag, "gotoLogin");
            }

            @Override
            public void onStarted(SspFragment fragment) {
                LogUtil.logError(tag, "onStarted1");
            }

            @Override
            public void onStarted(SspViewInterface sspView) {
                LogUtil.logError(tag, "onStarted");
                // Takes the page at featuredIndex from the adapter and gives it the view; the cast
                // requires that page to be an InstantChildFragment.
                InstantChildFragment item = (InstantChildFragment) pagerAdapter.getItem(featuredIndex);
                item.setSspView(sspView);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.logError(tag, "onFail" + msg);
            }

        });
    }

    /**
     * -1 means no category of type 10 was found; initData sets it before loadImmersionAd reads it.
     */
    private int featuredIndex = -1;
}
