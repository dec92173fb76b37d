/*
 * Shows the DJX SDK's short-drama feed inside the fragment's fl_container frame. If the SDK has
 * already started, initData places the feed at once. Otherwise initDramaSdk puts a preload view in
 * the frame and then initializes and starts the SDK. On success that view is swapped for the feed;
 * on failure it is swapped for a no-network view, and onRetry can replace that by starting again.
 * Once the feed's widget exists, this fragment passes its hidden, pause, resume and visibility
 * callbacks on to the widget's own fragment.
 */
package com.cydarex.qkvideo.ui.drama;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXDramaDetailDelegate;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseMainFragment;

import app.AppConfig;

import me.yokeyword.fragmentation.SupportFragment;

public class DramaMainFragment extends BaseMainFragment {
    @BindView(R.id.fl_container)
    public FrameLayout flContainer;
    /**
     * Null until showDrawFragment creates it; each lifecycle forward below checks it, so those
     * calls do nothing before the feed exists.
     */
    private IDJXWidget drawWidget;
    private View placeholderView;
    private View fallbackView;
    private boolean drawShown;

    public static SupportFragment newInstance() {
        return new DramaMainFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drama_main;
    }

    @Override
    public void initData() {
        if (!DJXSdk.isStartSuccess()) {
            initDramaSdk();
        } else {
            showDrawFragment();
        }
    }

    @Override
    public void onRetry() {
        // Does nothing once the SDK has started, so a retry after success leaves the frame as it
        // is.
        if (!DJXSdk.isStartSuccess()) {
            initDramaSdk();
        }
    }

    /**
     * 初始化相关sdk
     */
    private void initDramaSdk() {
        // Removes the no-network view left by an earlier failed start, so a retry does not stack
        // it under the new preload view.
        if (fallbackView != null) {
            flContainer.removeView(fallbackView);
        }
        placeholderView = createPreloadView(flContainer);
        flContainer.addView(placeholderView);
        // Init runs before start and carries the debug flag from AppConfig; the JSON asset name is
        // handed to the SDK as given.
        DJXSdkConfig.Builder builder = new DJXSdkConfig.Builder().debug(AppConfig.isDebug);
        DJXSdk.init(getContext(), "SDK_Setting_5358859.json", builder.build());
        DJXSdk.start(new DJXSdk.StartListener() {
            @Override
            public void onStartComplete(boolean isSuccess, String msg) {
                if (isSuccess) {
                    // The preload view was added as a plain view, so it is removed by hand; the
                    // fragment replace in showDrawFragment only swaps fragments in the container.
                    if (placeholderView != null) {
                        flContainer.removeView(placeholderView);
                    }
                    showDrawFragment();
                } else {
                    // The fallback appears one second after a failed start, and the preload view
                    // stays visible until then.
                    flContainer.postDelayed(() -> {
                        showFallback();
                    }, 1000);
                }
            }

            private void showFallback() {
                // The no-network view is added only when a preload view exists, and it takes that
                // view's place in the frame.
                if (placeholderView != null) {
                    flContainer.removeView(placeholderView);
                    fallbackView = createNoNetworkView(flContainer);
                    flContainer.addView(fallbackView);
                }
            }
        }); //sdk start
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (drawWidget != null) {
            drawWidget.getFragment().onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawWidget != null) {
            drawWidget.getFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (drawWidget != null) {
            drawWidget.getFragment().onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (drawWidget != null) {
            drawWidget.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

    public void showDrawFragment() {

        // With no factory nothing is created, and the frame keeps whatever it already shows.
        if (DJXSdk.factory() == null) {
            return;
        }
        // The enter delegate decides what a tap on a drama entry does: here it opens
        // DramaApiDetailActivity with the tapped drama.
        drawWidget = DJXSdk.factory().createDraw(DJXWidgetDrawParams.obtain()
                .adOffset(0)
                .drawContentType(1)
                .drawChannelType(1)
                .hideChannelName(true)
                .hideDramaInfo(false)
                .hideDramaEnter(false)
                .dramaFree(1)
                .bottomOffset(ConvertUtils.dp2px(3))
                .setEnterDelegate(new IDJXDramaDetailDelegate() {
                    @Override
                    public void onEnter(Context context, DJXDrama drama, int index) {
                        // The drama and its entry source reach the activity through companion
                        // setters rather than Intent extras, so both are set before startActivity.
                        DramaApiDetailActivity.Companion.setDrama(drama);
                        DramaApiDetailActivity.Companion.setEnterFrom(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED);
                        Intent intent = new Intent(context, DramaApiDetailActivity.class);
                        startActivity(intent);
                    }
                })
                .hideClose(true, null));

        Fragment drawFragment = drawWidget.getFragment();
        // The feed starts marked as not visible; the setUserVisibleHint override above later
        // forwards the real visibility.
        drawFragment.setUserVisibleHint(false);


        // Uses the activity's fragment manager with this fragment's own container id.
        // commitAllowingStateLoss lets the commit go through even if the SDK callback arrives
        // after the activity saved its state, but then this change is not kept in the saved state.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_container, drawFragment);
        transaction.commitAllowingStateLoss();
        drawShown = true;
    }


}
