/*
 * Binds three views from a layout into a VideoInsSourceFragment's fields when constructed, and
 * clears them in unbind. The constructor looks up each view by id and expected type inside the
 * given source view. unbind nulls both those fields and the stored target.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class VideoInsSourceFragment_ViewBinding implements Unbinder {
  private VideoInsSourceFragment target;

  @UiThread
  public VideoInsSourceFragment_ViewBinding(VideoInsSourceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is of another type, and the
    // quoted field name appears in that error.
    target.listBtnClose = Utils.findRequiredViewAsType(source, R.id.list_album_btn_close, "field 'listBtnClose'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.play_list_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshInstant = Utils.findRequiredViewAsType(source, R.id.refresh_instant, "field 'refreshInstant'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoInsSourceFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listBtnClose = null;
    target.recyclerView = null;
    target.refreshInstant = null;
  }
}
