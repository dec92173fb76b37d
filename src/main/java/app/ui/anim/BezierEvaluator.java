/*
 * Evaluates a cubic Bezier curve for property animation, using the animator's start and end values
 * as endpoints and the constructor points as controls. A null control falls back to its adjacent
 * endpoint, which gives a straight path when both are null.
 */
package app.ui.anim;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator<BezierEvaluator.Point2> {

    private Point2 startPoint;
    private Point2 endPoint;

    public BezierEvaluator(Point2 ctrl1, Point2 ctrl2) {
        startPoint = ctrl1;
        endPoint = ctrl2;
    }

    @Override
    public Point2 evaluate(float fraction, Point2 startValue, Point2 endValue) {
        float t = 1 - fraction;
        Point2 startPoint = this.startPoint != null ? this.startPoint : startValue;
        Point2 endPoint = this.endPoint != null ? this.endPoint : endValue;
        // At fraction 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125. With start (0,0),
        // controls (0,100) and (100,100) and end (100,0), x = 37.5 + 12.5 = 50 and y = 37.5 + 37.5
        // = 75.
        float t0 = t * t * t * startValue.x + 3 * t * t * fraction * startPoint.x +
                3 * t * fraction * fraction * endPoint.x + fraction * fraction * fraction * endValue.x;//x坐标的值

        float t1 = t * t * t * startValue.y + 3 * t * t * fraction * startPoint.y +
                3 * t * fraction * fraction * endPoint.y + fraction * fraction * fraction * endValue.y;
        Point2 point = new Point2(t0, t1);
        return point;
    }

    public BezierEvaluator() {}

    public static class Point2 {
        public float x,  y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
