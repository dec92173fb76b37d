/*
 * Spaces items in a horizontal RecyclerView by splitting a dp gap into left and right pixel
 * offsets, with no outer offset before the first item or after the last.
 */
package com.cydarex.qkvideo.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link 横向列表装饰器}
 */
public class BaseItemHorizontalDecoration extends RecyclerView.ItemDecoration
{
    private int spacing = 0;
    private int spanCount = 0;

    public BaseItemHorizontalDecoration(int spacingDp, int spanCount, Context context)
    {
        // Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28 px; adding 0.5 before truncation
        // rounds positive values half up.
        this.spacing = dpToPx(spacingDp, context);
        this.spanCount = spanCount;
    }

    public static int pxToDp(float snpValue, Context context)
    {
        float dp = snpValue / context.getResources().getDisplayMetrics().density;
        int result = (int)(0.5F + dp);
        return result;
    }

    public int dpToPx(float lSpValue, Context context)
    {
        float px = lSpValue * context.getResources().getDisplayMetrics().density;
        int result = (int)(0.5F + px);
        return result;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // Halving uses integer division, so an odd spacing loses a pixel: 27 px gives 13 on each
        // side and a gap of 26 between neighbours. A one-item list takes this first branch, so
        // that item gets a right offset.
        if (position == 0)
        {
            outRect.left = 0;
            outRect.right = (this.spacing / 2);
        }
        else if (1 % this.spanCount + position == 0)
        {
            outRect.left = 0;
            outRect.right = (this.spacing / 2);
        }
        else if (position == itemCount - 1)
        {
            outRect.left = (this.spacing / 2);
            outRect.right = 0;
        }
        else
        {
            int halfSpacing = this.spacing / 2;
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;
        }
    }
}
