// Stand-in for StateView (com.github.nukc.stateview.StateView): a view laid over content (added to
// an activity's content frame or to a given container, or placed in a layout) that shows a loading,
// empty or retry view, or gets out of the way to show the content. The state views are the app's
// layouts named base_loading, base_empty and base_retry when it has them, otherwise simple views
// built in code; the OnInflateListener hears about each state view once, when it is made, and a
// click on the retry view goes to the OnRetryClickListener.
package com.github.nukc.stateview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StateView extends FrameLayout {

    private static final int LOADING = 0;
    private static final int EMPTY = 1;
    private static final int RETRY = 2;
    private static final String[] LAYOUT_NAMES = {"base_loading", "base_empty", "base_retry"};

    private final View[] stateViews = new View[3];
    private OnRetryClickListener onRetryClickListener;
    private OnInflateListener onInflateListener;

    public StateView(@NonNull Context context) {
        this(context, null);
    }

    public StateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * Lays a StateView over the activity's content view.
     */
    public static StateView inject(@NonNull Activity activity) {
        return inject((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Adds a StateView to the container, filling it and drawn above its other children.
     */
    public static StateView inject(@NonNull ViewGroup parent) {
        StateView stateView = new StateView(parent.getContext());
        parent.addView(stateView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showLoading() {
        showState(LOADING);
    }

    public void showEmpty() {
        showState(EMPTY);
    }

    public void showRetry() {
        showState(RETRY);
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.onRetryClickListener = listener;
    }

    public void setOnInflateListener(OnInflateListener listener) {
        this.onInflateListener = listener;
    }

    private void showState(int state) {
        View view = stateViews[state];
        if (view == null) {
            view = createStateView(state);
            stateViews[state] = view;
        }
        for (View stateView : stateViews) {
            if (stateView != null) {
                stateView.setVisibility(stateView == view ? VISIBLE : GONE);
            }
        }
        setVisibility(VISIBLE);
    }

    private View createStateView(int state) {
        Context context = getContext();
        int layoutId = context.getResources().getIdentifier(LAYOUT_NAMES[state], "layout", context.getPackageName());
        View view;
        if (layoutId != 0) {
            view = LayoutInflater.from(context).inflate(layoutId, this, false);
        } else {
            view = buildDefaultView(state);
        }
        if (state == RETRY) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryClickListener != null) {
                        onRetryClickListener.onRetryClick();
                    }
                }
            });
        } else {
            // A state view covers the content, so it keeps touches from reaching it.
            view.setClickable(true);
        }
        addView(view);
        if (onInflateListener != null) {
            onInflateListener.onInflate(layoutId, view);
        }
        return view;
    }

    private View buildDefaultView(int state) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (state == LOADING) {
            frame.addView(new ProgressBar(getContext()), center);
        } else {
            TextView text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setText(state == EMPTY ? "暂无数据" : "加载失败，点击重试");
            frame.addView(text, center);
        }
        return frame;
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public interface OnInflateListener {
        void onInflate(int viewType, @NonNull View view);
    }
}
