/*
 * Contract for objects that build an ad view, take a size mode and supply layout parameters.
 */
package app.ad.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface AdViewProvider {
    View createView(Context context);
    void setSizeMode(int mode);
    ViewGroup.LayoutParams getLayoutParams();
}
