/*
 * Connects InstantChildFragment's refresh layout and content container by resource id from the
 * given root view, and nulls both fields on unbind. The layout must contain both views, and unbind
 * may run only once, because a second call throws.
 */
package com.cydarex.qkvideo.ui.instant;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class InstantChildFragment_ViewBinding implements Unbinder {
  private InstantChildFragment target;

  @UiThread
  public InstantChildFragment_ViewBinding(InstantChildFragment target, View source) {
    this.target = target;

    target.refreshInstant = Utils.findRequiredViewAsType(source, R.id.refresh_instant, "field 'refreshInstant'", SmartRefreshLayout.class);
    target.idContentView = Utils.findRequiredViewAsType(source, R.id.id_content_view, "field 'idContentView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstantChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding stops referencing the fragment before its fields are reset.
    this.target = null;

    target.refreshInstant = null;
    target.idContentView = null;
  }
}
