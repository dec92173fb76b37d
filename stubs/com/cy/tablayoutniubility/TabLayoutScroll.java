// Stand-in for TabLayoutNiubility (com.cy.tablayoutniubility.TabLayoutScroll): a horizontally
// scrolling row of tab views; TabAdapter fills it and keeps the selected tab in sight.
package com.cy.tablayoutniubility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabLayoutScroll extends HorizontalScrollView {

    private final LinearLayout tabContainer;

    public TabLayoutScroll(Context context) {
        this(context, null);
    }

    public TabLayoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    LinearLayout getTabContainer() {
        return tabContainer;
    }

    /** Scrolls so the tab at position sits as near the middle as the row allows. */
    void scrollToTab(int position) {
        post(() -> {
            if (position < 0 || position >= tabContainer.getChildCount()) {
                return;
            }
            View tab = tabContainer.getChildAt(position);
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        });
    }
}
