/*
 * Supplies the two history pages to the ViewPager2 and keeps one fragment per position in
 * fragmentCache. Because of this cache, createFragment hands back the same instance, and
 * setEditMode can reach the live pages. The edit flag is stored in editable, so a page created
 * later starts in the current mode.
 */
package com.cydarex.qkvideo.ui.history;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class HistoryFragmentAdapter extends FragmentStateAdapter {

    private boolean editable = false;
    private VideoFragment videoFragment;
    private ShortVideoFragment shortVideoFragment;
    /**
     * Keyed by pager position: 0 holds a VideoFragment and 1 a ShortVideoFragment.
     */
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();

    public HistoryFragmentAdapter(
            @NonNull FragmentManager fragmentManager,
            @NonNull Lifecycle lifecycle
    ) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment != null) {
            return fragment;
        }
        // The starting mode comes from editable, which setEditMode keeps current.
        boolean editMode = this.editable;
        if (position == 0) {
            fragment = VideoFragment.newInstance(editMode);
        } else {
            fragment = ShortVideoFragment.newInstance(editMode);
        }
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Fixed at two tabs, matching the titles set in HistoryActivity.
        return 2;
    }

    /**
     * 修改编辑模式
     *
     * @param edit 是否编辑模式
     */
    public void setEditMode(boolean edit) {
        this.editable = edit;
        // Each cached page is cast to its own class so that its setEditMode can be called.
        for (int i = 0; i < fragmentCache.size(); ++i) {
            if (fragmentCache.get(i) instanceof VideoFragment) {
                ((VideoFragment) fragmentCache.get(i)).setEditMode(edit);
            } else if (fragmentCache.get(i) instanceof ShortVideoFragment) {
                ((ShortVideoFragment) fragmentCache.get(i)).setEditMode(edit);
            }
        }
    }
}
