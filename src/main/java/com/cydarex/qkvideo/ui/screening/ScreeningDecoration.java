/*
 * Sets spacing for the screening list. Positions 0–3 get no side offsets, and position 3 gets a 16
 * dp bottom gap. From position 4 on, items are spaced as a three-column grid with 16 dp outer
 * edges, 8 dp on each side of the middle column and 16 dp below every item.
 */
package com.cydarex.qkvideo.ui.screening;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class ScreeningDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int dp16 = DensityUtils.dp2px(view.getContext(), 16);
        int dp8 = DensityUtils.dp2px(view.getContext(), 8);
        if (childAdapterPosition == 3) {
            outRect.bottom = dp16;
        }
        if(childAdapterPosition > 3){
            outRect.bottom = dp16;
            // Column index counted from position 4. For example, position 10 gives (10-4)%3 = 0
            // and lands in the left column, while position 8 gives 1 and lands in the middle.
            int mod = (childAdapterPosition-4) % 3;
            if(mod == 0){
                //最左边
                outRect.left = dp16;

            }else if(mod == 1){
                //最中间
                outRect.left = dp8;
                outRect.right = dp8;

            }else if(mod == 2){
                //最右边
                outRect.right = dp16;
            }
        }else {
            // Positions up to 3, and also -1 for a view with no adapter position, get zero side
            // offsets.
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
