/*
 * Binds the cast screen activity's header, device, episode, clarity, speed, seek bar, time and
 * playback-button views to its fields, and later clears them. Each constructor looks up every view
 * by id under a source view and writes it straight into the activity's fields. unbind() then nulls
 * the same twenty fields. The binding keeps only its reference to the activity, and unbind() may
 * run only once: a second call throws.
 */
package com.cydarex.qkvideo.ui.cast_screen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class CastScreenDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind(). A null value here marks the bindings as already cleared.
   */
  private CastScreenDeviceActivity target;

  @UiThread
  public CastScreenDeviceActivity_ViewBinding(CastScreenDeviceActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's whole layout. The content view must already be set when this runs, or the
    // first required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CastScreenDeviceActivity_ViewBinding(CastScreenDeviceActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not of the given class,
    // and names the field in its message. A layout change that drops or retypes one of these views
    // therefore fails here, when the views are bound, rather than at a later use.
    target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
    target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
    target.topBtnSearch = Utils.findRequiredViewAsType(source, R.id.top_btn_search, "field 'topBtnSearch'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceChange = Utils.findRequiredViewAsType(source, R.id.tv_device_change, "field 'tvDeviceChange'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSelectEpisodes = Utils.findRequiredViewAsType(source, R.id.tv_select_episodes, "field 'tvSelectEpisodes'", TextView.class);
    target.tvClarity = Utils.findRequiredViewAsType(source, R.id.tv_clarity, "field 'tvClarity'", TextView.class);
    target.tvSelectEpisodesTitle = Utils.findRequiredViewAsType(source, R.id.tv_select_episodes_title, "field 'tvSelectEpisodesTitle'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.avSeekBar = Utils.findRequiredViewAsType(source, R.id.av_seek_bar, "field 'avSeekBar'", SeekBar.class);
    target.ttVideoCurrentTime = Utils.findRequiredViewAsType(source, R.id.tt_video_current_time, "field 'ttVideoCurrentTime'", TextView.class);
    target.ttVideoTotalTime = Utils.findRequiredViewAsType(source, R.id.tt_video_total_time, "field 'ttVideoTotalTime'", TextView.class);
    target.imageLast = Utils.findRequiredViewAsType(source, R.id.image_last, "field 'imageLast'", ImageView.class);
    target.imagePausePlay = Utils.findRequiredViewAsType(source, R.id.image_pause_play, "field 'imagePausePlay'", ImageView.class);
    target.imageNext = Utils.findRequiredViewAsType(source, R.id.image_next, "field 'imageNext'", ImageView.class);
    target.rlSelectEpisodes = Utils.findRequiredViewAsType(source, R.id.rl_select_episodes, "field 'rlSelectEpisodes'", RelativeLayout.class);
    target.rlClarity = Utils.findRequiredViewAsType(source, R.id.rl_clarity, "field 'rlClarity'", RelativeLayout.class);
    target.rlSpeed = Utils.findRequiredViewAsType(source, R.id.rl_speed, "field 'rlSpeed'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CastScreenDeviceActivity target = this.target;
    // A second call finds null here and throws, instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are reset, so the binding no longer points at the
    // activity from this point on.
    this.target = null;

    // Nulling each field stops the activity from holding the views. Code that reads these fields
    // after unbind() sees null.
    target.topBtnBack = null;
    target.topTitleView = null;
    target.topBtnSearch = null;
    target.header = null;
    target.tvDeviceName = null;
    target.tvDeviceChange = null;
    target.tvTitle = null;
    target.tvSelectEpisodes = null;
    target.tvClarity = null;
    target.tvSelectEpisodesTitle = null;
    target.tvSpeed = null;
    target.avSeekBar = null;
    target.ttVideoCurrentTime = null;
    target.ttVideoTotalTime = null;
    target.imageLast = null;
    target.imagePausePlay = null;
    target.imageNext = null;
    target.rlSelectEpisodes = null;
    target.rlClarity = null;
    target.rlSpeed = null;
  }
}
