package com.cydarex.qkvideo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of a page inside a ViewPager (a home channel, a rank list) that shows one item of type T,
 * given in its arguments under {@link #KEY_DATA}: it is read into {@link #data} (and
 * {@link #extraData}) when the fragment is created.
 * <p>
 * The fragment inflates {@link #getLayoutId()} itself and finds its views with
 * {@link #findView(int)}; once the view exists {@link #initData()} runs, then
 * {@link #initView()}. {@link #onRetry()} loads the page the first time the user sees it
 * (onLazyInitView). Requests are bound to {@link #lifecycleSubject}. A class marked
 * {@link BindEventBus} is registered with the EventBus once its views are set up and unregistered
 * when destroyed.
 */
public abstract class BaseViewPagerChildFragment<T> extends BaseFragment {

    public static final String KEY_DATA = "key_data";

    public final String TAG = getClass().getSimpleName();

    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    /**
     * The page's current request, kept by the page so a new one can replace it.
     */
    public Disposable disposable;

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
    private boolean eventBusRegisteredHere;

    @LayoutRes
    public abstract int getLayoutId();

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            data = (T) arguments.get(KEY_DATA);
            extraData = data;
        }
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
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
