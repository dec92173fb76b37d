/*
 * Supplies the pages for FindFragment's ViewPager. The page count and titles follow the MenuModel
 * list given to updateMenuModels. Each position's Fragment is created once and kept in
 * fragmentCache: position 1 is a RankFragment and every other position is a ThemeFragment.
 */
package com.cydarex.qkvideo.ui.find;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.ui.rank.RankFragment;

import java.util.ArrayList;
import java.util.List;

public class FindFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();
    private List<MenuModel> menuModels = new ArrayList<>();

    public void updateMenuModels(List<MenuModel> models) {
        // A null or empty list is ignored and the previous models stay.
        if (models != null && models.size() > 0) {
            menuModels.clear();
            menuModels.addAll(models);
            notifyDataSetChanged();
        }
    }


    public FindFragmentPagerAdapter(@NonNull FragmentManager fm) {
        // Only the current page is resumed; the other pages stay at most started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }


    @Override
    public int getCount() {
        return menuModels.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Repeated calls for one position return the same instance, even when POSITION_NONE makes
        // the pager rebuild its pages.
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            if (position == 1) {
                fragment = RankFragment.newInstance();
                fragmentCache.put(position, fragment);
            } else {
                fragment = ThemeFragment.newInstance();
                fragmentCache.put(position, fragment);
            }
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With no models the title is an empty string rather than a list read.
        if (menuModels.isEmpty()) {
            return "";
        }
        MenuModel model = menuModels.get(position);
        SpannableString spanText = new SpannableString(model.getName());
        spanText.setSpan(new TypefaceSpan("sans-serif"), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed on notifyDataSetChanged, so the pager removes and re-adds
        // its pages, and getItem hands back the cached fragments.
        return POSITION_NONE;
    }
}
