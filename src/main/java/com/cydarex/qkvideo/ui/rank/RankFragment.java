/*
 * Hosts the rank screen: a TabLayout linked to a ViewPager with one page per rank label. onRetry
 * fetches the labels, puts a fresh pager adapter on the ViewPager and then applies any pending
 * jump to a label id from a sticky NameHolder. setUserVisibleHint posts CountFlagHolder with the
 * current page index and visibility, and the child pages use that event to decide whether they
 * report exposure. Tab listeners restyle the text and enlarge the selected tab, recording its
 * index in currentPosition.
 */
package com.cydarex.qkvideo.ui.rank;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.api.ApiService;
import app.model.CountFlagHolder;
import app.model.EmptyHolder;
import app.model.NameHolder;
import app.util.MediaUtils;
import app.net.DefaultApiObserver;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 排行榜页面
 */
@BindEventBus
public class RankFragment extends BaseMainFragment {

    /**
     * Static index of the most recently selected tab, written by onTabSelected.
     */
    public static volatile int currentPosition;
    @BindView(R.id.rank_top_tab_box)
    @SuppressLint("NonConstantResourceId")
    public TabLayout rankTabBoxLayout;
    @BindView(R.id.rank_content_view_pager)
    @SuppressLint("NonConstantResourceId")
    public ViewPager rankViewPager;
    private RankFragmentPagerAdapter pagerAdapter;
    private TabLayout.Tab selectedTab;
    private View selectedTabView;
    private boolean dataLoaded = false;
    private List<MenuModel> menus = new ArrayList<>();

    public static RankFragment newInstance() {
        Bundle args = new Bundle();
        RankFragment fragment = new RankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_rank;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Cleared here and set back only by a successful label response.
        dataLoaded = false;
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).getRankLabels(),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<ResponseBean<List<MenuModel>>>() {

                    @Override
                    public void onStart(Disposable d) {
                        // Disposes any earlier in-flight label request, so only the latest
                        // response builds the pager.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(ResponseBean<List<MenuModel>> responseBean) {
                        if (responseBean.isSuccessful()) {
                            dataLoaded = true;
                            MediaUtils.logDebug("RANK", responseBean.toString());
                            menus = responseBean.getData();
                            // Each successful response replaces the pager adapter with a new one
                            // rather than updating the old one.
                            pagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager());
                            rankViewPager.setAdapter(pagerAdapter);
                            if (pagerAdapter != null) {
                                pagerAdapter.setMenus(menus);
                            }
                            // A jump from home posted before the labels came: select its tab now.
                            NameHolder jump = EventBus.getDefault().removeStickyEvent(NameHolder.class);
                            if (jump != null) onRankPageChangeEvent(jump);
                        }
                    }

                });
    }

    @Override
    public void initView() {
        super.initView();
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabUnselect;
                if (tab != null) {
                    CharSequence text = tab.getText();
                    if (text != null) {
                        // The selected tab's text is rebuilt with a NORMAL style span, which
                        // removes the default bold.
                        String unselectWord = "" + text.toString().trim();
                        SpannableString spannableString = new SpannableString(unselectWord);
                        //把默认的字体加粗去掉
                        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, unselectWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tab.setText(spannableString);
                        // Reselecting the current tab skips the animation. Otherwise the previous
                        // tab view shrinks back to 1 and child 1 of the new tab view grows to 1.1,
                        // with clipping turned off so the enlarged view is not cut off.
                        if (tab != selectedTab) {
                            selectedTab = tab;
                            if (selectedTabView != null) {
                                selectedTabView.animate().scaleX(1).scaleY(1).start();
                            }

                            LinearLayout tabView = (LinearLayout) tab.view;
                            tabView.setClipChildren(false);
                            tabView.setClipToPadding(false);
                            tabUnselect = tabView.getChildAt(1);
                            //选中放大
                            tabUnselect.animate().scaleX(1.1f).scaleY(1.1f).start();
                            currentPosition = tab.getPosition();
                            selectedTabView = tabUnselect;
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    CharSequence text = tab.getText();
                    if (text != null) {
                        String unselectWord = "" + text.toString().trim();
                        SpannableString spannableString = new SpannableString(unselectWord);
                        // Unselected tabs get a sans-serif typeface span over their trimmed text.
                        spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tab.setText(spannableString);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        rankTabBoxLayout.addOnTabSelectedListener(tabSelectedListener);
        // Calls the listener directly so tab 0 gets the selected styling at start. If no tab
        // exists yet, getTabAt returns null and this is skipped.
        TabLayout.Tab tabAt = rankTabBoxLayout.getTabAt(0);
        if (tabAt != null) {
            tabSelectedListener.onTabSelected(tabAt);
        }

    }

    @SuppressLint("")
    @Override
    public void initData() {

        // Keeps one page on each side of the current page alive.
        rankViewPager.setOffscreenPageLimit(1);
        pagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager());
        rankViewPager.setAdapter(pagerAdapter);
        // Creates an empty adapter so the tabs can be linked before onRetry supplies the labels.
        rankTabBoxLayout.setupWithViewPager(rankViewPager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposeSubscription();
    }

    //切换到指定 id 的榜单页
    // (the name it carries is the home drawer's moreLink: a rank label's id, so it is matched against getId)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankPageChangeEvent(NameHolder holder) {
        // Every index whose id matches is selected in turn, so if ids repeat, the last match wins.
        // For example, with ids a, b and c and name "b", the pager moves to page 1.
        if (menus != null) {
            for (int i = 0; i < menus.size(); i++) {
                if (Objects.equals(menus.get(i).getId(), holder.name)) {
                    rankViewPager.setCurrentItem(i);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    //收到刷新事件时重新加载数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshData(EmptyHolder event) {
        // Because the subscription is sticky, an EmptyHolder posted before this fragment
        // registered is still delivered on registration and triggers a label load.
        onRetry();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //通知当前页的子页面可见状态
        if (rankViewPager == null) {
            return;
        }
        // For example, leaving the rank screen while on page 3 posts CountFlagHolder(3, false),
        // which clears the children's static rankSelected flag.
        if (!isVisibleToUser) {
            int currentItem = rankViewPager.getCurrentItem();
            EventBus.getDefault().post(new CountFlagHolder(currentItem, false));

        } else {
            int currentItem = rankViewPager.getCurrentItem();
            EventBus.getDefault().post(new CountFlagHolder(currentItem, true));
        }
    }
}
