/*
 * Binds three views of MainActivity by id into its fields and clears them again on unbind. A
 * constructor must run on the UI thread after the activity's content view is set, because each
 * lookup searches the given source view and fails for a missing id; unbind can run only once per
 * binding.
 */
package com.cydarex.qkvideo;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mainBottomView = Utils.findRequiredViewAsType(source, R.id.main_bottom_view, "field 'mainBottomView'", BottomNavigationView.class);
    target.mainVp = Utils.findRequiredViewAsType(source, R.id.main_vp, "field 'mainVp'", ViewPager.class);
    target.imageScanScreen = Utils.findRequiredViewAsType(source, R.id.image_scan_screen, "field 'imageScanScreen'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainBottomView = null;
    target.mainVp = null;
    target.imageScanScreen = null;
  }
}
