/*
 * Shows a reward-ad prompt whose confirm button calls an optional RewardListener at most once per
 * five seconds and leaves the dialog open, while cancel dismisses it. The listener and the last
 * accepted click time live on the instance and are reached through static accessors from the click
 * handlers. As a result, each new dialog starts with a fresh throttle.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class RewardAdDialog extends Dialog {
    private Activity activity;

    public RewardAdDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    private TextView titleText;
    private FrameLayout container;
    private TextView cancelButton;
    private TextView sureButton;
    private LinearLayout rootLayout;
    /**
     * Epoch milliseconds of the last click passed on to the listener. It starts at 0, so the first
     * click is always far enough past it.
     */
    private long lastClickTime;


    private void initViews() {
        titleText = findViewById(R.id.tv_update_title);
        container = findViewById(R.id.fl_container);
        cancelButton = findViewById(R.id.btn_update_cancel);
        sureButton = findViewById(R.id.btn_update_sure);
        rootLayout = findViewById(com.fun.sdk.R.id.root);
    }

    public AdModel adModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_ad);
        adModel = new AdModel();
        initViews();
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                RewardListener listen = getListener(RewardAdDialog.this);
                // Without a listener the click does nothing and records no time, so the throttle
                // only starts once a listener exists.
                if (listen != null){
                    // ignore repeated clicks within 5 seconds
                    if (System.currentTimeMillis() - getLastClickTime(RewardAdDialog.this) < 5000){
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // The time is stored before the listener runs, so repeats are blocked even
                    // while a slow listener is still working or if it throws.
                    setLastClickTime(RewardAdDialog.this, System.currentTimeMillis());
                    listen.onReward();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    private RewardListener listener;

    public interface RewardListener {
        void onReward();
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public static RewardListener getListener(RewardAdDialog dialog){
        return dialog.listener;
    }

    public static long getLastClickTime(RewardAdDialog dialog){
        return dialog.lastClickTime;
    }

    public static long setLastClickTime(RewardAdDialog dialog, long lastClickTime){
        return dialog.lastClickTime = lastClickTime;
    }
}
