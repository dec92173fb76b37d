/*
 * A horizontal scroll view that copies each touch to a parent view before scrolling itself, so the
 * view around a scrolling strip still sees presses and releases. The parent comes from
 * setParentView or, if none was set, is taken from the direct parent on the first touch.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ParentClickHorizontalScrollView extends HorizontalScrollView {

    private View parentView;

    public ParentClickHorizontalScrollView(Context context) {
        super(context);
    }

    public ParentClickHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentClickHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lazy fallback used only when no parent was set; a value from setParentView is never
        // replaced.
        if (parentView == null) {
            if (getParent() != null && getParent() instanceof View) {
                parentView = (View) getParent();
            }
        }

        if (parentView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parentView.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The parent sees a move as a cancel, which ends any pending press there; the
                    // action is then restored so the scroll view's own handling still gets a move
                    // and scrolls.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    parentView.onTouchEvent(event);
                    event.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    parentView.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    parentView.onTouchEvent(event);
                    break;
            }
        }


        return super.onTouchEvent(event);
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }
}
