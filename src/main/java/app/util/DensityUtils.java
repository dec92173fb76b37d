package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cydarex.qkvideo.App;

/**
 * Screen size and dp/px conversion. Conversions round to the nearest pixel (0.5 up); the ones
 * without a Context use the display density of the system resources.
 */
public class DensityUtils {

    private static int screenWidth;
    private static int screenHeight;

    // ---------------------------------------------------------------- dp -> px

    public static int dp2px(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics().density, dp);
    }

    public static int dp2px(Context context, float dp) {
        return toPx(density(context), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The exact pixel value of {@code dp}, not rounded.
     */
    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * {@code px} converted to dp.
     */
    public static float getDpHeight(Context context, int px) {
        return px / density(context);
    }

    public static float getDensity(Context context) {
        return density(context);
    }

    // ---------------------------------------------------------------- screen

    /**
     * Screen width in px; without a Context, the size remembered by initScreenSize, if any.
     */
    public static int getScreenWidth(Context context) {
        if (context == null && screenWidth > 0) {
            return screenWidth;
        }
        return metrics(context).widthPixels;
    }

    /**
     * Screen height in px; without a Context, the size remembered by initScreenSize, if any.
     */
    public static int getScreenHeight(Context context) {
        if (context == null && screenHeight > 0) {
            return screenHeight;
        }
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeightPx(Context context) {
        return getScreenHeight(context);
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Width in px of the activity's content area once laid out, else of the screen.
     */
    public static float getContentWidth(Context context) {
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null && content.getWidth() > 0) {
                return content.getWidth();
            }
        }
        return getScreenWidth(context);
    }

    /**
     * Remembers the current screen size (px) of {@code context}'s display.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = metrics(context);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void measureScreen(Context context) {
        initScreenSize(context);
    }

    /**
     * Height in px of the status bar, 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Top offset (px) that keeps content below the status bar.
     */
    public static float getTopInset(Context context) {
        return getStatusBarHeight(context);
    }

    // ---------------------------------------------------------------- resources

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(App.getWeakInstance().getContext(), colorRes);
    }

    // ---------------------------------------------------------------- views

    /**
     * Takes {@code view} out of its parent, if it has one, so it can be added elsewhere.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void detachFromParent(View view) {
        removeFromParent(view);
    }

    /**
     * Readies a rendered ad view for a new container: it leaves its old parent.
     */
    public static void fitView(View view) {
        removeFromParent(view);
    }

    // ---------------------------------------------------------------- internals

    private static int toPx(float density, float dp) {
        return (int) (dp * density + 0.5F);
    }

    private static float density(Context context) {
        return metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }
}
