/*
 * Shows a fixed-size modal spinner. onCreate builds the views in code, converts the dp sizes to
 * pixels with the screen density, and sizes the window to the box. The constructor is private, so
 * the Builder is the way in; it only carries the two cancel flags into a new dialog.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.drawable.LoadingDrawable2;

/**
 * The app's modal loading indicator: a spinner on a small dark rounded square in the middle of
 * the screen, over a dimmed window. Made with {@link Builder}.
 */
public class LoadingDialog extends Dialog {

    private static final int BOX_DP = 80;
    private static final int SPINNER_DP = 40;

    private LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView; requesting a window feature after
        // content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: at density 2.75 the box is 80 * 2.75 + 0.5 = 220.5, so 220
        // px, and the spinner is 110.5, so 110 px.
        int box = (int) (BOX_DP * density + 0.5F);
        int spinner = (int) (SPINNER_DP * density + 0.5F);

        FrameLayout frame = new FrameLayout(getContext());
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC gives about 80 percent opaque black; the corners are 8 dp.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        frame.setBackground(background);

        ProgressBar progressBar = new ProgressBar(getContext());
        LoadingDrawable2 drawable = new LoadingDrawable2();
        // The drawable's bounds match the spinner's layout size.
        drawable.setBounds(0, 0, spinner, spinner);
        drawable.setColor(Color.WHITE);
        progressBar.setIndeterminateDrawable(drawable);
        frame.addView(progressBar, new FrameLayout.LayoutParams(spinner, spinner, Gravity.CENTER));

        setContentView(frame, new FrameLayout.LayoutParams(box, box));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded box visible, and setLayout
            // keeps the window at box size instead of the dialog's default width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(box, box);
            window.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * Defaults: the back key closes the dialog, a touch outside does not.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Whether a touch outside the box closes the dialog.
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
