/*
 * Serves as the base for the app's activities. onCreate sets up the status bar, content layout,
 * view binding, a StateView for loading, empty and retry states, and optional EventBus
 * registration, then runs initView, initData and a first network-dependent load through onRetry.
 * Each lifecycle callback also publishes an event on lifecycleSubject so subscribers can follow
 * the activity's state. Async work goes into a lazily created CompositeDisposable plus one
 * subscription field; onDestroy releases both, the loading dialog and the network listener.
 * Subclasses supply getLayoutId and initView and override onRetry to load data.
 */
package com.cydarex.qkvideo.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BarUtils;
import com.github.nukc.stateview.StateView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.ui.history.HistoryActivity;
import com.cydarex.qkvideo.ui.startup.StartupActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.NetworkChangeReceiver;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.util.KeyedCipher;
import app.util.MediaUtils;
import app.widget.LoadingDialog;
import app.drawable.LoadingDrawable2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用程序Activity的基类
 */
public abstract class BaseActivity extends SupportActivity
        implements NetworkChangeReceiver.NetworkListener {

    /**
     * Set by ButterKnife.bind in onCreate; it stays null if onCreate never got that far, hence the
     * null check in onDestroy.
     */
    private Unbinder unbinder = null;//ButterKnife视图绑定
    public final String tag = getClass().getSimpleName();
    /**
     * {@link CompositeDisposable 统一管理多个异步事件回调}
     * {@link Disposable Observable或subject专属的监听器}
     */
    private CompositeDisposable disposables;
    /**
     * A single subscription tracked apart from the composite; disposeSubscription ends it on
     * pause, finish and destroy, so work stored here stops once the activity leaves the
     * foreground.
     */
    public Disposable subscription;
    /**
     * Read in both onCreate and onDestroy, so a subclass must set it before super.onCreate and
     * keep the value, or registration and unregistration fall out of step.
     */
    public Boolean eventBusEnabled = false;//是否注册EventBus通信总线
    public StateView stateView;
    /**
     * Set to this in onCreate so the anonymous listeners can pass the activity to
     * KeyedCipher.getNetworkType.
     */
    public BaseActivity activity;

    /**
     * {@link 当前Activity生命周期记录}
     */
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject
            = PublishSubject.create();

    /**
     * {@link LayoutRes 要显示的展示页面}
     *
     * @return 页面ID
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 初始化布局页面，在initData()之前调用
     */
    @SuppressLint("SupportAnnotationUsage")
    @LayoutRes
    public abstract void initView();

    /**
     * 初始化布局页面数据，在initView()之后调用
     */
    public void initData() {
    }

    /**
     * 是否设置透明状态栏
     *
     * @return 返回true则设置透明状态栏
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarLightMode() {
        return true;
    }

    /**
     * EventBus是否允许初始化、默认不允许
     *
     * @param eventBusEnabled 是否允许初始化开关
     */
    public void setEventBusEnabled(Boolean eventBusEnabled) {
        this.eventBusEnabled = eventBusEnabled;
    }

    public Boolean getEventBusEnabled() {
        return eventBusEnabled;
    }

    /**
     * 首次创建页面且无网络时是否切换StateView的状态视图
     *
     * @return 返回true则切换
     */
    public boolean shouldShowLoading() {
        return true;
    }

    /**
     * Replaced on every showLoading call, so only the latest dialog is held and dismissLoading
     * reaches only that one.
     */
    private LoadingDialog loadingDialog;

    /**
     * {@link 显示加载Loading效果}
     */
    public void showLoading() {
        // An existing dialog is dismissed and a fresh one built, not reshown, so repeated calls
        // never stack dialogs; it is built cancelable but not cancelable by an outside touch.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .build();
        } else {
            loadingDialog.dismiss();
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .build();
        }
        loadingDialog.show();
    }

    /**
     * {@link 隐藏加载Loading效果}
     */
    public void dismissLoading() {
        // Does nothing when no dialog was ever built, so onDestroy can call it unconditionally.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * {@link 无网络状态下的View视图}
     *
     * @param parent 容器
     */
    public View createNoNetworkView(ViewGroup parent) {
        // Inflated without attaching to parent so the caller decides where it goes; a tap anywhere
        // on the returned view calls onRetry.
        View view = getLayoutInflater().inflate(R.layout.fragment_no_network, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                onRetry();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    /**
     * {@link 暂无数据页面}
     *
     * @param parent 容器
     */
    public View createEmptyView(ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.fragment_empty, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                onRetry();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    /**
     * 预加载视图
     *
     * @param parent 容器
     */
    public View createPreloadView(ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.fragment_preload_view, parent, false);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        LoadingDrawable2 loadingDrawable2 = new LoadingDrawable2();
        // The drawable is sized to a 40dp square converted to pixels and tinted with
        // default_font_orange before it replaces the progress bar's indeterminate drawable.
        int size = DensityUtils.dpToPx(40.0F);
        loadingDrawable2.setBounds(0, 0, size, size);
        loadingDrawable2.setColor(getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(loadingDrawable2);
        return view;
    }

    /**
     * 重试或加载数据的回调
     */
    public void onRetry() {
    }

    /**
     * 添加Disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created on first add, so this works at any point in the lifecycle.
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
     * {@link 当Activity存在多个异步回调的时候，则需要统一管理规范异步事件资源}
     */
    public void clearDisposables() {
        if (disposables != null) {
            // clear disposes every tracked item but keeps the container usable, so addDisposable
            // still works afterwards.
            disposables.clear();
        }
    }

    public void disposeSubscription() {
        // The field is nulled only when the subscription was still active; one that had already
        // ended stays referenced until it is replaced.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * {@link 生命周期函数}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is a fully transparent ARGB value; subclasses opt out by overriding
        // isStatusBarEnabled.
        if (isStatusBarEnabled()) {
            BarUtils.setStatusBarColor(this, 0);
            BarUtils.setStatusBarLightMode(this, isStatusBarLightMode());
        }
        setContentView(getLayoutId());
        activity = this;
        NetworkChangeReceiver.addListener(this); // the class listens for network changes but nothing added it

        stateView = StateView.inject(this);
        unbinder = ButterKnife.bind(this);//ButterKnife视图绑定
        // lifecycleSubject is a PublishSubject and does not replay, so anything that subscribes
        // later in initView never sees CREATE.
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
        //EventBus总线框架注册
        if (getClass().isAnnotationPresent(BindEventBus.class) || eventBusEnabled) {
            EventBus.getDefault().register(this);
        }

        // Retry flow: show the loading state, then check the network again; a network type of 0
        // shows the empty state again, any other value restores content and calls onRetry to
        // reload.
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                stateView.showLoading();
                int networkType = KeyedCipher.getNetworkType(activity);
                if (networkType == 0) {
                    stateView.showEmpty();
                } else {
                    stateView.showContent();
                    onRetry();
                }
            }
        });

        stateView.setOnInflateListener(new StateView.OnInflateListener() {
            @Override
            public void onInflate(int layoutId, @NonNull View view) {
                // This listener runs when StateView inflates a state layout, so the back and retry
                // views exist only then and get their click handlers here.
                if (layoutId == R.layout.base_retry) {//无网络界面
                    ImageView imageView = view.findViewById(R.id.image_back);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            finish();
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                } else if (layoutId == R.layout.base_empty) {//空白页面
                    ImageView imageView = view.findViewById(R.id.image_back);
                    TextView textView = view.findViewById(R.id.tv_retry);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            finish();
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });

                    // The retry text repeats the network check without first showing the loading
                    // state.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            int networkType = KeyedCipher.getNetworkType(activity);
                            if (networkType == 0) {
                                stateView.showEmpty();
                            } else {
                                stateView.showContent();
                                onRetry();
                            }
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        });
        // initView runs before initData, both after binding and EventBus registration, so
        // subclasses can use bound views in either.
        initView();
        initData();
        // Startup and history screens skip the first load. For the others, a network type of 0
        // shows the empty state when shouldShowLoading allows it, and any other value calls
        // onRetry at once, so subclasses get their first load from onRetry.
        if (this instanceof StartupActivity || this instanceof HistoryActivity) {
        } else {
            int networkType = KeyedCipher.getNetworkType(activity);
            if (networkType == 0) {
                if (shouldShowLoading()) {
                    stateView.showEmpty();
                }
            } else {
                onRetry();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        disposeSubscription();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, DESTROY is published before anything is released, so subscribers
        // can still react while fields are set; then the listener, async work, dialog and bindings
        // are released, and EventBus is left using the same condition as at registration.
        MediaUtils.logWithClassName(tag, "onDestroy", this);
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        NetworkChangeReceiver.removeListener(this);
        disposeSubscription();
        clearDisposables();
        dismissLoading();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (getClass().isAnnotationPresent(BindEventBus.class) || eventBusEnabled) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        disposeSubscription();
        // Enter animation 0 means no animation for the screen underneath, while this one slides
        // out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * These network callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void onWifiAvailable() {

    }

    @Override
    public void onMobileAvailable() {

    }

    @Override
    public void onNetworkUnavailable() {

    }
}
