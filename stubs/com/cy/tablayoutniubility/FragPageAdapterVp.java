// Stand-in for TabLayoutNiubility (com.cy.tablayoutniubility.FragPageAdapterVp): a fragment pager
// adapter over a list of items; each page's fragment comes from createFragment, and each tab's
// view is inflated from getTabLayoutID and filled by bindDataToTab.
package com.cy.tablayoutniubility;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FragPageAdapterVp<T> extends FragmentPagerAdapter {

    private final List<T> items = new ArrayList<>();

    public FragPageAdapterVp(@NonNull FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    public abstract Fragment createFragment(T bean, int position);

    public abstract void bindDataToTab(TabViewHolder holder, int position, T bean, boolean isSelected);

    public abstract int getTabLayoutID(int position, T bean);

    /** Appends pages for the given items. */
    public void add(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(items.get(position), position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
