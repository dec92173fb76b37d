package app.common.util;

import android.view.View;

/** View helpers of the ad layer. */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Shows or hides the view; a view that is not there is left alone. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
