/*
 * Plugin wrapper that switches native looper reporting on and off. start installs CustomReport
 * only when SDKConfig.LAUNCH_SWITCH ANDed with c_2.c_4.h is positive, and stop uninstalls it.
 */
package com.tencent.qapmsdk.looper

import com.tencent.qapmsdk.base.config.SDKConfig
import com.tencent.qapmsdk.base.config.c_2
import com.tencent.qapmsdk.base.listener.IBaseListener
import com.tencent.qapmsdk.base.monitorplugin.QAPMMonitorPlugin
import com.tencent.qapmsdk.looper.custom.CustomReport

class NativeLooperMonitor : QAPMMonitorPlugin() {
    override fun start() {
        if ((SDKConfig.LAUNCH_SWITCH and c_2.c_4.h) <= 0) {
            return
        }

        CustomReport.install()
    }

    override fun stop() {
        CustomReport.uninstall()
    }

    override fun clearUp() {}

    override fun setListener(listener: IBaseListener) {}

}
