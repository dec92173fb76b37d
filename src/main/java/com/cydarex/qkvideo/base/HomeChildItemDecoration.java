package com.cydarex.qkvideo.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of the home channel list (a grid whose full-width rows are modules and whose narrower
 * items sit two or three to a row): items narrower than the row get {@link #EDGE_DP} on the
 * outer edges of the row, {@link #GAP_DP} between neighbours and {@link #GAP_DP} below; full
 * rows are left as their layouts draw them.
 */
public class HomeChildItemDecoration extends RecyclerView.ItemDecoration {

    public static final int EDGE_DP = 12;
    public static final int GAP_DP = 6;

    public HomeChildItemDecoration() {
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanSize = params.getSpanSize();
        int spanIndex = params.getSpanIndex();
        if (spanSize <= 0 || spanSize >= spanCount || spanIndex < 0) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int edge = (int) (EDGE_DP * density + 0.5F);
        int gap = (int) (GAP_DP * density + 0.5F);
        int columns = spanCount / spanSize;
        int column = spanIndex / spanSize;
        // The row's total inset (two edges and the gaps between) is shared equally by its items,
        // so all of them stay the same width.
        int total = 2 * edge + (columns - 1) * gap;
        int share = total / columns;
        outRect.left = edge - column * (share - gap);
        outRect.right = share - outRect.left;
        outRect.bottom = gap;
    }
}
