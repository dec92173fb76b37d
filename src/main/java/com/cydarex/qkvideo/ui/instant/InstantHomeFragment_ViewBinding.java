/*
 * Connects InstantHomeFragment's view fields to views in its layout. The constructor looks up the
 * pager and the tab layout by id and type, and unbind clears both fields and its own reference.
 */
package com.cydarex.qkvideo.ui.instant;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;

public class InstantHomeFragment_ViewBinding implements Unbinder {
    private InstantHomeFragment target;

    @UiThread
    public InstantHomeFragment_ViewBinding(InstantHomeFragment target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.homeTopTabLayout = Utils.findRequiredViewAsType(source, R.id.home_top_tab_layout, "field 'homeTopTabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InstantHomeFragment target = this.target;
        // A second unbind call throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.viewPager = null;
        target.homeTopTabLayout = null;
    }
}
