package com.cydarex.qkvideo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the main pages (the tabs of MainActivity and the pages built like them).
 * <p>
 * The layout of {@link #getLayoutId()} is inflated and bound with ButterKnife; once the view
 * exists {@link #initData()} runs, then {@link #initView()} (pages build in initData what
 * initView uses). {@link #onRetry()} loads the page the first time the user sees it
 * (onLazyInitView). Requests are bound to {@link #lifecycleSubject}, which emits the fragment's
 * lifecycle events. A class marked {@link BindEventBus} is registered with the EventBus once its
 * view is set up, unless it has registered itself already, and unregistered when destroyed.
 * A back press on a main page that handles none returns to the first tab through the host's
 * {@link OnBackToFirstListener}.
 */
public abstract class BaseMainFragment extends BaseFragment {

    /**
     * Host of the main pages: takes the user back to the first tab.
     */
    public interface OnBackToFirstListener {
        void onBackToFirst();
    }

    public final String TAG = getClass().getSimpleName();

    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    /**
     * The page's current request, kept by the page so a new one can replace it.
     */
    public Disposable disposable;

    private Unbinder unbinder;
    private OnBackToFirstListener backToFirstListener;
    private boolean eventBusRegisteredHere;

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        backToFirstListener = context instanceof OnBackToFirstListener ? (OnBackToFirstListener) context : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
        if (getClass().isAnnotationPresent(BindEventBus.class) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegisteredHere = true;
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        onRetry();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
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
    public void onDestroy() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        if (eventBusRegisteredHere && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        eventBusRegisteredHere = false;
        super.onDestroy();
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
