/*
 * Finds ShortVideoFragment's six bound views by id in the inflated layout and stores them in its
 * public fields. unbind clears those same fields and the target reference. After unbind the
 * fragment's view fields are null, which is the case setEditMode checks for before it touches
 * bottomClear.
 */
package com.cydarex.qkvideo.ui.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseRecyclerView;

public class ShortVideoFragment_ViewBinding implements Unbinder {
  private ShortVideoFragment target;

  @UiThread
  public ShortVideoFragment_ViewBinding(ShortVideoFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from fragment_history_video or holds a different
    // type, so all six views must be in that layout.
    target.userHistoryRecycler = Utils.findRequiredViewAsType(source, R.id.user_history_recycler_view, "field 'userHistoryRecycler'", BaseRecyclerView.class);
    target.bottomBtnSelectAll = Utils.findRequiredViewAsType(source, R.id.bottom_btn_select_all, "field 'bottomBtnSelectAll'", TextView.class);
    target.bottomBtnDelete = Utils.findRequiredViewAsType(source, R.id.bottom_btn_delete, "field 'bottomBtnDelete'", TextView.class);
    target.bottomEditView = Utils.findRequiredViewAsType(source, R.id.bottom_edit_view, "field 'bottomEditView'", LinearLayout.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.tv_clear, "field 'tvClear'", TextView.class);
    target.bottomClear = Utils.findRequiredViewAsType(source, R.id.bottom_clear, "field 'bottomClear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShortVideoFragment target = this.target;
    // target is set to null before the fields are cleared, so a repeat unbind hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userHistoryRecycler = null;
    target.bottomBtnSelectAll = null;
    target.bottomBtnDelete = null;
    target.bottomEditView = null;
    target.tvClear = null;
    target.bottomClear = null;
  }
}
