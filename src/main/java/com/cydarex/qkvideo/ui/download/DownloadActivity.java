/*
 * Shows downloads on two pager pages, one for finished downloads and one for downloads in
 * progress, under a scrollable tab bar. A single header label switches an edit mode on and off for
 * both pages at once. initView builds the two fragments, a page adapter that styles tabs and hands
 * out those fragments, and a mediator that links the tabs to the pager. initData wires the edit
 * and back buttons. The editMode flag and the fragments list are shared by the tab binder and the
 * edit handler, and both cast list entries by position.
 */
package com.cydarex.qkvideo.ui.download;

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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.cy.tablayoutniubility.FragPageAdapterVp;
import com.cy.tablayoutniubility.TabAdapter;
import com.cy.tablayoutniubility.TabLayoutScroll;
import com.cy.tablayoutniubility.TabViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import store.CacheStore;
import com.cy.tablayoutniubility.TabMediatorVp;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class DownloadActivity extends BaseActivity {
    private TabLayoutScroll tabLayout;
    private ViewPager viewPager;
    /**
     * Fixed order: index 0 must be a DownloadDoneFragment and index 1 a DownloadFragment. The tab
     * binder and the edit handler cast by position, and createFragment returns these same
     * instances.
     */
    private List<Fragment> fragments;
    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.tv_edit)
    public TextView tvEdit;
    @BindView(R.id.header)
    public FrameLayout header;
    /**
     * Shared state: the edit button flips it, and every tab bind forces it back to false.
     */
    private boolean editMode = false;

    /**
     * Starts this screen with an explicit intent and passes no extras.
     */
    public static void startActivity(FragmentActivity context){
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        fragments = new ArrayList<>();
        fragments.add(DownloadDoneFragment.newInstance());
        fragments.add(DownloadFragment.newInstance());

        FragPageAdapterVp<String> adapter;
        adapter = new FragPageAdapterVp<String>(getSupportFragmentManager(), 0) {
            @Override
            public void bindDataToTab(TabViewHolder viewHolder, int position, String data, boolean isFixedTab) {
                //选中和不选中的样式
                TextView tv = (TextView) viewHolder.getView(R.id.tv);
                // Here isFixedTab marks the selected tab. It turns orange and bold, then scales
                // from 1 to 1.2 over 500 ms, pivoting on its horizontal centre and bottom edge so
                // the text grows upward. setFillAfter keeps it at 1.2 after the animation ends.
                if (isFixedTab) {
                    tv.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 1);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    tv.setAnimation(scaleAnimation);
                    scaleAnimation.start();
                } else {

                    // Unselected tabs run the reverse scale, from 1.2 back to 1, so a tab that
                    // loses selection shrinks from its enlarged size before turning black and
                    // normal weight.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 1);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    tv.setAnimation(scaleAnimation);
                    scaleAnimation.start();

                    tv.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                tv.setText(data);
                // Each tab bind switches edit mode off in both pages and resets the header label
                // to its edit text. Moving between tabs therefore always leaves edit mode.
                editMode = false;
                ((DownloadDoneFragment)fragments.get(0)).setEditMode(editMode);
                ((DownloadFragment)fragments.get(1)).setEditMode(editMode);
                tvEdit.setText("编辑");
            }

            @Override
            public Fragment createFragment(String data, int position) {
                // Returns the prebuilt instance instead of creating a new one. This keeps the
                // fragments that the casts reach the same as the ones shown in the pager.
                return fragments.get(position);
            }

            @Override
            public int getTabLayoutID(int position, String data) {
                return R.layout.item_screening_tab;
            }
        };

        // The mediator ties tab selection and pager scrolling together. The tab adapter and the
        // page adapter each receive the same two-label list, so tab i and page i line up.
        TabAdapter tabAdapter = new TabMediatorVp<String>(tabLayout, viewPager).setAdapter(adapter);
        List<String> data = new ArrayList<>();
        data.add("已下载");
        data.add("下载中");
        tabAdapter.add(data);
        adapter.add(data);

        // Opens on the second page when the cached downloading record has at least one album. With
        // no record, a null list or an empty list, the pager stays on page 0.
        UserHistoryModel userHistoryModel = CacheStore.getInstance().getDownloading();
        if (userHistoryModel != null) {
            List<AlbumModel> historyList = userHistoryModel.getHistoryList();
            if (historyList != null && historyList.size() > 0) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public void initData() {
        super.initData();
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QAPM enter and exit calls bracket the whole handler body, so the exit call
                // must stay last.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Flips the shared flag and pushes the same value into both pages so they never
                // disagree. The label then shows the cancel text while editing and the edit text
                // otherwise.
                editMode = !editMode;

                ((DownloadDoneFragment)fragments.get(0)).setEditMode(editMode);
                ((DownloadFragment)fragments.get(1)).setEditMode(editMode);
                if (editMode){
                    tvEdit.setText("取消");
                }else{
                    tvEdit.setText("编辑");
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end hook runs after it, so all of the base
        // class's creation work falls between them.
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
        // Restart, resume and start follow the same pattern: a QAPM begin or state call before
        // super and an end call after it. onStop reports the stop before calling super and has no
        // end hook.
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
