/*
 * Screen that shows filter categories as scrolling tabs over a ViewPager. initView builds a
 * fragment adapter with custom tab styling and links the tabs to the pager. onRetry then loads the
 * filter menus, keeps them in filterMenus and adds their names to both the page adapter and the
 * tab adapter. Pages are built from filterMenus by position, so titles and pages keep the response
 * order. The lifecycle overrides only wrap the base calls with QAPM timing hooks.
 */
package com.cydarex.qkvideo.ui.screening;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.cy.tablayoutniubility.FragPageAdapterVp;
import com.cy.tablayoutniubility.TabAdapter;
import com.cy.tablayoutniubility.TabLayoutScroll;
import com.cy.tablayoutniubility.TabViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.FilterMenuBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.ScreeningItemType;
import com.cydarex.qkvideo.ui.search.SearchActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.api.ApiService;
import app.net.DefaultApiObserver;

import com.cy.tablayoutniubility.TabMediatorVp;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class ScreeningActivity extends BaseActivity {

    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.top_btn_search)
    public ImageView topBtnSearch;
    @BindView(R.id.header)
    public FrameLayout header;
    @BindView(R.id.view_pager)
    public ViewPager viewPager;
    @BindView(R.id.tab_layout)
    public TabLayoutScroll tabLayout;


    private final List<ScreeningItemType> itemTypes = new ArrayList<>();
    /**
     * Both adapters are created in initView and must exist before onRetry's success callback adds
     * titles to them.
     */
    private FragPageAdapterVp<String> fragPageAdapter;
    private TabAdapter<String> tabAdapter;


    /**
     * Tab titles in response order. Index i here matches filterMenus.get(i), which createFragment
     * depends on.
     */
    public List<String> selectedNames = new ArrayList<>();
    public boolean autoSelect = true;
    /**
     * Set only on a successful response, and no titles are added before that, so createFragment
     * never runs while this is still null.
     */
    private List<FilterMenuBean> filterMenus;

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ScreeningActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Shows the loading state first. The response switches it to content or to retry, and the
        // request is tied to the DESTROY event of lifecycleSubject.
        stateView.showLoading();
        //获取筛选全部数据
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class)
                .getFilterMenu(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<List<FilterMenuBean>>>() {
            @Override
            public void onStart(Disposable disposable) {
                // Disposes any earlier request before keeping the new one, so repeated retries
                // leave only the latest subscription active.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = disposable;
            }

            @Override
            public void onSuccess(ResponseBean<List<FilterMenuBean>> listResponseBeanData) {
                // When the response is not successful, the retry view is shown and no tabs are
                // added.
                if (listResponseBeanData.isSuccessful()) {
                    stateView.showContent();
                    filterMenus = listResponseBeanData.getData();
                    // Titles are added in response order, which createFragment(...) relies on when it reads
                    // filterMenus.get(position).
                    for (int i = 0; i < filterMenus.size(); i++) {
                        FilterMenuBean filterMenuBean = filterMenus.get(i);
                        selectedNames.add(filterMenuBean.getName());
                    }
                    // The same list goes to both adapters, so the tab at index i and the page at
                    // index i are the same menu.
                    fragPageAdapter.add(selectedNames);
                    tabAdapter.add(selectedNames);
                } else {
                    stateView.showRetry();
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // The back button simply finishes the activity.
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QAPM enter and exit calls bracket the click body so the click is recorded.
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        topBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(ScreeningActivity.this, SearchActivity.class);
                // Passes this screen's name as the "ref" extra to the search screen.
                intent.putExtra("ref","筛选");
                startActivity(intent);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }


    @Override
    public void initView() {
        fragPageAdapter = new FragPageAdapterVp<String>(getSupportFragmentManager(), 0) {
            /** 可自定义tab样式 */
            @Override
            public void bindDataToTab(TabViewHolder holder, int position, String title, boolean isSelected) {
                TextView tvTitle = (TextView) holder.getView(R.id.tv);
                // A selected tab turns orange and bold and scales from 1.0 to 1.2, pivoting on its
                // horizontal center and bottom edge over 500 ms. fillAfter keeps it enlarged
                // afterwards.
                if (isSelected){
                    tvTitle.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                    tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f,
                            1.0f, 1.2f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1.0f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    tvTitle.setAnimation(scaleAnimation);
                    scaleAnimation.start();
                }else {
                    // Deselection plays the reverse scale from 1.2 back to 1.0, then restores
                    // black, normal-weight text.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f,
                            1.2f, 1.0f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1.0f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    tvTitle.setAnimation(scaleAnimation);
                    scaleAnimation.start();
                    tvTitle.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                    tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                tvTitle.setText(title);
            }

            /** 配置fragment */
            @Override
            public Fragment createFragment(String title, int position) {
                // Each page receives its own menu, looked up by the tab position, along with the
                // full menu list.
                return ScreeningFragment.newInstance(filterMenus.get(position),filterMenus);
            }

            @Override
            public int getTabLayoutID(int position, String title) {
                // Every tab uses item_screening_tab, which must contain R.id.tv for bindDataToTab(...).
                return R.layout.item_screening_tab;
            }
        };
        // The mediator connects the scrolling tab strip to the pager, and the returned TabAdapter
        // is kept so titles can be added later.
        tabAdapter = new TabMediatorVp<>(tabLayout, viewPager)
                .setAdapter(fragPageAdapter);
        // Keeps two pages on each side of the current one alive, so nearby fragments are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    private String mapCategoryToCode(String title) {
        switch (title) {
            case "电影":
                return "2";
            case "电视剧":
                return "1";
            case "动漫":
                return "3";
            case "儿童":
                return "5";
            case "其他":
                return "0";
            default:
                return "-1";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screening_tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the measured creation time includes the base
        // activity's setup.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is only recorded. Handling is still left to the base class.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each of these lifecycle overrides calls super between QAPM begin and end hooks and adds
        // no other behavior.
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
