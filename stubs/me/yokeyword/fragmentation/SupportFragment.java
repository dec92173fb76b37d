// Stand-in for Fragmentation (me.yokeyword.fragmentation.SupportFragment): an androidx Fragment
// that keeps its host activity in _mActivity, calls onLazyInitView once, the first time it is
// visible to the user (resumed, not hidden, the current page of a ViewPager, and inside visible
// parents), and takes part in SupportActivity's back dispatch through onBackPressedSupport.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class SupportFragment extends Fragment {

    protected FragmentActivity _mActivity;

    private Bundle lazySavedState;
    private boolean lazyInitDone;
    private boolean resumedForLazy;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lazySavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumedForLazy = true;
        dispatchLazyInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumedForLazy = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchLazyInit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            dispatchLazyInit();
        }
    }

    /**
     * Called once, the first time this fragment is visible to the user, after its view exists.
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Back press offered to this fragment by SupportActivity, after its visible child fragments.
     *
     * @return true if the back press was handled here
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Whether the user can see this fragment now: resumed, with a view, not hidden, the current
     * page when it sits in a pager, and every parent fragment visible as well.
     */
    boolean isVisibleToUserNow() {
        if (!resumedForLazy || !isAdded() || isHidden() || !getUserVisibleHint() || getView() == null) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).isVisibleToUserNow();
        }
        return parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint();
    }

    private void dispatchLazyInit() {
        if (!isVisibleToUserNow()) {
            return;
        }
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(lazySavedState);
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchLazyInit();
                }
            }
        }
    }
}
