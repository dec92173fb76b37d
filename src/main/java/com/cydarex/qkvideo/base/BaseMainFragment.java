package com.cydarex.qkvideo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the main pages (the tabs of MainActivity and the pages built like them).
 * <p>
 * The layout of {@link #getLayoutId()} is inflated and bound with ButterKnife (pages build in
 * initData what initView uses); the rest of the page's life is {@link BasePageFragment}'s.
 * A back press on a main page that handles none returns to the first tab through the host's
 * {@link OnBackToFirstListener}.
 */
public abstract class BaseMainFragment extends BasePageFragment {

    /**
     * Host of the main pages: takes the user back to the first tab.
     */
    public interface OnBackToFirstListener {
        void onBackToFirst();
    }

    private Unbinder unbinder;
    private OnBackToFirstListener backToFirstListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        backToFirstListener = context instanceof OnBackToFirstListener ? (OnBackToFirstListener) context : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backToFirstListener = null;
    }

    /**
     * Back goes to the first tab when the host is a {@link OnBackToFirstListener}.
     *
     * @return true when handled
     */
    @Override
    public boolean onBackPressedSupport() {
        if (backToFirstListener != null) {
            backToFirstListener.onBackToFirst();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Disposes the page's current request ({@link #disposable}), if it still runs.
     */
    public void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
