/*
 * Supplies a load-more footer for the SmartRefreshLayout library. The footer shows a 50dp
 * indeterminate spinner tinted orange. Once it is told there is no more data, it swaps the spinner
 * for a small gray line of text. Most library callbacks are left empty, and the only state is the
 * single child view, which setNoMoreData replaces on every call.
 */
package com.cydarex.qkvideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.DensityUtils;
import app.drawable.LoadingDrawable2;

import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CustomFooter extends FrameLayout implements RefreshFooter {

    /**
     * Builds the same spinner that setNoMoreData(false) builds, so a new footer starts in the
     * loading look.
     */
    public CustomFooter(@NonNull Context context) {
        super(context);
        removeAllViews();
        ProgressBar progressBar = new ProgressBar(context);
        LoadingDrawable2 drawable = new LoadingDrawable2();
        // One 50dp value, converted to pixels, sets both the drawable bounds and the spinner
        // height, so the drawable fills the bar exactly.
        int toPixelInt = DensityUtils.dp2px(50f);
        drawable.setBounds(0, 0, toPixelInt, toPixelInt);
        drawable.setColor(getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(drawable);
        // The spinner spans the footer's full width and is one 50dp unit tall, so the footer's
        // height is set by this child.
        LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixelInt);
        progressBar.setLayoutParams(pLayoutParams);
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
        // Translate lets the refresh library move the footer along with the content instead of
        // scaling or fixing it in place.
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
    }

    @SuppressLint("RestrictedApi")
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returning 0 means the layout waits no extra milliseconds before it closes the footer
        // after loading finishes.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Because this is false, the layout does not forward horizontal drags here, so
        // onHorizontalDrag is never reached.
        return false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    /**
     * 设置为没有更多数据
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Each call first clears every child and then builds a new one, so the footer always holds
        // exactly one view, even when the same flag is passed twice in a row.
        if (noMoreData) {
            removeAllViews();
            TextView noMoreDataTv = new TextView(getContext());
            noMoreDataTv.setText("人家是有底线的");
            noMoreDataTv.setTextColor(DensityUtils.getColor(R.color.default_font_gray_small));
            noMoreDataTv.setTextSize(12);
            noMoreDataTv.setGravity(Gravity.CENTER);
            int toPixelInt = DensityUtils.dp2px(50f);
            LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixelInt);
            noMoreDataTv.setLayoutParams(pLayoutParams);
            addView(noMoreDataTv);
        } else {
            // This rebuilds the spinner from scratch instead of reusing the one from the
            // constructor, which was dropped by an earlier removeAllViews.
            removeAllViews();
            ProgressBar progressBar = new ProgressBar(getContext());
            LoadingDrawable2 drawable = new LoadingDrawable2();
            int toPixelInt = DensityUtils.dp2px(50f);
            drawable.setBounds(0, 0, toPixelInt, toPixelInt);
            drawable.setColor(getResources().getColor(R.color.default_font_orange));
            progressBar.setIndeterminateDrawable(drawable);
            LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixelInt);
            progressBar.setLayoutParams(pLayoutParams);
            addView(progressBar);
        }
        // Returning true tells the refresh layout that this footer took care of showing the
        // no-more-data state itself.
        return true;
    }
}
