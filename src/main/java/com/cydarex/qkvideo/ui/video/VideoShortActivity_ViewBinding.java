/*
 * Binds VideoShortActivity's refreshInstant field to the SmartRefreshLayout with id
 * refresh_instant, and clears it again on unbind. The one-argument constructor searches the
 * activity's decor view. findRequiredViewAsType throws if the view is absent or of another type.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class VideoShortActivity_ViewBinding implements Unbinder {
  private VideoShortActivity target;

  @UiThread
  public VideoShortActivity_ViewBinding(VideoShortActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoShortActivity_ViewBinding(VideoShortActivity target, View source) {
    this.target = target;

    target.refreshInstant = Utils.findRequiredViewAsType(source, R.id.refresh_instant, "field 'refreshInstant'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoShortActivity target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshInstant = null;
  }
}
