// Stand-in for Curtain (com.qw.curtain.lib.HollowInfo): one hollow cut in the guide overlay, the
// view it surrounds and that view's bounds in overlay coordinates.
package com.qw.curtain.lib;

import android.graphics.Rect;
import android.view.View;

import com.qw.curtain.lib.shape.Shape;

public class HollowInfo {

    /** Bounds of the target view, relative to the overlay; refreshed before each draw. */
    public Rect targetBound = new Rect();

    final View targetView;

    final Shape shape;

    HollowInfo(View targetView, Shape shape) {
        this.targetView = targetView;
        this.shape = shape;
    }
}
