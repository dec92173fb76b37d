/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout made of one 40dp orange spinner that is
 * hidden at rest. The library drives it only through onStateChanged, which shows the spinner while
 * the user pulls, releases or waits for a refresh. The spinner is hidden again when the state
 * returns to None, and the other callbacks do nothing.
 */
package com.cydarex.qkvideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.util.DensityUtils;
import app.drawable.LoadingDrawable2;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CustomHeader extends FrameLayout implements RefreshHeader {

    /**
     * This is the header's only child, and onStateChanged reads and changes it for the whole life
     * of the header.
     */
    private final ProgressBar progressBar;

    public CustomHeader(@NonNull Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // The 40dp size, in pixels, sets both the drawable bounds and the spinner height, so the
        // drawable fills the bar exactly.
        int toPixelInt = DensityUtils.dp2px(40f);
        LoadingDrawable2 drawable = new LoadingDrawable2();
        drawable.setBounds(0, 0, toPixelInt, toPixelInt);
        drawable.setColor(getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(drawable);
        LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixelInt);
        progressBar.setLayoutParams(pLayoutParams);
        // The spinner starts as GONE, so an idle header takes no space and draws nothing until a
        // pull begins.
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide down with the content as the user pulls, instead of
        // staying behind it.
        return SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public View getView() {
        return this;    //真实的视图就是自己，不能返回null
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only None hides the spinner. The three active pull states show it. Any other state, such
        // as the finishing states, leaves the visibility unchanged, so the spinner stays visible
        // until the layout reports None.
        switch (newState) {
            case None:
                progressBar.setVisibility(View.GONE);
                break;
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:

        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returning 0 lets the layout close the header right after the refresh ends, with no extra
        // delay in milliseconds.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
}
