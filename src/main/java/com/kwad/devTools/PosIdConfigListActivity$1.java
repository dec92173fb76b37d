package com.kwad.devTools;

import android.view.View;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

@QAPMInstrumented
public final class PosIdConfigListActivity$1 implements View.OnClickListener {
    public final PosIdConfigListActivity this$0;

    public PosIdConfigListActivity$1(PosIdConfigListActivity posIdConfigListActivity) {
        this.this$0 = posIdConfigListActivity;
    }

    /**
     * Goes through onBackPressed rather than finish so the selection is still returned as the
     * activity result.
     */
    @Override
    public final void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        this$0.onBackPressed();
        QAPMActionInstrumentation.onClickEventExit();
    }
}
