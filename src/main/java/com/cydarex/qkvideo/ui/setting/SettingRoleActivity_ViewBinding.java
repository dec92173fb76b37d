/*
 * Connects SettingRoleActivity to its views: the constructor looks up each of the ten views by id
 * under the source view and stores it in the matching public field of the activity, and unbind
 * undoes this by nulling those fields. A binder instance can be unbound once only; afterwards it
 * holds no target, and a second unbind throws.
 */
package com.cydarex.qkvideo.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class SettingRoleActivity_ViewBinding implements Unbinder {
    /**
     * This is the bound activity. It is null after unbind, which is how a repeated unbind is
     * detected.
     */
    private SettingRoleActivity target;

    @UiThread
    public SettingRoleActivity_ViewBinding(SettingRoleActivity target) {
        // Without an explicit root, views are searched from the activity window's decor view, so
        // this must run after the content view has been set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingRoleActivity_ViewBinding(SettingRoleActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another class fails here with an
        // exception naming the field, such as "field 'settingLocalText'", rather than leaving the
        // field null.
        target.settingLocalText = Utils.findRequiredViewAsType(source, R.id.setting_role_local_text, "field 'settingLocalText'", TextView.class);
        target.settingImageText = Utils.findRequiredViewAsType(source, R.id.setting_role_image_text, "field 'settingImageText'", TextView.class);
        target.settingPhoneText = Utils.findRequiredViewAsType(source, R.id.setting_role_phone_text, "field 'settingPhoneText'", TextView.class);
        target.settingCacheText = Utils.findRequiredViewAsType(source, R.id.setting_role_cache_text, "field 'settingCacheText'", TextView.class);
        target.settingBtnLocal = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_local, "field 'settingBtnLocal'", LinearLayout.class);
        target.settingBtnImage = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_image, "field 'settingBtnImage'", LinearLayout.class);
        target.settingBtnPhone = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_phone, "field 'settingBtnPhone'", LinearLayout.class);
        target.settingBtnCache = Utils.findRequiredViewAsType(source, R.id.setting_role_btn_cache, "field 'settingBtnCache'", LinearLayout.class);
        target.settingBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'settingBtnBack'", ImageView.class);
        target.settingTitle = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'settingTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingRoleActivity target = this.target;
        // A second unbind on the same binder ends here with IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so the binder stops referring to the activity even before
        // the fields are reset.
        this.target = null;

        // After these assignments, any later use of the bound views in the activity hits a null
        // field.
        target.settingLocalText = null;
        target.settingImageText = null;
        target.settingPhoneText = null;
        target.settingCacheText = null;
        target.settingBtnLocal = null;
        target.settingBtnImage = null;
        target.settingBtnPhone = null;
        target.settingBtnCache = null;
        target.settingBtnBack = null;
        target.settingTitle = null;
    }
}
