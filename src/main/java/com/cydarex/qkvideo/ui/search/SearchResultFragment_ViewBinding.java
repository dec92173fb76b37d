/*
 * Binds the five views of SearchResultFragment by id from the inflated layout and clears them
 * again. The constructor fills each public field with Utils.findRequiredViewAsType, which throws
 * if a view is missing or has the wrong type. unbind sets the same fields to null and drops its
 * reference to the fragment.
 */
package com.cydarex.qkvideo.ui.search;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class SearchResultFragment_ViewBinding implements Unbinder {
  private SearchResultFragment target;

  @UiThread
  public SearchResultFragment_ViewBinding(SearchResultFragment target, View source) {
    this.target = target;

    target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_content_result_view, "field 'searchResultRecyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.search_refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.llSearchNoData = Utils.findRequiredViewAsType(source, R.id.ll_search_no_data, "field 'llSearchNoData'", LinearLayout.class);
    target.tvRequestVideo = Utils.findRequiredViewAsType(source, R.id.tv_request_video, "field 'tvRequestVideo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultRecyclerView = null;
    target.refreshLayout = null;
    target.flContainer = null;
    target.llSearchNoData = null;
    target.tvRequestVideo = null;
  }
}
