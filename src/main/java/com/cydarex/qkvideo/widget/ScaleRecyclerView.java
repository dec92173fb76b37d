package com.cydarex.qkvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows one item (the selected adapter position) slightly enlarged; every
 * other item is drawn at its normal size. The scale follows the item as views are recycled.
 */
public class ScaleRecyclerView extends RecyclerView {

    public static final float SELECTED_SCALE = 1.05F;
    private static final long ANIMATION_MS = 150L;

    private int selectedPosition = NO_POSITION;

    public ScaleRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                applyScale(view, false);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setScaleX(1F);
                view.setScaleY(1F);
            }
        });
    }

    /**
     * Enlarges the item at adapter {@code position} (NO_POSITION for none) and returns the one
     * enlarged before to its size.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            applyScale(getChildAt(i), true);
        }
    }

    private void applyScale(View child, boolean animate) {
        int position = getChildAdapterPosition(child);
        float scale = position != NO_POSITION && position == selectedPosition ? SELECTED_SCALE : 1F;
        if (animate) {
            child.animate().scaleX(scale).scaleY(scale).setDuration(ANIMATION_MS).start();
        } else {
            child.animate().cancel();
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
