/*
 * Binds the startup screen's frame container and countdown text from a root view, and sends taps
 * on that text to timeUpOnClick through a debouncing listener. The one-argument constructor uses
 * the window's decor view as the root. unbind() clears the fields and the listener, and it may run
 * only once.
 */
package com.cydarex.qkvideo.ui.startup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartupActivity_ViewBinding implements Unbinder {
   private StartupActivity target;
   /**
    * Kept so that unbind() can remove the click listener from the same view it was set on.
    */
   private View timeUpView;

   @UiThread
   public StartupActivity_ViewBinding(StartupActivity activity) {
      this(activity, activity.getWindow().getDecorView());
   }

   @Override
   @CallSuper
   public void unbind() {
      StartupActivity target = this.target;
      if (target == null) {
         // A second unbind() finds target already null and throws here.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.startFrameView = null;
         target.startTimeUp = null;
         timeUpView.setOnClickListener(null);
         timeUpView = null;
      }
   }

   @UiThread
   public StartupActivity_ViewBinding(final StartupActivity activity, View source) {
      this.target = activity;
      activity.startFrameView =
          Utils.findRequiredViewAsType(source, R.id.start_frame_view, "field 'startFrameView'", ViewGroup.class);
      // Looked up once as a plain View because it serves both the startTimeUp field and the click
      // handler. A missing id makes the lookup throw.
      View view = Utils.findRequiredView(source, R.id.start_text_time_up, "field 'startTimeUp' and method 'timeUpOnClick'");

      activity.startTimeUp = Utils.castView(view, R.id.start_text_time_up, "field 'startTimeUp'", TextView.class);
      this.timeUpView = view;
      view.setOnClickListener(
          new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                activity.timeUpOnClick();
                QAPMActionInstrumentation.onClickEventExit();
             }
          });
   }
}
