/*
 * Fills ThemeActivity's five annotated view fields from its view tree and clears them in unbind.
 * The one-argument constructor searches the window's decor view, so each id is found anywhere in
 * the activity's window. The two-argument form searches only the view it is given.
 */
package com.cydarex.qkvideo.ui.find;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

/**
 * Binds five views to ThemeActivity fields. unbind() nulls them and the target, and throws
 * IllegalStateException if called again.
 */
public class ThemeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; it is null afterwards, which is what the guard in unbind
   * checks.
   */
  private ThemeActivity target;

  @UiThread
  public ThemeActivity_ViewBinding(ThemeActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ThemeActivity_ViewBinding(ThemeActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to be present and the view to be of the named class; the quoted
    // text only labels the field in the failure message.
    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", AppCompatImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBtnBack = null;
    target.topTitleView = null;
    target.header = null;
    target.container = null;
    target.root = null;
  }
}
