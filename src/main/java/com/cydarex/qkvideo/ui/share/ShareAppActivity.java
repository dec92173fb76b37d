/*
 * Shows the app's share screen with a QR code for a share link and a button that saves the code as
 * an image. onRetry requests the share data from ApiService.getShareInfo through HttpUtils. On
 * success, the returned share_url is encoded into a square QR bitmap that is kept in qrBitmap and
 * shown in imageQrcode; on failure, the state view switches to its retry state. The save button
 * writes qrBitmap through MediaUtils only after a fetch has succeeded, and the back arrow finishes
 * the activity.
 */
package com.cydarex.qkvideo.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.ShareBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.util.DebouncedClickListener;
import app.util.QrCodeUtils;
import app.util.MediaUtils;

import io.reactivex.disposables.Disposable;

@QAPMInstrumented
public class ShareAppActivity extends BaseActivity {
    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.header)
    public FrameLayout header;
    @BindView(R.id.image_qrcode)
    public ImageView imageQrcode;
    /**
     * This field is null until the first successful fetch, and the save click checks it before
     * trying to save.
     */
    private Bitmap qrBitmap;     //推广二维码
    @BindView(R.id.tv_save)
    public TextView tvSave;

    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, ShareAppActivity.class));
    }

    @Override
    public void onRetry() {
        // super.onRetry runs first, and then a new share-info request is issued each time this
        // method runs.
        super.onRetry();
        // toSubscribe receives the DESTROY event together with lifecycleSubject, which ties this
        // request to the activity's lifecycle up to its destruction.
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getShareInfo(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<ShareBean>>() {
            @Override
            public void onStart(@NonNull Disposable disposable) {
                // A still-active earlier request is disposed before the new one is stored, so
                // repeated retries cancel the older call instead of letting two responses race to
                // set the QR image.
                if (null != subscription && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = disposable;
                // The new subscription is also passed to addDisposable along with the activity's
                // other subscriptions.
                addDisposable(subscription);
            }

            @Override
            public void onSuccess(@NonNull ResponseBean<ShareBean> data) {
                // Width and height are both dp2px(120), so the code is 120dp square; at a screen
                // density of 3.0 that is a 360 by 360 pixel bitmap.
                qrBitmap = QrCodeUtils.encodeQrCode(data.getData().getShare_url(),
                        ConvertUtils.dp2px(120), ConvertUtils.dp2px(120));
                // A later successful response replaces both the stored bitmap and the image on
                // screen.
                imageQrcode.setImageBitmap(qrBitmap);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                // The default error handling runs first, and then the state view switches to its
                // retry state.
                super.onError(t);
                stateView.showRetry();
            }
        });
    }

    @Override
    public void initView() {
        // The back arrow only finishes this activity.
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                ShareAppActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // The saved image is the same bitmap that is shown on screen.
        tvSave.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Tapping before any successful fetch does nothing, because no bitmap exists yet.
                if (qrBitmap != null) {
                    MediaUtils.saveBitmap(ShareAppActivity.this, qrBitmap);
                }
            }
        });
    }

    /**
     * This layout must contain every id looked up in ShareAppActivity_ViewBinding, because each of
     * those lookups is required.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_share_app;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate, so the traced creation covers the base class
        // setup.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to QAPM and is then handled as usual by the base class.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart begin and end markers bracket super.onRestart.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The resume begin and end markers bracket super.onResume only; unlike the settings
        // screen, nothing is refreshed here.
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The start is reported to the state monitor before super.onStart runs.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop, which pairs it with the activityStarted call
        // made in onStart.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
