package com.cydarex.qkvideo.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for a grid of {@code spanCount} columns: {@code spacingDp} between neighbouring
 * columns and between rows, none on the outer edges, every cell the same width.
 */
public class BoxItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public BoxItemDecoration(int spacingDp, int spanCount, Context context) {
        this.spacing = (int) (0.5F + spacingDp * context.getResources().getDisplayMetrics().density);
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width: column c keeps c/n of a gap on its left and
        // (n-1-c)/n on its right, so the gaps between columns all add up to one spacing.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
