package app.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * The app's loading spinner: an arc that turns and grows/shrinks, in one colour. Used as a
 * ProgressBar's indeterminate drawable (the bar starts and stops it), sized by setBounds.
 */
public class LoadingDrawable2 extends Drawable implements Animatable {

    private static final long DURATION = 1333L;
    private static final float MIN_SWEEP = 20F;
    private static final float MAX_SWEEP = 270F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator;
    private float progress;
    private int alpha = 255;
    private int color = 0xFFFFFFFF;

    public LoadingDrawable2() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    /**
     * Colour of the arc (its alpha is combined with the drawable's alpha).
     */
    public void setColor(int color) {
        this.color = color;
        applyAlpha();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float size = Math.min(bounds.width(), bounds.height());
        float stroke = Math.max(1F, size / 10F);
        paint.setStrokeWidth(stroke);
        float half = size / 2F - stroke;
        arcBounds.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
    }

    @Override
    public void draw(Canvas canvas) {
        if (arcBounds.isEmpty()) {
            return;
        }
        // The sweep grows over the first half of a turn and shrinks over the second.
        float phase = progress < 0.5F ? progress * 2F : (1F - progress) * 2F;
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase;
        float start = progress * 720F;
        canvas.drawArc(arcBounds, start, sweep, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        applyAlpha();
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    private void applyAlpha() {
        paint.setColor(color);
        paint.setAlpha((color >>> 24) * alpha / 255);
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

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width() > 0 ? getBounds().width() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height() > 0 ? getBounds().height() : -1;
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
        progress = 0F;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
