/*
 * Fills the six view fields of a ScreeningActivity by id from a source view and sets them back to
 * null on unbind.
 */
package com.cydarex.qkvideo.ui.screening;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.cy.tablayoutniubility.TabLayoutScroll;
import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class ScreeningActivity_ViewBinding implements Unbinder {
  private ScreeningActivity target;

  @UiThread
  public ScreeningActivity_ViewBinding(ScreeningActivity target) {
    // With no source view given, the window's decor view is used, so the lookups search the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreeningActivity target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.topBtnBack = null;
    target.topTitleView = null;
    target.topBtnSearch = null;
    target.header = null;
    target.viewPager = null;
    target.tabLayout = null;
  }

  @UiThread
  public ScreeningActivity_ViewBinding(ScreeningActivity target, View source) {
    this.target = target;

    // Each lookup fails when its id is absent or the view has another type, and the quoted field
    // name appears in the error.
    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.topBtnSearch = Utils.findRequiredViewAsType(source, R.id.top_btn_search, "field 'topBtnSearch'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayoutScroll.class);
  }
}
