/*
 * Binds the fragment's web view, back arrow and header frame from a given root view and nulls them
 * on unbind(). It has no decor-view constructor, so the caller must supply the fragment's view.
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

public class TicketFragment_ViewBinding implements Unbinder {
   private TicketFragment target;

   @UiThread
   public TicketFragment_ViewBinding(TicketFragment target, View source) {
      this.target = target;
      target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
      target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
      target.flHead = Utils.findRequiredViewAsType(source, R.id.fl_head, "field 'flHead'", FrameLayout.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      TicketFragment target = this.target;
      if (target == null) {
         // Reached on any unbind() after the first.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.webView = null;
         target.imageBack = null;
         target.flHead = null;
      }
   }
}
