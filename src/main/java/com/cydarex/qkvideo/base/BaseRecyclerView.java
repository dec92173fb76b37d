/*
 * Swaps the list for a plain, centered gray text view on a network failure, and back again. The
 * text view is created once, on the first showNetworkError; after that only its visibility and the
 * list's change.
 */
package com.cydarex.qkvideo.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that can stand aside for a network-error message: {@link #showNetworkError()}
 * hides the list and shows the message in its place (same parent, same layout params),
 * {@link #showContent()} shows the list again.
 */
public class BaseRecyclerView extends RecyclerView {

    private TextView networkErrorView;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showContent() {
        // Before any error has been shown there is no text view, and only the list is made
        // visible.
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public void showNetworkError() {
        // Without a ViewGroup parent there is nowhere to insert the message, so nothing changes,
        // not even the list's visibility.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        if (networkErrorView == null) {
            ViewGroup parent = (ViewGroup) getParent();
            networkErrorView = new TextView(getContext());
            networkErrorView.setText("网络连接失败，请检查网络设置");
            networkErrorView.setTextColor(Color.GRAY);
            networkErrorView.setGravity(Gravity.CENTER);
            // Inserted right after the list and sharing its LayoutParams object, so it takes the
            // same place within the parent.
            parent.addView(networkErrorView, parent.indexOfChild(this) + 1, getLayoutParams());
        }
        setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }
}
