/*
 * Sizes an image view from a ratio of height to width: when exactly one side is exact and the
 * ratio is non-zero, the other side is computed from it. Every other combination throws during
 * measuring, including both sides exact, neither exact or a ratio of 0.
 */
package com.cydarex.qkvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cydarex.qkvideo.R;

/**
 * 指定图片宽高比的ImageView
 */
public class RatioImageView extends AppCompatImageView {

    /**
     * Height divided by width, read from the first attribute of the MyImageView styleable; 0 means
     * no ratio and makes measuring throw.
     */
    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
        ratio = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int xWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int xWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int xHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int xHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (xWidthMode == MeasureSpec.EXACTLY) {
            // 宽度确定
            if (xHeightMode != MeasureSpec.EXACTLY && ratio != 0) {
                // 高度不能确定
                int xHeight = (int) ((xWidthSize * ratio) + 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(xHeight, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        } else if (xHeightMode == MeasureSpec.EXACTLY && ratio != 0) {
            // 高度确定的情况下， 宽度不能确定，则根据宽高比计算宽度
            int xWidth = (int) ((xHeightSize / ratio) + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(xWidth, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 无法根据宽高比计算宽度或高度时抛出异常
        throw new RuntimeException("无法设定宽高比");
    }

    /**
     * Only stores the value; it is used at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
