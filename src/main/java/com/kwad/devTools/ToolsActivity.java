/*
 * Hosts the tool's three pages, BasicInfoFragment, GlobalConfigFragment and PosIdConfigFragment,
 * in a ViewPager with a KsTabLayout header. onCreate builds the fragment list and sets a
 * TabPagerAdapter. It then checks that the tab titles match the page count and hands the titles
 * and pager to the tab layout, registering it as the pager's page change listener. Last, it shows
 * a long toast when the SDK version differs from the version string this tool expects.
 */
package com.kwad.devTools;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.kwad.devTools.fragment.BasicInfoFragment;
import com.kwad.devTools.fragment.GlobalConfigFragment;
import com.kwad.devTools.fragment.PosIdConfigFragment;
import com.kwad.devTools.widget.KsTabLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
@QAPMInstrumented
public class ToolsActivity extends FragmentActivity {
    /**
     * Tab titles by page index. Their order and count must match the fragments added in onCreate,
     * or onCreate throws.
     */
    private final String[] titles = {"基础信息", "全局配置", "广告位配置"};
    private final List<Fragment> fragments = new ArrayList<>();

    // Warn when this tool does not match the SDK version
    private void checkVersion() {
        // Exact string comparison, so any difference, including a null version, shows the warning.
        if (!"3.3.51.2".equals(SdkInfo.getSdkVersion())) {
            Toast.makeText(this, "测试工具版本与广告sdk版本不匹配，建议改用版本匹配的调试工具", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_tools);
        findViewById(R.id.ksad_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // The back icon just finishes; no result is set.
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.ksad_view_pager);
        KsTabLayout tabLayout = (KsTabLayout) findViewById(R.id.ksad_tab_layout);
        fragments.add(new BasicInfoFragment());
        fragments.add(new GlobalConfigFragment());
        fragments.add(new PosIdConfigFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // Local copy of the titles field, checked and used below.
        String[] titles = this.titles;
        if (viewPager == null || viewPager.getAdapter() == null) {
            IllegalStateException e = new IllegalStateException("viewPager or viewPager adapter cannot be null");
            // Each failure path closes the create trace before throwing, keeping the QAPM begin
            // and end calls paired.
            QAPMAppInstrumentation.activityCreateEndIns();
            throw e;
        }
        if (titles == null || titles.length == 0) {
            IllegalStateException e = new IllegalStateException("titles cannot be empty");
            QAPMAppInstrumentation.activityCreateEndIns();
            throw e;
        }
        // Example: three titles against the three fragments above pass. Adding a fourth fragment
        // without a fourth title throws here.
        if (titles.length != viewPager.getAdapter().getCount()) {
            IllegalStateException e = new IllegalStateException("titles length must be the same as page count");
            QAPMAppInstrumentation.activityCreateEndIns();
            throw e;
        }
        // Bind the tab titles to the pager
        tabLayout.viewPager = viewPager;
        tabLayout.titles.clear();
        Collections.addAll(tabLayout.titles, titles);
        // Removing before adding keeps the tab layout registered only once, even if this binding
        // runs again on the same pager.
        tabLayout.viewPager.removeOnPageChangeListener(tabLayout);
        tabLayout.viewPager.addOnPageChangeListener(tabLayout);
        tabLayout.refreshTabs();
        // Runs after the pager and tabs are set up, so the toast appears over the finished screen.
        checkVersion();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The remaining overrides report key and lifecycle events to QAPM around their super calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
