/*
 * Adds horizontal gaps between grid columns, but only for items whose view type is 8; for any
 * other type the offsets passed in are left unchanged.
 */
package com.cydarex.qkvideo.ui.drama;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

public class HomeItemHorizontalDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int spanCount = 0;

    public HomeItemHorizontalDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The column comes from the adapter position counted over all items, so spanCount must be
        // non-zero or the modulo throws ArithmeticException.
        int i = parent.getChildAdapterPosition(view);
        int size = parent.getLayoutManager().getItemViewType(view);
        int right = ConvertUtils.dp2px(16);
        int left = ConvertUtils.dp2px(5);
        switch (size) {
            case 8:
                // With spanCount 3, position 0 gets 5dp left and 16dp right, and position 2 gets
                // the mirror, 16dp left and 5dp right. Position 1 gets spacing / 2 on each side,
                // e.g. 6px each for spacing 12. With spanCount 1 every item takes the first
                // branch.
                if (i % spanCount == 0) {
                    // 第一列
                    outRect.left = left;
                    outRect.right = right;
                } else if (i % spanCount == spanCount - 1) {
                    // 最后一列
                    outRect.left = right;
                    outRect.right = left;
                } else {
                    // 中间列
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
                break;
        }


    }
}
