/*
 * Keeps two values: `checked`, the logical state, and `fraction`, how checked it is drawn.
 * `setChecked` cancels any running animation and stores the new state at once. It then either
 * animates `fraction` toward 0 or 1 or sets it there directly, and finally tells the listener.
 * `onDraw` reads only `fraction`: the grey ring is always drawn, and both the orange disc's radius
 * and the tick's opacity scale with it. Detaching from the window settles an unfinished animation
 * on its end value.
 */
package com.cydarex.qkvideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cydarex.qkvideo.R;

/**
 * A round check box: a grey ring when unchecked, a filled orange disc with a white tick when
 * checked. A tap toggles it; {@link #setChecked(boolean, boolean)} can animate the change. The
 * listener hears every change, from a tap or from setChecked.
 */
public class RoundCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RoundCheckBox checkBox, boolean isChecked);
    }

    private static final long ANIMATION_MS = 200L;
    private static final int DEFAULT_SIZE_DP = 16;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    /**
     * Flips as soon as `setChecked` runs, so `isChecked` reports the new state even while the disc
     * is still animating.
     */
    private boolean checked;
    /**
     * 0 = drawn unchecked, 1 = drawn checked; in between while animating.
     */
    private float fraction;
    /**
     * Non-null only from an animated change until the next `setChecked` call or detach; the
     * reference stays set after the animation ends on its own.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public RoundCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public RoundCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5F * density);
        ringPaint.setColor(0xFFBBBBBB);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.default_font_orange));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(0xFFFFFFFF);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always animates, unlike `toggle` and the one-argument `setChecked`, which
                // snap.
                setChecked(!checked, true);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * @param animate whether the disc grows / shrinks into the new state
     */
    public void setChecked(boolean checked, boolean animate) {
        // Cancelled first so the old animator's updates cannot overwrite `fraction` afterwards.
        // The new animator starts from the current `fraction`, so a reversal at 0.6 runs 0.6 → 0
        // rather than jumping to 1 first.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1F : 0F;
        // Animates only a real change on an attached view; anything else, including setting the
        // same value again, just snaps `fraction` to its target.
        if (animate && changed && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(ANIMATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
        // Fires once per real change, before any animation finishes; setting the state it already
        // has calls nothing.
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16 dp rounded to the nearest pixel, e.g. density 2.75 gives 44.5 → 44 px; `resolveSize`
        // still obeys an exact or at-most size from the parent.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5F);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Inset by half the stroke so the ring's outer edge stays inside the content box: 44 px
        // with a 4.125 px stroke gives radius 22 − 2.0625 = 19.9375. Padding that leaves no room
        // skips drawing.
        float radius = Math.min(width, height) / 2F - ringPaint.getStrokeWidth() / 2F;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2F;
        float cy = getPaddingTop() + height / 2F;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (fraction <= 0F) {
            return;
        }
        // At `fraction` 1 the disc reaches the ring's outer edge (radius plus half the stroke) and
        // so covers the grey ring completely.
        canvas.drawCircle(cx, cy, (radius + ringPaint.getStrokeWidth() / 2F) * fraction, fillPaint);
        // Stroke width and tick points are fractions of the radius, so the tick scales with the
        // view; alpha 255 × `fraction` fades it in with the disc.
        tickPaint.setStrokeWidth(radius / 5F);
        tickPaint.setAlpha((int) (255 * fraction));
        tickPath.reset();
        tickPath.moveTo(cx - radius * 0.45F, cy);
        tickPath.lineTo(cx - radius * 0.1F, cy + radius * 0.35F);
        tickPath.lineTo(cx + radius * 0.5F, cy - radius * 0.3F);
        canvas.drawPath(tickPath, tickPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // The cancelled animation never reaches its end, so `fraction` is settled here and a
            // reattached view draws the final state.
            fraction = checked ? 1F : 0F;
        }
        super.onDetachedFromWindow();
    }
}
