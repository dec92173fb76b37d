package com.cydarex.qkvideo.ui.drama;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

/**
 * The constructor binds flContainer from the layout. unbind() nulls it and the target, so a second call
 * throws.
 */
public class DramaMainFragment_ViewBinding implements Unbinder {
  private DramaMainFragment target;

  @UiThread
  public DramaMainFragment_ViewBinding(DramaMainFragment target, View source) {
    this.target = target;

    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DramaMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContainer = null;
  }
}
