/*
 * Connects DownloadDoneFragment's five view fields to the views with matching ids in an inflated
 * layout, and clears them again on unbind.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class DownloadDoneFragment_ViewBinding implements Unbinder {
    private DownloadDoneFragment target;

    @UiThread
    public DownloadDoneFragment_ViewBinding(DownloadDoneFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.tvRemainingMemory = Utils.findRequiredViewAsType(source, R.id.tv_remaining_memory, "field 'tvRemainingMemory'", TextView.class);
        target.btnAction = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'btnAction'", TextView.class);
        target.llAction = Utils.findRequiredViewAsType(source, R.id.ll_action, "field 'llAction'", LinearLayout.class);
        target.llSearchNoData = Utils.findRequiredViewAsType(source, R.id.ll_search_no_data, "field 'llSearchNoData'",
                LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DownloadDoneFragment target = this.target;
        // unbind may run only once per binding, and a second call throws. Nulling the fields lets
        // the fragment drop its view references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvRemainingMemory = null;
        target.btnAction = null;
        target.llAction = null;
        target.llSearchNoData = null;
    }
}
