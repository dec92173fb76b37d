/*
 * Binds the user screen's views into a UserFragment with Butter Knife and releases them again. The
 * constructor looks up each required view under the given root and assigns it to a fragment field.
 * It also wires one click listener, on the feedback row, to the fragment's onBindClick. unbind
 * nulls every assigned field and detaches that listener. The fragment reads these views only
 * through its fields, so the constructor must run before they are used, and unbind may run only
 * once.
 */
package com.cydarex.qkvideo.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class UserFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private UserFragment target;
    /**
     * Kept only so unbind can remove the click listener from the feedback row; no other bound view
     * gets a listener, so no other view needs a reference here.
     */
    private View feedbackView;

    @UiThread
    public UserFragment_ViewBinding(final UserFragment target, View source) {
        this.target = target;
        // Each findRequiredViewAsType call throws if the id is absent under source or the view is
        // not of the given class, and the error names the field from the description string. A
        // layout edit that drops or retypes one of these views therefore fails at bind time rather
        // than later.
        target.userFavoriteRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_favorite_recycler_view, "field 'userFavoriteRecyclerView'", RecyclerView.class);
        target.userHistoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_history_recycler_view, "field 'userHistoryRecyclerView'", RecyclerView.class);
        target.userBtnAbout = Utils.findRequiredViewAsType(source, R.id.user_about, "field 'userBtnAbout'", LinearLayout.class);
        target.userBtnUpdate = Utils.findRequiredViewAsType(source, R.id.user_update, "field 'userBtnUpdate'", LinearLayout.class);
        target.userHistoryBtnMore = Utils.findRequiredViewAsType(source, R.id.user_history_btn_more, "field 'userHistoryBtnMore'", LinearLayout.class);
        target.userFavoriteBtnMore = Utils.findRequiredViewAsType(source, R.id.user_favorite_btn_more, "field 'userFavoriteBtnMore'", LinearLayout.class);
        target.userBtnSettingBottom = Utils.findRequiredViewAsType(source, R.id.user_setting, "field 'userBtnSettingBottom'", ViewGroup.class);
        target.llDownload = Utils.findRequiredViewAsType(source, R.id.llDownload, "field 'llDownload'", LinearLayout.class);
        target.llOrder = Utils.findRequiredViewAsType(source, R.id.ll_order, "field 'llOrder'", LinearLayout.class);
        target.llUserInfo = Utils.findRequiredViewAsType(source, R.id.ll_user_info, "field 'llUserInfo'", LinearLayout.class);
        // The feedback row is looked up and cast in two steps because the same view also gets a
        // listener; the description names both the field and the method, so a lookup failure
        // points at both.
        View view = Utils.findRequiredView(source, R.id.user_problem_feedback, "field 'userProblemFeedback' and method 'onBindClick'");
        target.userProblemFeedback = Utils.castView(view, R.id.user_problem_feedback, "field 'userProblemFeedback'", LinearLayout.class);
        this.feedbackView = view;
        // The debouncing listener drops rapid repeat clicks, so onBindClick fires once per burst;
        // the QAPM enter and exit calls bracket it for click tracing.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                QAPMActionInstrumentation.onClickEventEnter(p0, this);
                target.onBindClick(p0);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        target.shareApp = Utils.findRequiredViewAsType(source, R.id.share_app, "field 'shareApp'", LinearLayout.class);
        target.ivUserPlc = Utils.findRequiredViewAsType(source, R.id.iv_user_plc, "field 'ivUserPlc'", ImageView.class);
        target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'tvUserPhone'", TextView.class);
        target.normalSettings = Utils.findRequiredViewAsType(source, R.id.normal_settings, "field 'normalSettings'", ViewGroup.class);
        target.teenModeSettings = Utils.findRequiredViewAsType(source, R.id.teenmode_user_setting, "field 'teenModeSettings'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        if (target == null) {
            // A second unbind reaches this because the first call already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.userFavoriteRecyclerView = null;
        target.userHistoryRecyclerView = null;
        target.userBtnAbout = null;
        target.userBtnUpdate = null;
        target.userHistoryBtnMore = null;
        target.userFavoriteBtnMore = null;
        target.userBtnSettingBottom = null;
        target.llDownload = null;
        target.llOrder = null;
        target.llUserInfo = null;
        target.userProblemFeedback = null;
        target.shareApp = null;
        target.ivUserPlc = null;
        target.tvUserPhone = null;
        target.normalSettings = null;
        target.teenModeSettings = null;
        // The anonymous listener captures the fragment, so removing it stops the view from keeping
        // the fragment reachable after unbind.
        this.feedbackView.setOnClickListener(null);
        this.feedbackView = null;
    }
}
