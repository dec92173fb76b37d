/*
 * Fills the two view fields of a RankFragment by looking up the tab strip and the pager by id in a
 * given source view. unbind sets both fields back to null.
 */
package com.cydarex.qkvideo.ui.rank;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has another type, and the quoted field
    // name appears in that error.
    target.rankTabBoxLayout = Utils.findRequiredViewAsType(source, R.id.rank_top_tab_box, "field 'rankTabBoxLayout'", TabLayout.class);
    target.rankViewPager = Utils.findRequiredViewAsType(source, R.id.rank_content_view_pager, "field 'rankViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankTabBoxLayout = null;
    target.rankViewPager = null;
  }
}
