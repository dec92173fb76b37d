/*
 * Connects the three view fields of VideoInfoSourceFragment to views found by id in the inflated
 * layout, and clears them again on unbind. Each lookup throws when its id is missing or the view
 * has another type.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class VideoInfoSourceFragment_ViewBinding implements Unbinder {
  private VideoInfoSourceFragment target;

  @UiThread
  public VideoInfoSourceFragment_ViewBinding(VideoInfoSourceFragment target, View source) {
    this.target = target;

    target.listBtnClose = Utils.findRequiredViewAsType(source, R.id.list_album_btn_close, "field 'listBtnClose'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.play_list_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.listAlbumCurrentEpisode = Utils.findRequiredViewAsType(source, R.id.list_album_current_episode, "field 'listAlbumCurrentEpisode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first call already cleared target.
    VideoInfoSourceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listBtnClose = null;
    target.recyclerView = null;
    target.listAlbumCurrentEpisode = null;
  }
}
