/*
 * Supplies one InstantChildFragment per category to a state-saving pager and caches each by
 * position in a sparse array. The constructor creates every child up front, getItem fills any gap,
 * and instantiateItem puts restored fragments back into the cache. The cache lets callers resume,
 * reload or set visibility on a child by position, and each tab title is the category name with a
 * sans-serif span.
 */
package com.cydarex.qkvideo.ui.instant;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydarex.qkvideo.bean.InstantCategoryBean;

import java.util.List;

public class InstantFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<InstantCategoryBean> categories;
    private SparseArrayCompat<InstantChildFragment> fragments = new SparseArrayCompat<>();

    public InstantFragmentPagerAdapter(@NonNull FragmentManager fm, List<InstantCategoryBean> categories) {
        // With this behaviour the pager resumes only the current page, which is why resumeAt
        // exists to call onResume directly.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categories = categories;
        for (int i = 0; i < categories.size(); i++) {
            fragments.put(i, InstantChildFragment.newInstance(i, categories.get(i)));
        }
    }
    /**
     * Returns quietly when no fragment is cached at that position; reloadAt below does the same.
     */
    public void resumeAt(int i){
        InstantChildFragment fragment = fragments.get(i);
        if (fragment != null) fragment.onResume();
    }

    public void reloadAt(int i){
        InstantChildFragment fragment = fragments.get(i);
        if (fragment != null) fragment.reloadEpisodes();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // Creates and caches a child only if none is cached at this position.
        InstantChildFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = InstantChildFragment.newInstance(position, categories.get(position));
            fragments.put(position, fragment);
        }
        return fragment;
    }

    // A recreated screen gets its restored pages here without getItem, so the page shown is kept.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        InstantChildFragment fragment = (InstantChildFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The span covers the whole name, so every character of the title uses the sans-serif
        // typeface.
        SpannableString spannableString = new SpannableString(categories.get(position).getName());
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setVisibleAt(int position){
        // Treats i as a key, which holds because keys are positions 0 to n-1 as filled in the
        // constructor; only the child at position is marked visible.
        for (int i = 0; i < fragments.size() ; i++) {
            InstantChildFragment fragment = fragments.get(i);
            if (fragment == null)
                continue;
            if (i == position)
                fragment.setUserVisibleHint(true);
            else
                fragment.setUserVisibleHint(false);
        }
    }

}
