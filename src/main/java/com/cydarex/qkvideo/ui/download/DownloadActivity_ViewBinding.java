/*
 * Binds the download screen's back button, title, edit label and header to the activity's fields
 * by id. unbind() nulls those four fields again and may run only once per binding.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target) {
    // Searches the whole window from its decor view, so the activity's layout must be set before
    // this binding is made.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    // A null target means unbind() already ran, so the call fails rather than clearing the fields
    // a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBtnBack = null;
    target.topTitleView = null;
    target.tvEdit = null;
    target.header = null;
  }
}
