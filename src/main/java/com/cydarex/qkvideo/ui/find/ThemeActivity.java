/*
 * Shows one theme: a header with a back button and a title, and a container that holds a
 * HomeChildFragment built from a MenuModel. The static startActivity turns a ThemeItemBean into
 * that MenuModel and sends it as the "data" extra. initView reads it back to set the title and
 * create the fragment. The lifecycle, click and key methods wrap their normal work in QAPM
 * instrumentation calls, each begin call placed before super and each end call after it.
 */
package com.cydarex.qkvideo.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.ThemeItemBean;
import com.cydarex.qkvideo.ui.home.HomeChildFragment;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented()
public class ThemeActivity extends BaseActivity {

    @BindView(R.id.top_btn_back)
    public AppCompatImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.header)
    public FrameLayout header;
    @BindView(R.id.container)
    public FrameLayout container;
    @BindView(R.id.root)
    public RelativeLayout root;

    public static void startActivity(Context ctx, ThemeItemBean item) {
        MenuModel menuModel = new MenuModel();
        // The numeric id becomes the code as text, e.g. id 42 becomes "42"; page type 2 is set on
        // this model.
        menuModel.setCode(item.getId() + "");
        menuModel.setName(item.getSpecial_name());
        menuModel.setPageType(2);
        Intent intent = new Intent(ctx, ThemeActivity.class);
        intent.putExtra("data", menuModel);
        ctx.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the measured span covers the whole of
        // super.onCreate.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void initData() {
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket finish, so the click is recorded around the
                // close.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void initView() {
        // The extra must be present; without it modelM is null and getName throws
        // NullPointerException. startActivity above always sets it.
        MenuModel modelM = (MenuModel) this.getIntent().getSerializableExtra("data");
        topTitleView.setText(modelM.getName());
        // The fragment gets index 0 and the model, and replace clears anything already in the
        // container.
        Fragment tabFragment = HomeChildFragment.newInstance(0, modelM);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, tabFragment);
        transaction.commit();
    }

    /**
     * Color strings go through Color.parseColor, so forms such as "#RRGGBB" or "#AARRGGBB" work
     * and an unknown value throws IllegalArgumentException. The title and the back icon get the
     * same color.
     */
    public void applyTextColor(String color) {
        topTitleView.setTextColor(Color.parseColor(color));
        topBtnBack.setColorFilter(Color.parseColor(color));
    }

    public void applyBackgroundColor(String color) {
        root.setBackgroundColor(Color.parseColor(color));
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
        // The stop is reported before super.onStop runs.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();


    }


}
