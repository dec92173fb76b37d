/*
 * Lays out pages of a ViewPager2 banner as a stack. Each call to transformPage pads the pager's
 * inner RecyclerView and turns off padding clipping so neighbouring pages can show. Pages to the
 * right of the current one are slid left on top of it, leaving a 20px edge, and their elevation
 * drops with distance.
 */
package com.cydarex.qkvideo.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cydarex.qkvideo.ui.banner.ImageAdapter;
import com.youth.banner.transformer.BasePageTransformer;

public class CustomTransformer extends BasePageTransformer {

    private static final float SCALE_FACTOR = 0.98f;

    private int itemWidth = 120;
    private int itemHeight = 100;
    private int offscreenPageLimit;
    private ViewPager2 viewPager;
    private ImageAdapter adapter;

    public CustomTransformer(ImageAdapter adapter,
                             @NonNull ViewPager2 viewPager,
                             int itemWidth, int itemHeight) {
        this.viewPager = viewPager;
        this.offscreenPageLimit = viewPager.getOffscreenPageLimit();
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.adapter = adapter;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = viewPager.getWidth();
        float space = 0;
        // A ViewPager2's first child is its internal RecyclerView. Its padding is set again on
        // every page transform.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (viewPager.getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
            space = 10;
            recyclerView.setPadding(viewPager.getPaddingLeft(), (int) space, viewPager.getPaddingRight(), (int) space);
        } else {
            space = 40;
            recyclerView.setPadding(0, viewPager.getPaddingTop(), (int) space, viewPager.getPaddingBottom());
        }
        recyclerView.setClipToPadding(false);

        if (position < 0) {
            // Pages to the left of the current one get their horizontal shift cleared, so they
            // keep their normal position.
            page.setTranslationX(0);
        } else {
            page.setVisibility(View.VISIBLE);
            // At position 0 there is no shift. For example, with a page width of 300 at position
            // 1, the page moves by (20 - 300) * 1 = -280px and gets a Z of 4, so the current page
            // at Z 5 stays on top.
            page.setTranslationX((20 - page.getWidth()) * position);
            page.setTranslationZ(5 - position);
        }
    }
}
