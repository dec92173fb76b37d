/*
 * Fills the settings screen's view fields by resource id and clears them again. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches a given root.
 * unbind sets every field to null, and it can succeed only once.
 */
package com.cydarex.qkvideo.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The decor view is the search root, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is missing or the view
    // has a different type.
    target.settingBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'settingBtnBack'", ImageView.class);
    target.settingTitle = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'settingTitle'", TextView.class);
    target.settingBtnCacheClear = Utils.findRequiredViewAsType(source, R.id.setting_btn_cache_clear, "field 'settingBtnCacheClear'", LinearLayout.class);
    target.settingTextCacheView = Utils.findRequiredViewAsType(source, R.id.setting_cache_clear_text, "field 'settingTextCacheView'", TextView.class);
    target.settingBtnRole = Utils.findRequiredViewAsType(source, R.id.setting_btn_role, "field 'settingBtnRole'", LinearLayout.class);
    target.settingBtnAbout = Utils.findRequiredViewAsType(source, R.id.setting_btn_about, "field 'settingBtnAbout'", LinearLayout.class);
    // Both switch ids must resolve to Switch views, or the type check in the lookup fails.
    target.switchContentStyle = Utils.findRequiredViewAsType(source, R.id.setting_switch_style, "field 'switchContentStyle'", Switch.class);
    target.settingBtnLogout = Utils.findRequiredViewAsType(source, R.id.setting_btn_logout, "field 'settingBtnLogout'", LinearLayout.class);
    target.switchTeenMode = Utils.findRequiredViewAsType(source, R.id.setting_switch_mode, "field 'switchTeenMode'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target is cleared on the first call, so a second unbind reaches this check and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.settingBtnBack = null;
    target.settingTitle = null;
    target.settingBtnCacheClear = null;
    target.settingTextCacheView = null;
    target.settingBtnRole = null;
    target.settingBtnAbout = null;
    target.switchContentStyle = null;
    target.settingBtnLogout = null;
    target.switchTeenMode = null;
  }
}
