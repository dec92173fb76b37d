/*
 * Binds the fragment's refresh layout and detail RecyclerView from the inflated view in the
 * constructor, and clears both in unbind. The constructor needs a view that contains both ids, and
 * unbind can succeed only once.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class VideoInfoFragment_ViewBinding implements Unbinder {

    private VideoInfoFragment target;

    @UiThread
    public VideoInfoFragment_ViewBinding(VideoInfoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // names the field in the message.
        target.refreshDetailLayout = Utils.findRequiredViewAsType(source, R.id.play_detail_refreshLayout,
                "field 'refreshDetailLayout'", RefreshLayout.class);
        target.recyclerDetailView = Utils.findRequiredViewAsType(source, R.id.play_detail_content,
                "field 'recyclerDetailView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields so that a second unbind call throws instead of
        // clearing them again.
        this.target = null;

        target.refreshDetailLayout = null;
        target.recyclerDetailView = null;
    }
}
