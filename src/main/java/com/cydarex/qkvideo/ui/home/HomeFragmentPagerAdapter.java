/*
 * Supplies one fragment per menu entry to a ViewPager and caches each created fragment by its page
 * position in a sparse array, so getItem can reuse it. setMenus replaces the menu list and calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every such refresh makes
 * the pager ask for all pages again. The position stored through setDramaPosition gets a
 * DramaListFragment, while every other position gets a HomeChildFragment built from its menu. As
 * the page changes, callers use updateUserVisibleHints and releaseDistantFragments to switch
 * visibility hints and to drop cached fragments that are far from the current page.
 */
package com.cydarex.qkvideo.ui.home;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.ui.drama.DramaListFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<MenuModel> menus = new ArrayList<>();

    /**
     * Cache keyed by page position. A null entry means getItem must build a new fragment for that
     * position.
     */
    private SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();
    /**
     * -1 marks that no page is the drama page, since page positions start at 0.
     */
    private int dramaPosition = -1;
    private FragmentManager fragmentManager;


    public HomeFragmentPagerAdapter(@NonNull FragmentManager fm) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint calls active, and
        // updateUserVisibleHints depends on them.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentManager = fm;
    }

    public void releaseDistantFragments(int currentPosition) {
        for (int i = 0; i < fragments.size(); i++) {
            // Keeps the current page and one neighbour on each side. At position 3, for example,
            // only entries 2, 3 and 4 survive. The entry is nulled rather than removed, so getItem
            // builds a new fragment when that page comes back.
            if (i < currentPosition - 1 || i > currentPosition + 1) {
                fragments.put(i, null);
            }
        }
    }

    public int getDramaPosition() {
        return dramaPosition;
    }

    public List<MenuModel> getMenus() {
        return menus;
    }

    public void setDramaPosition(int dramaPosition) {
        this.dramaPosition = dramaPosition;
    }

    public void setMenus(List<MenuModel> menus) {
        // A null or empty list is ignored, so the existing pages stay as they are.
        if (menus != null && menus.size() > 0) {
            this.menus.clear();
            this.menus.addAll(menus);
            notifyDataSetChanged();
        }
    }

    public void updateUserVisibleHints(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment == null) {
                continue;
            }
            // Only the cached fragment at the given position is marked visible, and every other
            // cached one is marked hidden.
            if (i == position) {
                fragment.setUserVisibleHint(true);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            if (position == dramaPosition) {
                fragment = new DramaListFragment();
                fragments.put(position, fragment);
            } else {
                fragment = HomeChildFragment.newInstance(position, menus.get(position));
                fragments.put(position, fragment);
            }
        } else {
            // If the cached drama fragment is already added, a fresh DramaListFragment replaces it
            // in the cache and is returned instead of the attached instance.
            if (position == dramaPosition && fragment.isAdded()) {
                fragment = new DramaListFragment();
                fragments.put(position, fragment);
            }
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        SpannableString spannableString = new SpannableString(menus.get(position).getName());
        // Applies the sans-serif typeface across the whole menu name.
        spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void clearFragments() {
        fragments.clear();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a
        // new menu list takes effect at every position.
        return POSITION_NONE;
    }
}
