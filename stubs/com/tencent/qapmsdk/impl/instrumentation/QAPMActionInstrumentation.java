// Stand-in for Tencent QAPM (com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation):
// the monitoring SDK's hooks around user actions. Nothing is monitored; every hook does nothing.
package com.tencent.qapmsdk.impl.instrumentation;

import android.view.MenuItem;
import android.view.View;

public final class QAPMActionInstrumentation {

    private QAPMActionInstrumentation() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onLongClickEventEnter(View view, Object listener) {
    }

    public static void onLongClickEventExit() {
    }

    public static void onMenuItemClickEnter(MenuItem item, Object listener) {
    }

    public static void onMenuItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }

    public static void onKeyDownAction(int keyCode, String activityName) {
    }
}
