/*
 * Binds the ad_container FrameLayout of a RewardAdActivity to its adContainer field and clears it
 * again on unbind. The one-argument constructor looks the view up under the activity's window
 * decor view. Unbind may run only once: a second call finds target null and throws.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class RewardAdActivity_ViewBinding implements Unbinder {
    private RewardAdActivity target;

    @UiThread
    public RewardAdActivity_ViewBinding(RewardAdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RewardAdActivity_ViewBinding(RewardAdActivity target, View source) {
        this.target = target;

        target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RewardAdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adContainer = null;
    }
}
