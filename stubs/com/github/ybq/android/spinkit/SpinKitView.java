// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit.SpinKitView): a ProgressBar whose
// indeterminate drawable is a ThreeBounce sprite in the theme's accent color.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.ThreeBounce;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThreeBounce sprite = new ThreeBounce();
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            sprite.setColor(accent.data);
        } else {
            sprite.setColor(Color.WHITE);
        }
        setIndeterminateDrawable(sprite);
        setIndeterminate(true);
    }
}
