/*
 * Connects HomeFragment's view fields to the views found in the given root view, and disconnects
 * them again on unbind. The constructor looks up each field by resource id through
 * findRequiredViewAsType, which fails when a view is missing or has another class, so the layout
 * must contain all fifteen views. unbind must be called only once, after the constructor has run.
 * It nulls every field, so the fragment keeps no references to a view hierarchy that is gone. A
 * second call to unbind throws.
 */
package com.cydarex.qkvideo.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.github.nukc.stateview.StateView;
import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;
import com.sunfusheng.marqueeview.MarqueeView;

import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs. After that, null marks the binding as cleared.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The quoted text passed with each lookup names the field, and it appears in the error when
    // that view is absent or has the wrong type.
    target.homeTopSearchBox = Utils.findRequiredViewAsType(source, R.id.home_top_search_box, "field 'homeTopSearchBox'", LinearLayout.class);
    target.homeSearchMarqueeView = Utils.findRequiredViewAsType(source, R.id.home_top_search_marquee_view, "field 'homeSearchMarqueeView'", MarqueeView.class);
    target.homeTopBtnHistory = Utils.findRequiredViewAsType(source, R.id.home_top_btn_history, "field 'homeTopBtnHistory'", LinearLayout.class);
    target.homeTopBarBox = Utils.findRequiredViewAsType(source, R.id.home_top_bar_box, "field 'homeTopBarBox'", LinearLayout.class);
    target.homeTopTabLayout = Utils.findRequiredViewAsType(source, R.id.home_top_tab_layout, "field 'homeTopTabLayout'", TabLayout.class);
    target.homeContentViewPager = Utils.findRequiredViewAsType(source, R.id.home_content_view_pager, "field 'homeContentViewPager'", ViewPager.class);
    target.homeTopBtnScreening = Utils.findRequiredViewAsType(source, R.id.home_top_btn_screening, "field 'homeTopBtnScreening'", LinearLayout.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.stateView, "field 'mStateView'", StateView.class);
    target.bgBlur = Utils.findRequiredViewAsType(source, R.id.bg_blur, "field 'bgBlur'", ImageView.class);
    target.llBlur = Utils.findRequiredViewAsType(source, R.id.ll_blur, "field 'llBlur'", FrameLayout.class);
    target.imageHomeLogo = Utils.findRequiredViewAsType(source, R.id.image_home_logo, "field 'imageHomeLogo'", ImageView.class);
    target.tvScreening = Utils.findRequiredViewAsType(source, R.id.tv_screening, "field 'tvScreening'", TextView.class);
    target.imageHistory = Utils.findRequiredViewAsType(source, R.id.image_history, "field 'imageHistory'", ImageView.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
    target.llSearchContent = Utils.findRequiredViewAsType(source, R.id.ll_search_content, "field 'llSearchContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A repeated unbind fails loudly instead of passing silently, which exposes a double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so that this binding no longer keeps the fragment
    // reachable.
    this.target = null;

    // Each field assigned in the constructor is reset here. Any newly bound field needs a matching
    // line in both places.
    target.homeTopSearchBox = null;
    target.homeSearchMarqueeView = null;
    target.homeTopBtnHistory = null;
    target.homeTopBarBox = null;
    target.homeTopTabLayout = null;
    target.homeContentViewPager = null;
    target.homeTopBtnScreening = null;
    target.mStateView = null;
    target.bgBlur = null;
    target.llBlur = null;
    target.imageHomeLogo = null;
    target.tvScreening = null;
    target.imageHistory = null;
    target.imageSearch = null;
    target.llSearchContent = null;
  }
}
