package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Shared by the stand-ins for the Pangle/CSJ ad SDK's express and feed ads (which cannot be had):
 * one ad's plain view at the slot's accepted size, its render answered on the main looper, and
 * its end.
 */
public final class PlainExpressAd {

    private final Context context;
    private final Object slot;
    public final float widthDp;
    public final float heightDp;
    private FrameLayout view;
    private boolean destroyed;

    /** The accepted size in dp, where the slot gives one; else the screen's width at 16:9. */
    public PlainExpressAd(Context context, Object slot, float acceptedWidthDp, float acceptedHeightDp) {
        this.context = context;
        this.slot = slot;
        float density = context.getResources().getDisplayMetrics().density;
        this.widthDp = acceptedWidthDp > 0 ? acceptedWidthDp
                : context.getResources().getDisplayMetrics().widthPixels / density;
        this.heightDp = acceptedHeightDp > 0 ? acceptedHeightDp : widthDp * 9 / 16;
    }

    /**
     * The ad's view, built once: a tap on it runs click, its close button runs close, and shown
     * runs once it is on screen, unless the ad was destroyed by then.
     */
    public FrameLayout view(Runnable click, Runnable close, Runnable shown) {
        if (view == null) {
            view = PlainAdView.build(context, slot);
            view.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
            view.setOnClickListener(v -> click.run());
            PlainAdView.addCorner(view, "×", v -> close.run());
            PlainAdView.whenShown(view, () -> {
                if (!destroyed) {
                    shown.run();
                }
            });
        }
        return view;
    }

    /** Answers a render of the view on the main looper: failed once the ad is destroyed, else rendered. */
    public void render(Runnable rendered, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                failed.run();
            } else {
                rendered.run();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (view != null) {
            PlainAdView.remove(view);
        }
    }
}
