/*
 * Binds the seven view fields of UserFavoriteActivity by id and later clears them. The
 * one-argument constructor searches from the activity window's decor view. Each lookup fails with
 * an error naming the field if the id is missing or the view has another type. unbind may be
 * called once: it drops the activity reference first, so a second call throws
 * IllegalStateException.
 */
package com.cydarex.qkvideo.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseRecyclerView;

import butterknife.internal.Utils;

public class UserFavoriteActivity_ViewBinding implements Unbinder {
  private UserFavoriteActivity target;

  @UiThread
  public UserFavoriteActivity_ViewBinding(UserFavoriteActivity target) {
    // The decor view is the window's root, so every view in the activity's content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFavoriteActivity_ViewBinding(UserFavoriteActivity target, View source) {
    this.target = target;

    target.userFavoriteRecycler = Utils.findRequiredViewAsType(source, R.id.user_favorite_recycler_view, "field 'userFavoriteRecycler'", BaseRecyclerView.class);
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
    UserFavoriteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind hits the null check above.
    this.target = null;

    target.userFavoriteRecycler = null;
    target.userBtnBack = null;
    target.userBtnEdit = null;
    target.userTitleView = null;
    target.bottomEditView = null;
    target.bottomBtnSelectAll = null;
    target.bottomBtnDelete = null;
  }
}
