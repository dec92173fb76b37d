// Stand-in for TabLayoutNiubility (com.cy.tablayoutniubility.TabAdapter): the tabs of a
// TabLayoutScroll bound to a ViewPager. Tab views are made by the page adapter's
// getTabLayoutID/bindDataToTab; tapping a tab turns the pager, and turning the pager rebinds the
// tabs whose selection changed and scrolls the selected one into sight.
package com.cy.tablayoutniubility;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter<T> {

    private final TabLayoutScroll tabLayout;
    private final ViewPager viewPager;
    private final FragPageAdapterVp<T> pageAdapter;
    private final List<T> items = new ArrayList<>();
    private final List<TabViewHolder> holders = new ArrayList<>();
    private int selected;

    TabAdapter(TabLayoutScroll tabLayout, ViewPager viewPager, FragPageAdapterVp<T> pageAdapter) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.pageAdapter = pageAdapter;
        this.selected = viewPager.getCurrentItem();
    }

    /** Appends tabs for the given items. */
    public void add(List<T> list) {
        LinearLayout container = tabLayout.getTabContainer();
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        for (T item : list) {
            final int position = items.size();
            items.add(item);
            View tabView = inflater.inflate(pageAdapter.getTabLayoutID(position, item), container, false);
            TabViewHolder holder = new TabViewHolder(tabView);
            holders.add(holder);
            container.addView(tabView);
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            pageAdapter.bindDataToTab(holder, position, item, position == selected);
        }
    }

    /** Called when the pager settles on a page. */
    void onPageSelected(int position) {
        int previous = selected;
        selected = position;
        if (previous != position) {
            bind(previous);
        }
        bind(position);
        tabLayout.scrollToTab(position);
    }

    private void bind(int position) {
        if (position >= 0 && position < holders.size()) {
            pageAdapter.bindDataToTab(holders.get(position), position, items.get(position), position == selected);
        }
    }
}
