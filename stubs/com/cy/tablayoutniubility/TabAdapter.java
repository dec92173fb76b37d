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
    private final java.util.Set<Integer> pending = new java.util.HashSet<>();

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
            bind(position);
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

    /**
     * Binds a tab that has been laid out; one not laid out yet is bound in its first layout pass (the
     * library's tab row binds its items when it lays them out), by then the pager has made its pages.
     */
    private void bind(int position) {
        if (position >= 0 && position < holders.size()) {
            View tab = holders.get(position).itemView;
            if (tab.isLaidOut()) {
                pageAdapter.bindDataToTab(holders.get(position), position, items.get(position), position == selected);
            } else if (pending.add(position)) {
                tab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        v.removeOnLayoutChangeListener(this);
                        pending.remove(position);
                        pageAdapter.bindDataToTab(holders.get(position), position, items.get(position), position == selected);
                    }
                });
            }
        }
    }
}
