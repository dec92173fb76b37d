/*
 * Connects a VideoDownloadFragment to the views of its inflated layout and later releases them.
 * The constructor looks up each of eight views by resource ID and stores it in the matching
 * fragment field. Utils.findRequiredViewAsType throws if a view is absent or is of another type,
 * so the layout IDs and the field types must stay in step. unbind sets the same eight fields to
 * null, so the fragment no longer holds the views.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.kyleduo.switchbutton.SwitchButton;
import com.cydarex.qkvideo.R;

import butterknife.internal.Utils;

public class VideoDownloadFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks this binding as cleared.
     */
    private VideoDownloadFragment target;

    @UiThread
    public VideoDownloadFragment_ViewBinding(VideoDownloadFragment target, View source) {
        this.target = target;

        target.listBtnClose = Utils.findRequiredViewAsType(source, R.id.list_album_btn_close, "field 'listBtnClose'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.play_list_select_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.list_album_spinner, "field 'spinner'", Spinner.class);
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'switchButton'", SwitchButton.class);
        target.tvRemainingMemory = Utils.findRequiredViewAsType(source, R.id.tv_remaining_memory, "field 'tvRemainingMemory'", TextView.class);
        target.tvDownloadNum = Utils.findRequiredViewAsType(source, R.id.tv_download_num, "field 'tvDownloadNum'", TextView.class);
        target.llDownloadList = Utils.findRequiredViewAsType(source, R.id.ll_download_list, "field 'llDownloadList'", LinearLayout.class);
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoDownloadFragment target = this.target;
        // A second unbind call fails here rather than clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so afterwards the binding holds no reference to the fragment.
        this.target = null;

        target.listBtnClose = null;
        target.recyclerView = null;
        target.spinner = null;
        target.switchButton = null;
        target.tvRemainingMemory = null;
        target.tvDownloadNum = null;
        target.llDownloadList = null;
        target.flContainer = null;
    }
}
