/*
 * Fills the about screen's view fields by resource id and clears them again. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches a given root.
 * unbind sets every field to null, and it can succeed only once.
 */
package com.cydarex.qkvideo.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class SettingAboutActivity_ViewBinding implements Unbinder {
  private SettingAboutActivity target;

  @UiThread
  public SettingAboutActivity_ViewBinding(SettingAboutActivity target) {
    // The decor view is the search root, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingAboutActivity_ViewBinding(SettingAboutActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'btnBack'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'titleView'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.setting_version_text, "field 'versionText'", TextView.class);
    target.btnLow = Utils.findRequiredViewAsType(source, R.id.setting_btn_low, "field 'btnLow'", ViewGroup.class);
    target.btnPermission = Utils.findRequiredViewAsType(source, R.id.setting_btn_permission, "field 'btnPermission'", ViewGroup.class);
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'llVersion'", LinearLayout.class);
    target.llIcon = Utils.findRequiredViewAsType(source, R.id.ll_icon, "field 'llIcon'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAboutActivity target = this.target;
    // target is cleared on the first call, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.btnBack = null;
    target.titleView = null;
    target.versionText = null;
    target.btnLow = null;
    target.btnPermission = null;
    target.llVersion = null;
    target.llIcon = null;
  }
}
