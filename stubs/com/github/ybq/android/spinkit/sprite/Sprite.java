// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit.sprite.Sprite): an animated
// loading drawable. It runs a looping 0..1 animation and lets the style draw its dots for the
// current point of the cycle; ProgressBar starts and stops it as an Animatable.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Sprite extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private int alpha = 255;
    private float fraction;

    protected Sprite(long cycleMillis) {
        paint.setColor(Color.WHITE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(cycleMillis);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Draws the dots for the given point of the cycle (0..1) inside bounds. */
    protected abstract void drawFrame(Canvas canvas, Rect bounds, float fraction);

    /** Draws one dot; scale (0..1) sizes it and fades it. */
    protected void drawDot(Canvas canvas, float cx, float cy, float radius, float scale) {
        int baseAlpha = Color.alpha(paint.getColor());
        paint.setAlpha((int) (baseAlpha * alpha / 255f * (0.3f + 0.7f * scale)));
        canvas.drawCircle(cx, cy, radius * scale, paint);
        paint.setAlpha(baseAlpha);
    }

    /** A 0..1..0 pulse over one cycle, delayed by the given part of the cycle. */
    protected static float pulse(float fraction, float delay) {
        float t = fraction - delay;
        t -= (float) Math.floor(t);
        return t < 0.5f ? t * 2f : (1f - t) * 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!bounds.isEmpty()) {
            drawFrame(canvas, bounds, fraction);
        }
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
