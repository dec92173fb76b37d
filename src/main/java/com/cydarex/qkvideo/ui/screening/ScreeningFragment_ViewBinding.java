/*
 * Binds the fragment's view fields to children of the given root view when constructed, and nulls
 * them again on unbind. The instance holds the fragment until unbind, and a second unbind call is
 * rejected.
 */
package com.cydarex.qkvideo.ui.screening;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class ScreeningFragment_ViewBinding implements Unbinder {
    private ScreeningFragment target;

    @UiThread
    public ScreeningFragment_ViewBinding(ScreeningFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent from source or
        // the view has another type. A layout change therefore shows up at bind time rather than
        // as a null field later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'ivRefresh'", SmartRefreshLayout.class);
        target.screeningSelectedItem = Utils.findRequiredViewAsType(source, R.id.screening_selected_item, "field 'screeningSelectedItem'", LinearLayout.class);
        target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
        target.screeningSelectedHead = Utils.findRequiredViewAsType(source, R.id.screening_selected_head, "field 'screeningSelectedHead'", RelativeLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScreeningFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind reaches the
        // check above and throws instead of clearing twice.
        this.target = null;

        target.recyclerView = null;
        target.ivRefresh = null;
        target.screeningSelectedItem = null;
        target.tvSelected = null;
        target.screeningSelectedHead = null;
        target.progress = null;
    }
}
