// Stand-in for the ad SDK's dynamic views (ad.sdk.view.dynamic.ProgressCallback): a view that shows
// a download's progress or a tip text.
package ad.sdk.view.dynamic;

import android.view.View;

public interface ProgressCallback {
    void updateProgress(float progress, CharSequence tips);

    void updateText(CharSequence tips);

    void setProgress(float progress);

    View getView();

    void setDarkMode(boolean isDarkMode);
}
