// Stand-in for Fragmentation (me.yokeyword.fragmentation.SupportActivity): an AppCompatActivity
// that offers a back press to the fragment the user sees (deepest visible child first, through
// SupportFragment.onBackPressedSupport) before its own onBackPressedSupport, which finishes the
// activity; it also finds its fragments by class and shows one fragment while hiding its siblings.
package me.yokeyword.fragmentation;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    /**
     * Callbacks registered with the OnBackPressedDispatcher (an open popup, a fragment back stack)
     * come first; then the visible fragment; then onBackPressedSupport.
     */
    @Override
    public void onBackPressed() {
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        if (dispatchBackPressed(getSupportFragmentManager())) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Back press that no fragment handled: closes the activity.
     */
    public void onBackPressedSupport() {
        ActivityCompat.finishAfterTransition(this);
    }

    private boolean dispatchBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && ((SupportFragment) fragment).isVisibleToUserNow()) {
                if (dispatchBackPressed(fragment.getChildFragmentManager())) {
                    return true;
                }
                return ((SupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }

    /**
     * Returns the fragment of exactly this class among the activity's fragments, or null.
     */
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getClass() == fragmentClass) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Shows the fragment and hides the other fragments in its container. Pages of a ViewPager are
     * left to the pager, which decides which page is seen.
     */
    public void showHideFragment(SupportFragment showFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().show(showFragment);
        int containerId = showFragment.getId();
        View container = containerId != 0 ? findViewById(containerId) : null;
        if (containerId != 0 && !(container instanceof ViewPager)) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != showFragment && fragment.getId() == containerId) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
