/*
 * RecyclerView smooth scroller that aligns the target item with the start (top or left) of the
 * list and forwards start and stop events to an optional ScrollListener.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {

    public ScrollListener listener;

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel fall as density rises: at 480 dpi this is 150/480 = 0.3125 ms, so
        // 1000 px takes about 312 ms.
        return 150.0F / displayMetrics.densityDpi;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(listener != null) {
            listener.onStop();
        }
    }

    @Override
    public int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected TopSmoothScroller(Context context) {
        super(context);
    }

    public interface ScrollListener {
        void onStop();
        void onStart();
    }
}
