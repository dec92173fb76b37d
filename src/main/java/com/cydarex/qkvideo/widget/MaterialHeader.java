/*
 * Serves as a pull-to-refresh header for SmartRefreshLayout: a ProgressBar with a three-bounce
 * drawable sits centered just above the header's top edge and is pulled down by translation as the
 * header moves. When the wave is on, a filled curve whose depth grows past the header height is
 * drawn behind the child views. onInitialized() stores the kernel and height, onStateChanged()
 * records the state and resets the spinner on pull-down, onMoving() drives wave and spinner, and
 * onFinish() shrinks the spinner and sets finished. Once finished, the spinner only moves again
 * while the user is dragging.
 */
package com.cydarex.qkvideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import com.cydarex.qkvideo.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.github.ybq.android.spinkit.style.ThreeBounce;

/**
 * MaterialHeader
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    public static final int DEFAULT_PRIMARY_COLOR = 0xfffafafa;
    public static final float DEFAULT_ANIMATION_FRACTION = 0.8f;

    // The only two values setSizeType() accepts.
    public static final int SIZE_DEFAULT = 0;
    public static final int SIZE_SMALL = 1;
    // Dp sizes multiplied by screen density; at density 3 the default gives 168px and the small
    // one 120px.
    @VisibleForTesting
    public static final int DEFAULT_SIZE_DEFAULT_DP = 56;
    @VisibleForTesting
    public static final int DEFAULT_SIZE_SMALL_DP = 40;
    // The only child; onLayout() returns early when there are no children.
    private ProgressBar progressBar;

    public Path wavePath;
    public Paint wavePaint;
    // Set by onFinish() and cleared only on PullDownToRefresh; while set and not dragging,
    // onMoving() leaves the spinner where it is.
    public boolean finished;
    public int headerHeight;
    public RefreshState refreshState;
    public boolean scaleEnabled = true;
    public boolean waveEnabled = false;
    // Written by onMoving(), or set to half the height in edit mode, and read by dispatchDraw() to
    // shape the wave; offset also places the spinner in edit mode.
    public int waveHeight;
    public int offset;
    public RefreshKernel refreshKernel;

    // Pixel side of the square the spinner is measured to; it starts at the small size and also
    // scales the translation and fade in onMoving().
    public int progressSize;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // MatchLayout makes the header follow the layout's own movement instead of being
        // translated by it.
        mSpinnerStyle = SpinnerStyle.MatchLayout;
        setMinimumHeight(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(100.0F));
        progressBar = new ProgressBar(context);
        ThreeBounce circularProgressDrawable = new ThreeBounce();
        // This local 40dp value shadows the field of the same name: it sizes the drawable and the
        // layout params, while the field set further down drives measuring.
        int progressSize = DensityUtils.dp2px(40);
        circularProgressDrawable.setBounds(0, 0, progressSize, progressSize);
        circularProgressDrawable.setColor(getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(circularProgressDrawable);
        // The spinner starts scaled to zero; the PullDownToRefresh state sets it back to full
        // scale.
        progressBar.animate().scaleX(0.0f).scaleY(0.0f);
        // -1 is MATCH_PARENT, so the width param spans the header, though onMeasure() measures the
        // spinner as a progressSize square.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(-1, progressSize));
        addView(progressBar);
        this.progressSize = (int) (getResources().getDisplayMetrics().density * DEFAULT_SIZE_SMALL_DP);

        wavePath = new Path();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        @SuppressLint("Recycle") TypedArray ta = context.obtainStyledAttributes(attrs,
                com.scwang.smart.refresh.header.material.R.styleable.MaterialHeader);
        // Attributes are read by raw index. Each boolean read uses the current value as its
        // default, so the later reads at 4 and 1 override these when present.
        waveEnabled = ta.getBoolean(9, waveEnabled);
        scaleEnabled = ta.getBoolean(6, scaleEnabled);

        // This sets the wave colour even when the attribute is absent (using the default), and a
        // present index 0 below replaces it.
        wavePaint.setColor(ta.getColor(5, 0xff11bbff));
        if (ta.hasValue(8)) {
            int defaultShadowColor = 0xff000000;
            int shadowRadius = ta.getDimensionPixelOffset(8, 0);
            int shadowColor = ta.getColor(2, defaultShadowColor);
            wavePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            // A software layer is used so the paint's shadow layer is drawn.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        waveEnabled = ta.getBoolean(4, waveEnabled);
        scaleEnabled = ta.getBoolean(1, scaleEnabled);
        if (ta.hasValue(0)) {
            wavePaint.setColor(ta.getColor(0, 0xff11bbff));
        }
        if (ta.hasValue(3)) {
            int defaultShadowColor = 0xff000000;
            int shadowRadius = ta.getDimensionPixelOffset(3, 0);
            int shadowColor = ta.getColor(2, defaultShadowColor);
            wavePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Recycling returns the TypedArray to the pool; it must not be read after this point.
        ta.recycle();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Records the state that onMoving() checks. Only PullDownToRefresh resets the spinner (visible,
        // no translation, full scale) and clears finished. Other states change nothing here.
        final View progressBar = this.progressBar;
        this.refreshState = newState;
        switch (newState) {
            case PullDownToRefresh:
                finished = false;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setTranslationY(0);
                progressBar.setScaleX(1);
                progressBar.setScaleY(1);
                break;
            case ReleaseToRefresh:
                break;
            case Refreshing:
                break;
            case RefreshFinish:
                break;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The path runs from the top-left corner down to offset, curves to the right edge with its
        // control point at the centre, offset + 1.9 × waveHeight deep, then returns to the top.
        // For example, offset 200 and waveHeight 50 put the control point at y 295. Drawing it
        // before super keeps the spinner on top.
        if (waveEnabled) {
            wavePath.reset();
            wavePath.lineTo(0, offset);
            wavePath.quadTo(getMeasuredWidth() / 2f, offset + waveHeight * 1.9f, getMeasuredWidth(), offset);
            wavePath.lineTo(getMeasuredWidth(), 0);
            canvas.drawPath(wavePath, wavePaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The spinner shrinks away; finished then freezes it once dragging stops.
        progressBar.animate().scaleX(0).scaleY(0);
        finished = true;
        return 0;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // Without the wave, this asks the kernel not to translate the content for this header.
        if (!waveEnabled) {
            kernel.requestDefaultTranslationContentFor(this, false);
        }
        if (isInEditMode()) {
            // Edit mode has no moves, so half the height stands in for both values to preview the
            // wave and the spinner position.
            waveHeight = this.offset = height / 2;
        }

        this.refreshKernel = kernel;
        headerHeight = height;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // During Refreshing, moves are ignored, so the spinner and wave stay where they were when
        // refreshing began.
        if (refreshState == RefreshState.Refreshing) {
            return;
        }

        if (waveEnabled) {
            // With height 300: offset 400 gives this.offset 300 and waveHeight 100; offset 200
            // gives 200 and 0, so the wave only bulges past the header height.
            this.offset = Math.min(offset, height);
            waveHeight = Math.max(0, offset - height);
            postInvalidate();
        }

        if (isDragging || !finished) {
            final View progressBar = this.progressBar;
            // With progressSize 120: offset 60 gives min(60, 90) = 60, and offset 300 gives
            // min(300, 210) = 210. Since the spinner's bottom sits at 0, it first follows the
            // finger and then moves at half speed.
            float end = Math.min(offset, offset / 2f + progressSize / 2f);
            progressBar.setTranslationY(end);

            // Alpha reaches 1 at a quarter of progressSize; with 120, offset 15 gives 0.5 and 30
            // or more gives 1.
            float alpha = Math.min(1f, offset * 4f / progressSize);
            progressBar.setAlpha(alpha);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The header takes the full sizes from its specs whatever their mode, and the spinner is
        // forced to an exact progressSize square.
        super.setMeasuredDimension(widthSize, heightSize);
        progressBar.measure(
                MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(progressSize, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            return;
        }
        View progressBar = this.progressBar;
        int width = getMeasuredWidth();
        int imageWidth = progressBar.getMeasuredWidth();
        int imageHeight = progressBar.getMeasuredHeight();
        int center = width / 2;
        // In edit mode the spinner is centered on offset and forced visible so the preview shows
        // it.
        if (isInEditMode() && offset > 0) {
            int offset = (this.offset - imageHeight / 2);
            int left2 = center - imageWidth / 2;
            progressBar.layout(left2, offset, center + imageWidth / 2, offset + imageHeight);
            progressBar.setAlpha(1);
            progressBar.setVisibility(VISIBLE);
        } else {
            // Normally the spinner sits centered just above the top edge, with its bottom at 0.
            // The translation set in onMoving() pulls it into view.
            int left2 = center - imageWidth / 2;
            progressBar.layout(left2, -imageHeight, center + imageWidth / 2, 0);
        }
    }

    // Each resource id is resolved to a colour value through ContextCompat with this view's
    // context before the array is passed on.
    public MaterialHeader setPrimaryColorResources(@ColorRes @NonNull int... colorResId) {
        Context context = getContext();
        @ColorInt int[] colors = new int[colorResId.length];
        for (int i = 0; i < colorResId.length; i++) {
            colors[i] = ContextCompat.getColor(context, colorResId[i]);
        }

        //将color资源转color值然后传入
        return setPrimaryColorValues(colors);
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Only the first colour is used, as the wave paint colour; an empty array is ignored.
        if (colors.length > 0) {
            wavePaint.setColor(colors[0]);
        }
    }

    public MaterialHeader setPrimaryColorRes(@ColorRes int colorResId) {

        //将color资源转color值然后传入
        return setPrimaryColorValue(ContextCompat.getColor(getContext(), colorResId));
    }

    public MaterialHeader setPrimaryColorValue(@ColorInt int color) {
        return this;
    }

    public MaterialHeader setPrimaryColorValues(@ColorInt int... colors) {
        return this;
    }

    public MaterialHeader setScaleEnabled(boolean scale) {
        scaleEnabled = scale;
        return this;
    }

    public MaterialHeader setWaveEnabled(boolean enabled) {
        waveEnabled = enabled;
        return this;
    }

    // Any other type leaves the size unchanged. For example, at density 2.625 the default gives
    // (int) 147.0 = 147 and the small size gives 105. A new size takes effect at the next measure
    // pass.
    public MaterialHeader setSizeType(int type) {
        if (type == SIZE_DEFAULT || type == SIZE_SMALL) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (type == SIZE_DEFAULT) {
                progressSize = (int) (dm.density * DEFAULT_SIZE_DEFAULT_DP);
            } else {
                progressSize = (int) (dm.density * DEFAULT_SIZE_SMALL_DP);
            }
        }
        return this;
    }
}
