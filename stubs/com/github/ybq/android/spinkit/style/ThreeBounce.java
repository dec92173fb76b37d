// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit.style.ThreeBounce): three dots in
// a row that grow and shrink one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    public ThreeBounce() {
        super(1400);
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction) {
        float cell = bounds.width() / 3f;
        float radius = Math.min(cell, bounds.height()) / 2f * 0.8f;
        float cy = bounds.exactCenterY();
        for (int i = 0; i < 3; i++) {
            float cx = bounds.left + cell * (i + 0.5f);
            drawDot(canvas, cx, cy, radius, pulse(fraction, i * 0.16f));
        }
    }
}
