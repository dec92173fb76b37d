/*
 * Supplies a ViewPager with one RankChildFragment per MenuModel and keeps each created fragment in
 * a SparseArrayCompat keyed by position, so later getItem calls for the same position return that
 * fragment. setMenus replaces the menu list and triggers a refresh. getItemPosition reports every
 * page as changed whenever that refresh happens. Each tab title is the menu's name wrapped in a
 * sans-serif TypefaceSpan.
 */
package com.cydarex.qkvideo.ui.rank;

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

import java.util.ArrayList;
import java.util.List;

public class RankFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<MenuModel> menuModels = new ArrayList<>();
    /**
     * Keyed by page position, so a cached fragment stays tied to its index even if setMenus later
     * changes the menu at that index.
     */
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();

    public RankFragmentPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setMenus(List<MenuModel> menuModels) {
        // A null or empty list is ignored, so the previous menus and pages stay on screen instead
        // of being cleared.
        if (null != menuModels && menuModels.size() > 0) {
            this.menuModels.clear();
            this.menuModels.addAll(menuModels);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return menuModels.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each position gets its fragment built once, from its position and menu, and later calls
        // return the cached instance.
        Fragment fragment = fragmentCache.get(position);
        if (null == fragment) {
            fragment = RankChildFragment.newInstance(position, menuModels.get(position));
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title while no menus are loaded, so get(position) is never called on an
        // empty list.
        if (menuModels.isEmpty()) return "";
        SpannableString sp = new SpannableString(menuModels.get(position).getName());
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
        // The span covers the whole name, from index 0 to its length.
        sp.setSpan(typefaceSpan, 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that each existing page is gone on every
        // notifyDataSetChanged, so pages are requested again from getItem.
        return POSITION_NONE;
    }
}
