/*
 * Binds the seven history screen views into a UserHistoryActivity with Butter Knife and clears
 * them on unbind. It wires no listeners, because the activity attaches its own in initData, so
 * unbind only nulls the fields.
 */
package com.cydarex.qkvideo.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseRecyclerView;

public class UserHistoryActivity_ViewBinding implements Unbinder {
    private UserHistoryActivity target;

    @UiThread
    public UserHistoryActivity_ViewBinding(UserHistoryActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when this runs; otherwise the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserHistoryActivity_ViewBinding(UserHistoryActivity target, View source) {
        this.target = target;
        // Each lookup throws and names the field if the id is missing or the view has another
        // type, so layout mismatches fail here.
        target.userHistoryRecycler = Utils.findRequiredViewAsType(source, R.id.user_history_recycler_view, "field 'userHistoryRecycler'", BaseRecyclerView.class);
        target.userBtnBack = Utils.findRequiredViewAsType(source, R.id.top_btn_back, "field 'userBtnBack'", ImageView.class);
        target.userBtnEdit = Utils.findRequiredViewAsType(source, R.id.top_btn_edit, "field 'userBtnEdit'", TextView.class);
        target.userTitleView = Utils.findRequiredViewAsType(source, R.id.top_title_view, "field 'userTitleView'", TextView.class);
        target.bottomEditView = Utils.findRequiredViewAsType(source, R.id.bottom_edit_view, "field 'bottomEditView'", LinearLayout.class);
        target.bottomBtnSelectAll = Utils.findRequiredViewAsType(source, R.id.bottom_btn_select_all, "field 'bottomBtnSelectAll'", TextView.class);
        target.bottomBtnDelete = Utils.findRequiredViewAsType(source, R.id.bottom_btn_delete, "field 'bottomBtnDelete'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserHistoryActivity target = this.target;
        // A second unbind reaches this, since the first sets target to null before clearing the
        // fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.userHistoryRecycler = null;
        target.userBtnBack = null;
        target.userBtnEdit = null;
        target.userTitleView = null;
        target.bottomEditView = null;
        target.bottomBtnSelectAll = null;
        target.bottomBtnDelete = null;
    }
}
