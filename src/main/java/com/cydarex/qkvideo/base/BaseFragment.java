/*
 * Provides shared helpers for fragments: factory methods for empty, no-network and preload state
 * views, a loading dialog rebuilt on each show, and empty hooks onRetry, initView and initData for
 * subclasses. The state views and the dialog are built from getActivity or getContext, so they
 * must be created while the fragment is attached.
 */
package com.cydarex.qkvideo.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.widget.LoadingDialog;
import app.drawable.LoadingDrawable2;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends SupportFragment {

    /**
     * Full class name including the package, unlike the simple name BaseActivity uses.
     */
    public final String tag = getClass().getName();
    private LoadingDialog loadingDialog;

    /**
     * {@link 暂无数据页面}
     *
     * @param parent 容器
     */
    public View createEmptyView(ViewGroup parent) {
        // Tapping anywhere on the empty view calls onRetry.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, parent, false);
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
     * {@link 无网络状态下的View视图}
     *
     * @param parent 容器
     */
    public View createNoNetworkView(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_network, parent, false);
        // Only the connect button calls onRetry here, whereas BaseActivity's version reacts to
        // taps on the whole view.
        View viewBtn = view.findViewById(R.id.network_btn_connect);
        viewBtn.setOnClickListener(new View.OnClickListener() {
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
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_preload_view, parent, false);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        LoadingDrawable2 loadingDrawable2 = new LoadingDrawable2();
        // A 40dp square converted to pixels and tinted with default_font_orange replaces the
        // progress bar's indeterminate drawable.
        int size = DensityUtils.dpToPx(40.0F);
        loadingDrawable2.setBounds(0, 0, size, size);
        loadingDrawable2.setColor(getResources().getColor(R.color.default_font_orange));
        progressBar.setIndeterminateDrawable(loadingDrawable2);
        return view;
    }

    /**
     * {@link 加载错误的时候请求重试回调}
     */
    public void onRetry() {
    }

    /**
     * 视图创建后初始化视图
     */
    public void initView() {
    }

    /**
     * 视图创建后初始化数据
     */
    public void initData() {
    }

    /**
     * {@link 显示Loading}
     */
    public void showLoading() {
        // An existing dialog is dismissed and a fresh one built on each call, so only one is held;
        // getContext returns null once the fragment is detached.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .build();
        } else {
            loadingDialog.dismiss();
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .build();
        }
        loadingDialog.show();
    }

    /**
     * {@link 隐藏Loading}
     */
    public void dismissLoading() {
        // Does nothing if showLoading was never called or the dialog is already closed.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
