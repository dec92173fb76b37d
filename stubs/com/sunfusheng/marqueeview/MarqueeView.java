// Stand-in for MarqueeView (com.sunfusheng.marqueeview.MarqueeView): a ViewFlipper that holds one
// single-line TextView per text and flips to the next one every few seconds while it is attached,
// with the given in/out animations. A click on a text reports its position and view. It runs its
// own timer instead of startFlipping, which also waits on the window being visible.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView extends ViewFlipper {

    private static final int FLIP_INTERVAL_MS = 3000;

    private OnItemClickListener onItemClickListener;
    private boolean cycling;

    private final Runnable flipNext = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, FLIP_INTERVAL_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the texts with the given ones and starts cycling them when there is more than one. */
    public void startWithList(List<? extends CharSequence> texts, int inAnimResId, int outAnimResId) {
        cycling = false;
        removeCallbacks(flipNext);
        removeAllViews();
        clearAnimation();
        if (texts == null || texts.isEmpty()) {
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            addView(createTextView(texts.get(i), i), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnimResId));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnimResId));
        if (texts.size() > 1) {
            cycling = true;
            postDelayed(flipNext, FLIP_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            removeCallbacks(flipNext);
            postDelayed(flipNext, FLIP_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipNext);
        super.onDetachedFromWindow();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView createTextView(CharSequence text, int position) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        textView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, textView);
            }
        });
        return textView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
