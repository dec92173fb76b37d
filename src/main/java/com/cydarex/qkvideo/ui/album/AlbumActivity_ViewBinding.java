/*
 * Connects each view of the album screen's layout to the matching field of an AlbumActivity, and
 * later clears those fields. The one-argument constructor uses the activity window's decor view as
 * the search root and passes it to the two-argument constructor, which looks up fourteen views by
 * id. unbind then nulls the same fields. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, so a missing id or a view of another class throws an exception
 * that names the field, instead of leaving the field null.
 */
package com.cydarex.qkvideo.ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.widget.ScaleRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class AlbumActivity_ViewBinding implements Unbinder {
  /**
   * Set only between binding and unbind; a null value means the bindings have been cleared.
   */
  private AlbumActivity target;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    // Searching from the decor view covers the whole window, so the activity's content view must
    // already be set when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;

    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
    target.albumTitle = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'albumTitle'", TextView.class);
    target.albumDesc = Utils.findRequiredViewAsType(source, R.id.album_desc, "field 'albumDesc'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsing = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsing'", CollapsingToolbarLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.recyclerViewAlbum = Utils.findRequiredViewAsType(source, R.id.recyclerView_album, "field 'recyclerViewAlbum'", ScaleRecyclerView.class);
    target.refreshAlbum = Utils.findRequiredViewAsType(source, R.id.refresh_album, "field 'refreshAlbum'", SmartRefreshLayout.class);
    target.imageHeadIcon = Utils.findRequiredViewAsType(source, R.id.image_head_icon, "field 'imageHeadIcon'", ImageView.class);
    target.llSeeJustNow = Utils.findRequiredViewAsType(source, R.id.ll_see_just_now, "field 'llSeeJustNow'", LinearLayout.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.imageJustSeeArrow = Utils.findRequiredViewAsType(source, R.id.image_just_see_arrow, "field 'imageJustSeeArrow'", ImageView.class);
    target.progressJustSee = Utils.findRequiredViewAsType(source, R.id.progress_just_see, "field 'progressJustSee'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw here instead of
    // running again; the local copy keeps the activity reachable for the lines below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so the activity drops its view references;
    // code that reads these fields after unbind sees null.
    target.backdrop = null;
    target.albumTitle = null;
    target.albumDesc = null;
    target.toolbar = null;
    target.collapsing = null;
    target.appbar = null;
    target.recyclerViewAlbum = null;
    target.refreshAlbum = null;
    target.imageHeadIcon = null;
    target.llSeeJustNow = null;
    target.imageBack = null;
    target.progress = null;
    target.imageJustSeeArrow = null;
    target.progressJustSee = null;
  }
}
