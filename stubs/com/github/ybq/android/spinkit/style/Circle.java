// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit.style.Circle): twelve dots on a
// ring that pulse in turn, so the pulse runs round the ring.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOTS = 12;

    public Circle() {
        super(1200);
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect bounds, float fraction) {
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = size * 0.15f;
        float ring = size - dotRadius;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            double angle = Math.toRadians(i * 360.0 / DOTS - 90);
            float x = cx + (float) (ring * Math.cos(angle));
            float y = cy + (float) (ring * Math.sin(angle));
            // Dot i pulses i twelfths of a cycle after dot 0, so the pulse goes clockwise.
            drawDot(canvas, x, y, dotRadius, pulse(fraction, (float) i / DOTS));
        }
    }
}
