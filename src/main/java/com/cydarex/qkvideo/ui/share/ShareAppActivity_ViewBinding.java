/*
 * Connects ShareAppActivity to its views: the constructor finds each of five views by id under the
 * source view and assigns it to the activity's public field, and unbind sets those fields and its
 * own target back to null. A second unbind throws IllegalStateException.
 */
package com.cydarex.qkvideo.ui.share;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class ShareAppActivity_ViewBinding implements Unbinder {
    /**
     * This is the bound activity, and it is null once unbind has run.
     */
    private ShareAppActivity target;

    @UiThread
    public ShareAppActivity_ViewBinding(ShareAppActivity target) {
        // The search root defaults to the window's decor view, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShareAppActivity_ViewBinding(ShareAppActivity target, View source) {
        this.target = target;

        // Every view is required: a missing id or a view of the wrong class fails here with an
        // exception that names the field.
        target.topBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'topBtnBack'", ImageView.class);
        target.topTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'topTitleView'", TextView.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", FrameLayout.class);
        target.imageQrcode = Utils.findRequiredViewAsType(source, R.id.image_qrcode, "field 'imageQrcode'", ImageView.class);
        target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareAppActivity target = this.target;
        // A repeated unbind is rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind, these fields are null in the activity, including imageQrcode, which the
        // share request's success callback writes to.
        target.topBtnBack = null;
        target.topTitleView = null;
        target.header = null;
        target.imageQrcode = null;
        target.tvSave = null;
    }
}
