/*
 * Looks up ThemeFragment's RecyclerView and SmartRefreshLayout by id in the inflated view and
 * writes them into its fields, then clears them again on unbind.
 */
package com.cydarex.qkvideo.ui.find;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ThemeFragment_ViewBinding implements Unbinder {
  private ThemeFragment target;

  @UiThread
  public ThemeFragment_ViewBinding(ThemeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or holds a different type, so the layout
    // must contain both views.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'ivRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.ivRefresh = null;
  }
}
