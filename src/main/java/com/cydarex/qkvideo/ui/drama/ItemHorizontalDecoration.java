/*
 * Shares spacing between grid columns so the outer edges of the first and last column get no gap
 * and each inner edge gets half the spacing.
 */
package com.cydarex.qkvideo.ui.drama;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemHorizontalDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int spanCount = 0;

    public ItemHorizontalDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int i = parent.getChildAdapterPosition(view);
        // With spacing 20 and spanCount 3, position 3 gets left 0 and right 10, position 4 gets 10
        // and 10, and position 5 gets 10 and 0. An odd spacing such as 15 gives 7 per half.
        // spanCount must be non-zero, or the modulo throws.
        if (i % spanCount == 0) {
            // 第一列
            outRect.left = 0;
            outRect.right = spacing / 2;
        } else if (i % spanCount == spanCount - 1) {
            // 最后一列
            outRect.left = spacing / 2;
            outRect.right = 0;
        } else {
            // 中间列
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
