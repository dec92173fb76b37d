/*
 * Fills TopicActivity's nine view fields by looking up each id in a source view, and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view. Each
 * lookup requires the view to exist and to have the declared type. unbind clears its target
 * reference first, so a second call throws IllegalStateException instead of clearing the fields
 * twice.
 */
package com.cydarex.qkvideo.ui.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.widget.ScaleRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class TopicActivity_ViewBinding implements Unbinder {
  private TopicActivity target;

  @UiThread
  public TopicActivity_ViewBinding(TopicActivity target) {
    // The decor view covers the whole window, so every id in activity_topic can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicActivity_ViewBinding(TopicActivity target, View source) {
    this.target = target;

    // The description string names the field in the error thrown when the view is missing or has
    // the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.collapsing = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsing'", CollapsingToolbarLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.recyclerViewAlbum = Utils.findRequiredViewAsType(source, R.id.recyclerView_album, "field 'recyclerViewAlbum'", ScaleRecyclerView.class);
    target.refreshAlbum = Utils.findRequiredViewAsType(source, R.id.refresh_album, "field 'refreshAlbum'", SmartRefreshLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", SpinKitView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind call fail fast.
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.imageBack = null;
    target.collapsing = null;
    target.appbar = null;
    target.recyclerViewAlbum = null;
    target.refreshAlbum = null;
    target.progress = null;
  }
}
