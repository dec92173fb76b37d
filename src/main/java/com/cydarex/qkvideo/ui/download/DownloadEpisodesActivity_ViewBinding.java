/*
 * Binds the @BindView fields of DownloadEpisodesActivity and clears them again. The constructor
 * looks up each required view by id in the source view, casts it to the field's type and stores it
 * straight into the activity's field. unbind nulls the same fields so the activity no longer holds
 * the views, and it may run only once per binding.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class DownloadEpisodesActivity_ViewBinding implements Unbinder {
  private DownloadEpisodesActivity target;

  @UiThread
  public DownloadEpisodesActivity_ViewBinding(DownloadEpisodesActivity target) {
    // Without an explicit source, lookup starts from the window's decor view, so the activity's
    // layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadEpisodesActivity_ViewBinding(DownloadEpisodesActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field description if the id is absent or the view has
    // another type.
    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvRemainingMemory = Utils.findRequiredViewAsType(source, R.id.tv_remaining_memory, "field 'tvRemainingMemory'", TextView.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'btnAction'", TextView.class);
    target.llAction = Utils.findRequiredViewAsType(source, R.id.ll_action, "field 'llAction'", LinearLayout.class);
    target.llSearchNoData = Utils.findRequiredViewAsType(source, R.id.ll_search_no_data, "field 'llSearchNoData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadEpisodesActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBtnBack = null;
    target.topTitleView = null;
    target.tvEdit = null;
    target.header = null;
    target.recyclerView = null;
    target.tvRemainingMemory = null;
    target.btnAction = null;
    target.llAction = null;
    target.llSearchNoData = null;
  }
}
