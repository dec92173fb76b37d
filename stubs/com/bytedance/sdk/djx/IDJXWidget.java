/*
 * Stand-in for the ByteDance short-drama SDK (DJX): a widget made by the factory; its UI is a plain
 * androidx Fragment.
 */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    /** Moves to page {@code page} (0-based). */
    void setCurrentPage(int page);

    /** Moves to episode {@code index} (1-based). */
    void setCurrentDramaIndex(int index);

    /** The episode showing (1-based). */
    int getCurrentDramaIndex();
}
