/*
 * Binds the views of VideoActivity by id and routes clicks on the back image and the retry text to
 * its onBindClick method. The constructor finds each required view under the source root. It keeps
 * the two clickable views in fields so unbind can detach their listeners later. It also sets
 * debounced listeners wrapped in QAPM click tracing. unbind clears every view field on the
 * activity, removes both listeners, and throws if called a second time.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  /**
   * Kept only so unbind can remove the listener; the activity's own imageBack field is cleared
   * separately.
   */
  private View imageBackView;

  private View tvRetryView;

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    View view;
    // Found first as a plain View and then cast, so the same reference serves both the field and
    // the listener. The description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.image_back, "field 'imageBack' and method 'onBindClick'");
    target.imageBack = Utils.castView(view, R.id.image_back, "field 'imageBack'", ImageView.class);
    imageBackView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a rapid double
    // tap reaches onBindClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        QAPMActionInstrumentation.onClickEventEnter(clicked, this);
        // Both listeners forward to the same onBindClick and pass the clicked view.
        target.onBindClick(clicked);
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    target.imageRetry = Utils.findRequiredViewAsType(source, R.id.image_retry, "field 'imageRetry'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_retry, "field 'tvRetry' and method 'onBindClick'");
    target.tvRetry = Utils.castView(view, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    tvRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        QAPMActionInstrumentation.onClickEventEnter(clicked, this);
        target.onBindClick(clicked);
        QAPMActionInstrumentation.onClickEventExit();
      }
    });
    target.pageOut = Utils.findRequiredViewAsType(source, R.id.page_out, "field 'pageOut'", LinearLayout.class);
    target.playScreenFullFragment = Utils.findRequiredViewAsType(source, R.id.play_screen_full_fragment, "field 'playScreenFullFragment'", RelativeLayout.class);
    target.playScreenViewFragment = Utils.findRequiredViewAsType(source, R.id.play_screen_fragment, "field 'playScreenViewFragment'", FrameLayout.class);
    target.playDetailViewFragment = Utils.findRequiredViewAsType(source, R.id.play_detail_fragment, "field 'playDetailViewFragment'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageBack = null;
    target.imageRetry = null;
    target.tvHint = null;
    target.tvRetry = null;
    target.pageOut = null;
    target.playScreenFullFragment = null;
    target.playScreenViewFragment = null;
    target.playDetailViewFragment = null;

    // Removing the listeners drops their captured references to target.
    imageBackView.setOnClickListener(null);
    imageBackView = null;
    tvRetryView.setOnClickListener(null);
    tvRetryView = null;
  }
}
