/*
 * Connects the four view fields of UserWebViewActivity to the views in its layout and later clears
 * them. The one-argument constructor searches the window's decor view. The two-argument form looks
 * up each id under the given root and fails if a view is absent or of the wrong type. unbind nulls
 * the fields and may run only once.
 */
package com.cydarex.qkvideo.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.ui.video.VideoPlayerWebView;

import butterknife.internal.Utils;

public class UserWebViewActivity_ViewBinding implements Unbinder {
  private UserWebViewActivity target;

  @UiThread
  public UserWebViewActivity_ViewBinding(UserWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserWebViewActivity_ViewBinding(UserWebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", VideoPlayerWebView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.web_btn_close, "field 'btnClose'", ImageView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.search_top_btn_back, "field 'btnBack'", ImageView.class);
    target.webViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.web_view_header_title, "field 'webViewHeaderTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserWebViewActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnClose = null;
    target.btnBack = null;
    target.webViewHeaderTitle = null;
  }
}
