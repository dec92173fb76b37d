/*
 * Packs native looper stack samples into a zipped JSON file and hands it to the SDK reporter for
 * upload. install must run first: it creates the nativeLooper directory and sets isInit, and
 * without it doLooperReport only logs a warning and returns. doLooperReport picks a plugin id from
 * the LooperEnum and checks it with com.tencent.qapmsdk.base.monitorplugin.a.b_4.e. It then posts
 * the JSON building, zipping and upload to reportHandler, so the calling thread does none of that
 * work. The zip is deleted when writing it fails and again in either upload callback.
 */
package com.tencent.qapmsdk.looper.custom

import android.os.Handler
import android.os.SystemClock
import com.tencent.qapmsdk.base.config.c_2
import com.tencent.qapmsdk.base.meta.BaseInfo
import com.tencent.qapmsdk.base.reporter.b_2
import com.tencent.qapmsdk.common.h.d_2
import com.tencent.qapmsdk.common.k.a_2
import com.tencent.qapmsdk.common.l.a
import com.tencent.qapmsdk.common.logger.Logger
import com.tencent.qapmsdk.common.util.e_2
import com.tencent.qapmsdk.common.util.i_2
import com.tencent.qapmsdk.looper.custom.looper.CustomLooperMeta
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Native looper 数据的打包与上报
 */
object CustomReport {

    private const val TAG = "QAPM_base_CustomReport"

    private var nativeLooperDir = ""

    /**
     * Gates doLooperReport. uninstall clears it, and the next install recomputes and recreates the
     * output directory.
     */
    private var isInit = false

    private var reportHandler: Handler? = null

    init {
        try {
            // If creating the handler throws, reportHandler stays null and every later report is
            // skipped by the ?.post call without any further log.
            reportHandler = Handler(a.a_5.c())
        } catch (e: Exception) {
            Logger.b_4.w(TAG, "init custom report failed, ${e.message}")
        }
    }

    /**
     * 上报 looper 数据
     * @param stacks 调用栈数据
     * @param stage  场景
     * @param duration 总耗时
     * @param firstCustomField 自定义字段1
     * @param secondCustomField 自定义字段2
     * @param type 上报的LooperType
     */
    @JvmStatic
    fun doLooperReport(
        stacks: ArrayList<CustomLooperMeta>?,
        stage: String,
        arch: String,
        duration: Long,
        firstCustomField: String,
        secondCustomField: String,
        type: LooperEnum
    ) {
        if (!isInit) {
            Logger.b_4.w(TAG, "custom looper is not init")
            return
        }

        try {
            var reportPluginId = 0

            // A type with no branch here leaves reportPluginId at 0, which the check below
            // rejects.
            when (type) {
                LooperEnum.DeadLock -> {
                    reportPluginId = c_2.e.g
                }
                LooperEnum.WatchDog -> {
                    reportPluginId = c_2.d.g
                }
                LooperEnum.HighCpu -> {
                    reportPluginId = c_2.c_4.g
                }
            }
            // The e call is evaluated before the zero test; either one failing drops the report
            // with a warning.
            if (!com.tencent.qapmsdk.base.monitorplugin.a.b_4.e(reportPluginId) || reportPluginId == 0) {
                Logger.b_4.w(TAG, "looper report is full， don't upload!")
                return
            }

            // Copied into a val so the posted lambda captures a fixed value rather than the local
            // var.
            val plugin = reportPluginId

            reportHandler?.post {
                // Null stacks still cost a posted task but produce no file and no upload.
                if (stacks == null) {
                    return@post
                }

                // 时间切片的事件列表
                val array = JSONArray()

                stacks?.let {
                    for (element in stacks) {
                        // A JSONException drops only this element; the remaining elements are
                        // still added.
                        try {
                            val item = JSONObject()
                            val threadArray = JSONArray()
                            // Elements without a timeSlice are skipped entirely and do not appear
                            // in the array.
                            element.timeSlice?.let {
                                for (thread in it) {
                                    val threadObj = JSONObject()
                                    val stackObj = JSONObject()

                                    val arrStack = JSONArray()

                                    thread.stacks?.let {
                                        for (item in it) {
                                            // Lines with at least two space-separated fields get
                                            // a_2.a applied to the second field, and the lookup
                                            // result is appended after a space; for example, a
                                            // line with fields f0 and f1 becomes that line plus a
                                            // space and the location found for f1. One-field lines
                                            // are kept unchanged.
                                            val strArray = item.split(" ")
                                            if (strArray.size >= 2) {
                                                val addrStr = a_2.a(strArray[1])
                                                val location = com.tencent.qapmsdk.common.k.d.a.a().a(addrStr)
                                                arrStack.put("$item $location")
                                            } else {
                                                arrStack.put(item)
                                            }
                                        }
                                    }

                                    stackObj.put("calls", arrStack)

                                    threadObj.put("", thread.id.toString())
                                    threadObj.put("name", thread.name)
                                    threadObj.put("cpu_usage", thread.cpuUsage)
                                    threadObj.put("frame", stackObj)
                                    threadArray.put(threadObj)
                                }
                                item.put("threads", threadArray)
                                item.put("duration", element.duration)
                                array.put(item)
                            }
                        } catch (e: JSONException) {
                            Logger.b_4.w(TAG, "looper data may be error, ${e.message}")
                        }
                    }
                }

                var fileName = ""

                try {
                    // Top-level document: total cost, stage, type value, process name, and the
                    // time slice array nested under stack.time_slices.
                    val mJson = JSONObject()
                    mJson.put("cost_time", duration)
                    mJson.put("stage", stage)
                    mJson.put("", type.value)
                    mJson.put("process_name", i_2.a_5.a(BaseInfo.a))
                    mJson.put("stack", JSONObject().put("time_slices", array))
                    val dumpMap = HashMap<String, String>()
                    dumpMap["analyze_native_looper.json"] = mJson.toString()
                    // The zip lives in nativeLooperDir and is named with the current uptime in
                    // milliseconds, e.g. looper_123456.zip.
                    fileName = "$nativeLooperDir/looper_${SystemClock.uptimeMillis()}.zip"
                    // If writing the zip reports failure, any file left at that path is deleted
                    // and nothing is uploaded.
                    if (!e_2.a_5.a(null, fileName, false, dumpMap)) {
                        File(fileName).delete()
                        return@post
                    }
                } catch (e: Exception) {
                    Logger.b_4.w(TAG, "looper data may be error, ${e.message}")
                    return@post
                }

                try {
                    val zipArray = JSONArray()
                    // The payload only references the zip by its path under file_key and carries
                    // the plugin id under meta.plugin.
                    zipArray.put(JSONObject().put("file_key", fileName))
                    val data = JSONObject().put("meta", JSONObject().put("plugin", plugin))
                    data.put("data", zipArray)

                    val target = com.tencent.qapmsdk.base.reporter.d.a.a(
                        0,
                        "",
                        true,
                        1L,
                        1L,
                        data,
                        true,
                        true,
                        BaseInfo.c.h
                    )
                    target.c(true)

                    // Both callbacks delete the zip, so the file only lives until the reporter
                    // answers.
                    b_2.a_5.a(target, object : d_2.a {
                        override fun onFailure(errorCode: Int, errorMsg: String?, dbId: Int) {
                            File(fileName).delete()
                        }

                        override fun onSuccess(successCode: Int, dbId: Int) {
                            File(fileName).delete()
                        }
                    }, false)

                } catch (e: Exception) {
                    Logger.b_4.w(TAG, "looper data may be error, ${e.message}")
                    return@post
                }
            }
        } catch (t: Exception) {
            Logger.b_4.w(TAG, "may be custom looper data is dirty, $t")
        }
    }

    fun install() {
        if (!isInit) {
            nativeLooperDir = File(e_2.a_5.b() + "/nativeLooper").let {
                it.mkdirs()
                it.absolutePath
            }
        }
        isInit = true
    }

    fun uninstall() {
        // Only clears the flag; tasks already posted to reportHandler still run to completion.
        isInit = false
    }
}
