/*
 * Declares a ViewGroup whose three constructors pass straight to the superclass and whose onLayout
 * does nothing, so this class itself places no child views; both debug flags are fixed to false.
 */
package com.cydarex.mediaplayer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class VerticalViewPager extends ViewGroup {
    private static final String TAG = "VerticalViewPager";
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_SCROLL = false;

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
