/*
 * Gives the adapter's first item a 16dp left inset in a RecyclerView and leaves every other offset
 * at zero.
 */
package com.cydarex.qkvideo.ui.screening;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class ScreeningItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Returns NO_POSITION (-1) for a view whose adapter position is unknown, such as one being
        // removed, so that view gets no inset.
        int position = parent.getChildAdapterPosition(view);

        int left = DensityUtils.dp2px(view.getContext(), 16.0F);
        DensityUtils.dp2px(view.getContext(), 4.0F);

        // only the first item gets a left inset
        if (position == 0) {
            outRect.left = left;
        }

    }
}
