package com.cydarex.qkvideo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of a page inside a ViewPager (a home channel, a rank list) that shows one item of type T,
 * given in its arguments under {@link #KEY_DATA}: it is read into {@link #data} (and
 * {@link #extraData}) when the fragment is created.
 * <p>
 * The fragment inflates {@link #getLayoutId()} itself and finds its views with
 * {@link #findView(int)}; the rest of the page's life is {@link BasePageFragment}'s.
 */
public abstract class BaseViewPagerChildFragment<T> extends BasePageFragment {

    public static final String KEY_DATA = "key_data";

    /**
     * The item this page shows, from the arguments.
     */
    public T data;

    /**
     * The same item, for the page's reports and requests.
     */
    public T extraData;

    /**
     * Whether the page is the one the user sees (last setUserVisibleHint).
     */
    public boolean visibleToUser;

    /**
     * Set by the page once its list has been refreshed for the loaded data.
     */
    public boolean dataLoaded;

    private View rootView;

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            data = (T) arguments.get(KEY_DATA);
            extraData = data;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * The view of the page's layout with that id, or null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }
}
