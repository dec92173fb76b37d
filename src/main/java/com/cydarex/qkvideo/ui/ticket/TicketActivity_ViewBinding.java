/*
 * Finds TicketActivity's web view, back arrow and header frame under a root view and stores them
 * in its public fields, then clears them again in unbind(). The one-argument constructor searches
 * the window's decor view. A missing id throws when the binding is constructed.
 */
package com.cydarex.qkvideo.ui.ticket;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class TicketActivity_ViewBinding implements Unbinder {
   private TicketActivity target;

   @UiThread
   public TicketActivity_ViewBinding(TicketActivity activity) {
      this(activity, activity.getWindow().getDecorView());
   }

   @Override
   @CallSuper
   public void unbind() {
      TicketActivity target = this.target;
      if (target == null) {
         // A second call throws, because the first call already cleared the target.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.webView = null;
         target.imageBack = null;
         target.flHead = null;
      }
   }

   @UiThread
   public TicketActivity_ViewBinding(TicketActivity target, View source) {
      this.target = target;
      target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
      target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
      target.flHead = Utils.findRequiredViewAsType(source, R.id.fl_head, "field 'flHead'", FrameLayout.class);
   }
}
