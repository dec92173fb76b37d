/*
 * Keeps a row of page-indicator dots in step with a ViewPager. Each page selection gives the
 * selected dot one drawable and every other dot another. Every pager event is then passed on to an
 * optional second listener set through setListener.
 */
package com.teltenix.ViewGroup.convenientbanner.indicator;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.util.ArrayList;

@QAPMInstrumented
public class DotPageListener implements ViewPager.OnPageChangeListener {

    /**
     * One dot per page, indexed by page position; a selected position past the end of this list
     * throws.
     */
    private ArrayList<ImageView> dots;
    private int[] drawables;
    private ViewPager.OnPageChangeListener listener;

    public DotPageListener(ArrayList<ImageView> dots, int[] drawables) {
        this.dots = dots;
        this.drawables = drawables;
    }

    public void setListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (listener != null)
            listener.onPageScrolled(arg0, arg1, arg2);

    }

    @Override
    public void onPageSelected(int pos) {
        QAPMActionInstrumentation.onPageSelectedEnter(pos, this);
        for (int i = 0; i < dots.size(); i++) {
            // Index 1 of drawables is the selected image and index 0 the unselected one. With
            // three dots and pos 1, dot 1 gets drawables[1] while dots 0 and 2 get drawables[0].
            // With no dots the loop does nothing.
            dots.get(pos).setImageResource(drawables[1]);
            if (pos != i)
                dots.get(i).setImageResource(drawables[0]);
        }
        if (listener != null) {
            listener.onPageSelected(pos);
        }
        QAPMActionInstrumentation.onPageSelectedExit();
    }

}
