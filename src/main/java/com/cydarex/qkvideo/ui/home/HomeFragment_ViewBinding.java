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

import binding.internal.ViewBinder;

/**
 * Binds fifteen HomeFragment fields to views in the given source view when it is constructed. The
 * fields are only meant to be used until unbind.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each id must be present in source with the stated type. All lookups run once, on the UI
    // thread, in this constructor.
    target.homeTopSearchBox = ViewBinder.findViewAsType(source, R.id.home_top_search_box, "field 'homeTopSearchBox'", LinearLayout.class);
    target.homeSearchMarqueeView = ViewBinder.findViewAsType(source, R.id.home_top_search_marquee_view, "field 'homeSearchMarqueeView'", MarqueeView.class);
    target.homeTopBtnHistory = ViewBinder.findViewAsType(source, R.id.home_top_btn_history, "field 'homeTopBtnHistory'", LinearLayout.class);
    target.homeTopBarBox = ViewBinder.findViewAsType(source, R.id.home_top_bar_box, "field 'homeTopBarBox'", LinearLayout.class);
    target.homeTopTabLayout = ViewBinder.findViewAsType(source, R.id.home_top_tab_layout, "field 'homeTopTabLayout'", TabLayout.class);
    target.homeContentViewPager = ViewBinder.findViewAsType(source, R.id.home_content_view_pager, "field 'homeContentViewPager'", ViewPager.class);
    target.homeTopBtnScreening = ViewBinder.findViewAsType(source, R.id.home_top_btn_screening, "field 'homeTopBtnScreening'", LinearLayout.class);
    target.mStateView = ViewBinder.findViewAsType(source, R.id.stateView, "field 'mStateView'", StateView.class);
    target.bgBlur = ViewBinder.findViewAsType(source, R.id.bg_blur, "field 'bgBlur'", ImageView.class);
    target.llBlur = ViewBinder.findViewAsType(source, R.id.ll_blur, "field 'llBlur'", FrameLayout.class);
    target.imageHomeLogo = ViewBinder.findViewAsType(source, R.id.image_home_logo, "field 'imageHomeLogo'", ImageView.class);
    target.tvScreening = ViewBinder.findViewAsType(source, R.id.tv_screening, "field 'tvScreening'", TextView.class);
    target.imageHistory = ViewBinder.findViewAsType(source, R.id.image_history, "field 'imageHistory'", ImageView.class);
    target.imageSearch = ViewBinder.findViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
    target.llSearchContent = ViewBinder.findViewAsType(source, R.id.ll_search_content, "field 'llSearchContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing target first makes a second unbind throw here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the view tree, so the views are not
    // held after unbind. Fields added to the constructor need a matching line here.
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
