/*
 * Extends BaseFragment with view binding, EventBus registration, lifecycle events on
 * lifecycleSubject, tracked disposables and lazy loading for nested fragments. Lazy loading calls
 * onRetry once the view exists and the fragment is visible, reported either by setUserVisibleHint
 * or by onHiddenChanged. After a load, lazyInitialized blocks repeats unless forceLazyLoad is set,
 * and the load passes on to child fragments that qualify. onViewCreated calls initData before
 * initView, the reverse of BaseActivity's order.
 */
package com.cydarex.qkvideo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseChildFragment extends BaseFragment {

    private Unbinder unbinder;
    public Boolean eventBusEnabled = false;//是否注册EventBus通信总线
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject
            = PublishSubject.create();
    /**
     * Holds the application context, not the activity, so it outlives the activity; activity is
     * null when the host is not an AppCompatActivity.
     */
    public volatile Context context;
    public volatile AppCompatActivity activity;
    //懒加载
    private Boolean viewCreated = false;
    /**
     * viewCreated, userVisible and lazyInitialized gate tryLazyLoad; hidden is recorded by
     * onHiddenChanged, but the lazy-load checks in this class read isHidden instead.
     */
    private Boolean userVisible = false;
    private Boolean lazyInitialized = false;
    private Boolean hidden = true;
    /**
     * When true, every qualifying visibility trigger calls onRetry again instead of only the
     * first.
     */
    public Boolean forceLazyLoad = false;//重复进行懒加载
    private Boolean lazyFlag = false;//懒加载标志位
    /**
     * {@link CompositeDisposable 统一管理多个异步事件回调}
     * {@link Disposable Observable或subject专属的监听器}
     */
    private CompositeDisposable disposables;

    /**
     * {@link LayoutRes 要显示的展示页面}
     *
     * @return 页面ID
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * {@link  该生命周期方法用于懒加载机制}
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Activity创建完成后尝试懒加载
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by this point, so a fragment already marked visible can load here for
        // the first time.
        tryLazyLoad();
    }

    /**
     * Fragment关联到Context时保存ApplicationContext与所在的Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
        this.activity = (context instanceof AppCompatActivity) ? (AppCompatActivity) context : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the container only if addDisposable has not already done so.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        //EventBus总线框架注册
        if (getClass().isAnnotationPresent(BindEventBus.class) || getEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * {@link LayoutInflater Fragment的界面设置放在onCreateView中}
     *
     * @param inflater           将布局转换成View对象
     * @param container          要显示的父View容器
     * @param savedInstanceState 保存的状态
     * @return 布局View，并完成ButterKnife绑定
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // binding is released in onDestroyView, so bound fields are null between that and the next
        // onCreateView.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // All lazy-load flags go back to their starting values, so the instance returns to the
        // not-yet-loaded state.
        viewCreated = false;
        setUserVisible(false);
        lazyInitialized = false;
        setHidden(true);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        if (getClass().isAnnotationPresent(BindEventBus.class) || getEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        clearDisposables();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view ready for tryLazyLoad; no load runs here, so the next chance comes from
        // onActivityCreated or a visibility change.
        viewCreated = true;
        initData();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(ActivityLifeCycleEvent.STOP);
    }

    /**
     * 添加Disposable，容器为空时先创建容器
     */
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        this.disposables.add(disposable);
    }

    /**
     * {@link 移除Disposable}
     *
     * @param disposable Observable或subject专属的监听器
     * @return false：容器不存在或未被移除
     */
    private boolean removeDisposable(Disposable disposable) {
        if (disposables != null) {
            return disposables.remove(disposable);
        }

        return false;
    }

    /**
     * {@link 当Fragment存在多个异步回调的时候，则需要统一管理规范异步事件资源}
     */
    public void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * 设置Fragment是否隐藏
     *
     * @param hidden true:Fragment隐藏，false：Fragment显示
     */
    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 设置懒加载标志
     *
     * @param lazyFlag 懒加载状态标识
     */
    public void setLazyFlag(Boolean lazyFlag) {
        this.lazyFlag = lazyFlag;
    }

    /**
     * EventBus是否允许初始化、默认不允许
     *
     * @param enable 是否允许初始化开关
     */
    public void setEventBusEnabled(Boolean enable) {
        this.eventBusEnabled = enable;
    }

    /**
     * {@link 设置Fragment是否处于可视状态}
     *
     * @param userVisible true:用户可见，false：用户不可见
     */
    public void setUserVisible(Boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * {@link 获取Fragment是否处于可视状态}
     * <p>
     * true：用户可见
     */
    public Boolean getUserVisible() {
        return userVisible;
    }

    /**
     * 隐藏状态变化时记录状态并尝试懒加载
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only a change to shown tries a load; hiding never resets lazyInitialized.
        super.onHiddenChanged(hidden);
        setHidden(hidden);
        if (!hidden) {
            tryLazyLoadOnVisibility();
        }
    }

    /**
     * {@link 释放每一个观察者的资源}
     *
     * @param disposable 观察者
     */
    public void disposeSubscription(Disposable disposable) {
        // Unlike BaseActivity's version, this takes the disposable as an argument and leaves the
        // caller's reference as it is.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * {@link 获取当前Fragment阶段EventBus总线初始化状态}
     *
     * @return Fragment是否开启了EventBus
     */
    public Boolean getEventBusEnabled() {
        return eventBusEnabled;
    }

    /**
     * 视图已创建、用户可见且父Fragment可见时执行懒加载
     */
    public void tryLazyLoad() {
        // All three must hold. Example: in a pager the visible hint can arrive before the view
        // exists, so this check fails, and onActivityCreated repeats it once viewCreated is true.
        if (viewCreated
                && userVisible
                && isParentReady() && (forceLazyLoad || !lazyInitialized)) {
            onRetry();
            lazyInitialized = true;
            // Only children that already report themselves visible are asked to load, and each
            // still applies its own checks.
            tryLazyLoadChildren();
        }
    }

    /**
     * 记录可见状态并尝试懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint may arrive before the view exists; then only the visibility is recorded and
        // tryLazyLoad returns without loading.
        super.setUserVisibleHint(isVisibleToUser);
        setUserVisible(isVisibleToUser);
        tryLazyLoad();
    }

    /**
     * 判断父Fragment是否允许当前Fragment懒加载
     *
     * @return true：没有父Fragment或父Fragment对用户可见
     */
    public Boolean isParentReady() {
        final Fragment parent = getParentFragment();
        // A parent that is not a BaseChildFragment never counts as ready. Example: a top-level
        // fragment gets true; a child of a BaseChildFragment whose userVisible is false gets false
        // until that parent becomes visible.
        return parent == null || (parent instanceof BaseChildFragment && ((BaseChildFragment) parent).getUserVisible());
    }

    /**
     * 对用户可见的子Fragment执行懒加载
     */
    private void tryLazyLoadChildren() {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseChildFragment) {
                final BaseChildFragment baseFragment = (BaseChildFragment) fragment;
                if (baseFragment.getUserVisible()) {
                    baseFragment.tryLazyLoad();
                }
            }
        }
    }

    /**
     * 没有父Fragment或父Fragment是显示中的BaseChildFragment时执行懒加载
     */
    public void tryLazyLoadOnVisibility() {
        // Unlike tryLazyLoad, this checks neither viewCreated nor userVisible, only that the
        // parent is not hidden and the load is still due.
        if (!isParentHidden() && (forceLazyLoad || !lazyInitialized)) {
            onRetry();
            lazyInitialized = true;
            tryLazyLoadChildren();
        }
    }

    /**
     * 对未隐藏的子Fragment执行懒加载
     */
    private void tryLazyLoadVisibleChildren() {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseChildFragment && !fragment.isHidden()) {
                final BaseChildFragment baseFragment = (BaseChildFragment) fragment;
                baseFragment.tryLazyLoadOnVisibility();
            }
        }
    }

    /**
     * 没有父Fragment或父Fragment是显示中的BaseChildFragment时返回false
     */
    public Boolean isParentHidden() {
        // Returns true for any parent that is not a BaseChildFragment, even a visible one, so
        // show/hide loads happen only for top-level fragments and children of shown
        // BaseChildFragments.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            return false;
        } else {
            return (fragment instanceof BaseChildFragment && !fragment.isHidden()) ? false : true;
        }
    }
}
