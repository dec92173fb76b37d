// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.widget.KsTabLayout): a row of
// title tabs over a ViewPager. The owner sets viewPager and titles, registers the layout as the
// pager's page listener and calls refreshTabs; a tap on a tab turns the pager, and the current
// page's tab is highlighted.
package com.kwad.devTools.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class KsTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public final List<String> titles = new ArrayList<>();

    public KsTabLayout(Context context) {
        this(context, null);
    }

    public KsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void refreshTabs() {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.rgb(0xFF, 0x66, 0x00) : Color.rgb(0x66, 0x66, 0x66));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
