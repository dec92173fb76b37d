/*
 * Connects the fragment's four annotated view fields to views in the inflated layout, and clears
 * them again. The constructor looks each view up by id and casts it to the field's type, failing
 * with the quoted field name if a view is missing. unbind nulls the fields and the stored target.
 */
package com.cydarex.qkvideo.ui.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseRecyclerView;

import butterknife.internal.Utils;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  @UiThread
  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    this.target = target;

    target.userHistoryRecycler = Utils.findRequiredViewAsType(source, R.id.user_history_recycler_view, "field 'userHistoryRecycler'", BaseRecyclerView.class);
    target.bottomBtnSelectAll = Utils.findRequiredViewAsType(source, R.id.bottom_btn_select_all, "field 'bottomBtnSelectAll'", TextView.class);
    target.bottomBtnDelete = Utils.findRequiredViewAsType(source, R.id.bottom_btn_delete, "field 'bottomBtnDelete'", TextView.class);
    target.bottomEditView = Utils.findRequiredViewAsType(source, R.id.bottom_edit_view, "field 'bottomEditView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userHistoryRecycler = null;
    target.bottomBtnSelectAll = null;
    target.bottomBtnDelete = null;
    target.bottomEditView = null;
  }
}
