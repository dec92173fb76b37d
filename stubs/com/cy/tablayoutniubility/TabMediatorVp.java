// Stand-in for TabLayoutNiubility (com.cy.tablayoutniubility.TabMediatorVp): joins a
// TabLayoutScroll and a ViewPager through a FragPageAdapterVp and hands back the TabAdapter that
// holds the tabs.
package com.cy.tablayoutniubility;

import androidx.viewpager.widget.ViewPager;

public class TabMediatorVp<T> {

    private final TabLayoutScroll tabLayout;
    private final ViewPager viewPager;

    public TabMediatorVp(TabLayoutScroll tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public <D extends T> TabAdapter<D> setAdapter(FragPageAdapterVp<D> pageAdapter) {
        viewPager.setAdapter(pageAdapter);
        TabAdapter<D> tabAdapter = new TabAdapter<>(tabLayout, viewPager, pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.onPageSelected(position);
            }
        });
        return tabAdapter;
    }
}
