/*
 * Click listener for the config list's back icon. It forwards the click to the activity's
 * onBackPressed, so the icon returns the selected type the same way the system back key does,
 * wrapped in QAPM click enter and exit calls.
 */
package com.kwad.devTools;

import android.view.View;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

@QAPMInstrumented
public final class PosIdConfigListBackListener implements View.OnClickListener {
    public final PosIdConfigListActivity activity;

    public PosIdConfigListBackListener(PosIdConfigListActivity posIdConfigListActivity) {
        this.activity = posIdConfigListActivity;
    }

    @Override
    public final void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        activity.onBackPressed();
        QAPMActionInstrumentation.onClickEventExit();
    }
}
