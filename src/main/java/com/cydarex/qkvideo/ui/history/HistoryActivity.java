/*
 * Hosts the play-history screen: a two-tab pager, with video history first and short-drama history
 * second, under a top bar with back and edit buttons. initView finds the views and builds the
 * pager and tab titles. initData then attaches click handlers to those views, so it needs initView
 * to have run first. The edit button flips a single editing flag, which updateEditUi shows on the
 * button label and passes down to both pages through HistoryFragmentAdapter.
 */
package com.cydarex.qkvideo.ui.history;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;

/**
 * 用户播放历史
 * <p>
 * 视频播放历史 
 * 短剧播放历史 
 * <p>
 * 支持编辑
 */
public class HistoryActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView editButton;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private HistoryFragmentAdapter fragmentAdapter;
    /**
     * Shared edit state for both tabs; it starts off and only the edit button toggles it.
     */
    private boolean editing = false;

    public static void startActivity(
            @NonNull Context context
    ) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the flag, so taps alternate between entering and leaving edit
                // mode.
                editing = !editing;
                updateEditUi();
            }
        });
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.top_btn_back);
        titleView = (TextView) findViewById(R.id.top_title_view);
        editButton = (TextView) findViewById(R.id.top_btn_edit);
        tabLayout = (TabLayout) findViewById(R.id.tab_history);
        viewPager = (ViewPager2) findViewById(R.id.view_pager);
        editButton.setVisibility(View.VISIBLE);
        titleView.setText("我的历史");

        fragmentAdapter = new HistoryFragmentAdapter(
                getSupportFragmentManager(),
                getLifecycle()
        );
        viewPager.setAdapter(fragmentAdapter);

        // Tab titles follow the adapter's two positions: position 0 is video history, and any
        // other position is short-drama history.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    if (position == 0) {
                        tab.setText("视频记录");
                    } else
                        tab.setText("短剧记录");
                }
        ).attach();
    }

    private void updateEditUi() {
        if (this.editing) {
            this.editButton.setText("取消");
        } else {
            this.editButton.setText("编辑");
        }
        // This also reaches pages that do not exist yet, because the adapter keeps the flag for
        // fragments it creates later.
        this.fragmentAdapter.setEditMode(editing);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }
}
