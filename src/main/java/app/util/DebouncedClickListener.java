/*
 * Click listener that calls onSingleClick only when more than 1000 ms have passed since the
 * previous tap, wrapped in instrumentation enter and exit calls.
 */
package app.util;

import android.view.View;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

/**
 * 防抖点击，防止1秒内连续点击
 */
@QAPMInstrumented
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private static final int CLICK_INTERVAL_MS = 1000;
    public abstract void onSingleClick(View v);
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        long now = System.currentTimeMillis();
        if (now - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime=now;
            onSingleClick(v);
        } else {
            // A rejected tap still resets the timer, so taps at t, t+800 and t+1600 fire only at
            // t.
            lastClickTime=now;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }
}
