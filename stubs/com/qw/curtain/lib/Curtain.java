// Stand-in for Curtain (com.qw.curtain.lib.Curtain): a guide overlay laid over the activity's
// window. It dims the screen, cuts the given hollows around target views, shows a top view from
// a layout, routes clicks on that layout's views to their listeners, and goes away on dismissGuide.
package com.qw.curtain.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qw.curtain.lib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class Curtain {

    private final Activity activity;
    private final List<HollowInfo> hollows = new ArrayList<>();
    private final SparseArray<OnViewInTopClickListener<IGuide>> topViewListeners = new SparseArray<>();
    private int topViewId;

    public Curtain(Activity activity) {
        this.activity = activity;
    }

    /** Cuts a hollow around the given view, drawn by the given shape. */
    public Curtain withShape(View which, Shape shape) {
        hollows.add(new HollowInfo(which, shape));
        return this;
    }

    /** The layout shown above the dimmed layer. */
    public Curtain setTopView(int layoutId) {
        this.topViewId = layoutId;
        return this;
    }

    public Curtain addOnTopViewClickListener(int viewId, OnViewInTopClickListener<IGuide> listener) {
        topViewListeners.put(viewId, listener);
        return this;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GuideView guideView = new GuideView(activity, hollows);
        if (topViewId != 0) {
            LayoutInflater.from(activity).inflate(topViewId, guideView, true);
        }
        for (int i = 0; i < topViewListeners.size(); i++) {
            final OnViewInTopClickListener<IGuide> listener = topViewListeners.valueAt(i);
            View view = guideView.findViewById(topViewListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(v -> listener.onClick(v, guideView));
            }
        }
        // This stub adds the overlay straight to the activity's decor view, while the Curtain
        // library shows its guide in a DialogFragment.
        decor.addView(guideView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class GuideView extends FrameLayout implements IGuide {

        private static final int DIM_COLOR = Color.argb(0xAA, 0, 0, 0);

        private final List<HollowInfo> hollows;
        private final Paint hollowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] ownLocation = new int[2];
        private final int[] targetLocation = new int[2];

        GuideView(Context context, List<HollowInfo> hollows) {
            super(context);
            this.hollows = new ArrayList<>(hollows);
            hollowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The overlay takes every touch, so the screen below waits until the guide closes.
            setClickable(true);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(DIM_COLOR);
            getLocationInWindow(ownLocation);
            for (HollowInfo info : hollows) {
                info.targetView.getLocationInWindow(targetLocation);
                int left = targetLocation[0] - ownLocation[0];
                int top = targetLocation[1] - ownLocation[1];
                info.targetBound.set(left, top,
                        left + info.targetView.getWidth(), top + info.targetView.getHeight());
                if (info.shape != null) {
                    info.shape.drawShape(canvas, hollowPaint, info);
                } else {
                    canvas.drawRect(info.targetBound, hollowPaint);
                }
            }
            canvas.restoreToCount(layer);
            super.dispatchDraw(canvas);
        }

        @Override
        public void dismissGuide() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }
}
