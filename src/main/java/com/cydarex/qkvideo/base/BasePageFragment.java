package com.cydarex.qkvideo.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;

/**
 * What {@link BaseMainFragment} and {@link BaseViewPagerChildFragment} share: once the view
 * exists {@link #initData()} runs, then {@link #initView()}; {@link #onRetry()} loads the page the
 * first time the user sees it (onLazyInitView). Requests are bound to {@link #lifecycleSubject},
 * which emits the fragment's lifecycle events. A class marked {@link BindEventBus} is registered
 * with the EventBus once its view is set up, unless it has registered itself already, and
 * unregistered when destroyed.
 */
public abstract class BasePageFragment extends BaseFragment {

    public final String TAG = getClass().getSimpleName();

    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    /**
     * The page's current request, kept by the page so a new one can replace it.
     */
    public Disposable disposable;

    private boolean eventBusRegisteredHere;

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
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
    public void onDestroy() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        if (eventBusRegisteredHere && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        eventBusRegisteredHere = false;
        super.onDestroy();
    }
}
