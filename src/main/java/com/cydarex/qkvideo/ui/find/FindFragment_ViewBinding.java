/*
 * Connects FindFragment's three view fields to views inside the fragment's inflated layout. The
 * fragment can use those fields only between this constructor and unbind; after unbind they are
 * null again.
 */
package com.cydarex.qkvideo.ui.find;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

/**
 * Assigns the three views by id from the source view. unbind() nulls them and the target, so it works
 * once; a second call throws IllegalStateException.
 */
public class FindFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; it becomes null in unbind.
   */
  private FindFragment target;

  @UiThread
  public FindFragment_ViewBinding(FindFragment target, View source) {
    this.target = target;

    // Each lookup uses a layout id and the expected class; the quoted field name only labels the
    // failure when a view is missing or has another type.
    target.rankBtnSearch = Utils.findRequiredViewAsType(source, R.id.rank_btn_search, "field 'rankBtnSearch'", ImageView.class);
    target.rankTabBoxLayout = Utils.findRequiredViewAsType(source, R.id.rank_top_tab_box, "field 'rankTabBoxLayout'", TabLayout.class);
    target.rankViewPager = Utils.findRequiredViewAsType(source, R.id.rank_content_view_pager, "field 'rankViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankBtnSearch = null;
    target.rankTabBoxLayout = null;
    target.rankViewPager = null;
  }
}
