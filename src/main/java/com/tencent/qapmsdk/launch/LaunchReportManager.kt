/*
 * Stores launch-timing JSON as files in a "launch" folder under the SDK root path and turns them
 * into metric and slow-launch ("singleton") reports on a background Handler. saveLaunchReport
 * writes a file and sets the current stage to that file's timestamp. start and updateStage keep
 * pushing back two delayed messages: message 1 fires after 1 s of quiet and runs
 * flushPendingFiles, and message 2 fires after 10 s and runs processReadyFiles, which scans the
 * folder and sends each matching file to a reporter chosen by its file name. Report callbacks
 * delete a file on success and raise its "$n" retry suffix on failure.
 */
package com.tencent.qapmsdk.launch

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.tencent.qapmsdk.base.config.ConfigManager
import com.tencent.qapmsdk.base.config.DefaultPluginConfig
import com.tencent.qapmsdk.base.meta.BaseInfo
import com.tencent.qapmsdk.base.reporter.ReporterManager
import com.tencent.qapmsdk.base.reporter.upload.data.ReportResult
import com.tencent.qapmsdk.common.callback.ResultCallbacks
import com.tencent.qapmsdk.common.json.JsonMerger
import com.tencent.qapmsdk.common.logger.Logger
import com.tencent.qapmsdk.common.thread.ThreadManager
import com.tencent.qapmsdk.common.util.FileUtil
import com.tencent.qapmsdk.common.util.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object LaunchReportManager : Handler.Callback {
    private const val FILE_TYPE_METRIC = "metric"
    private const val FILE_TYPE_LAUNCH = "launch"
    private const val FILE_TYPE_SINGLETON = "singleton"
    private const val FILE_TYPE_READY = "ready"

    /**
     * Stages whose singleton reports use the startup plugin id; reportSingleton sends every other
     * stage under otherPlugin's id.
     */
    private val XLABEL_STAGES = listOf(
            "FIRST",
            "COLD",
            "WARM",
            "PREPARE",
            "PREHEAT")

    /**
     * Every message is handled on ThreadManager's looper, so all folder scans and report building
     * run there rather than on the caller's thread.
     */
    private var handler: Handler? = Handler(ThreadManager.getLooper(), this)
    /**
     * Stays empty when FileUtil.getRootPath() is empty, and then every File(launchDir) below
     * points at that empty path.
     */
    private var launchDir = ""
    private var currentStage = ""
    private var started = false
    private const val READY_CHECK_DELAY = 10000L
    private const val STAGE_END_CHECK_IDLE = 1000L
    /**
     * Set by flushPendingFiles to the stage that just went quiet; reportLaunch gives the user-end
     * phase only to files whose name contains this value.
     */
    private var finishedTag = ""

    init {
        if (!TextUtils.isEmpty(FileUtil.getRootPath())) {
            launchDir = FileUtil.getRootPath() + File.separator + "launch"
            val dir = File(launchDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
    }

    /**
     * Returns false in every branch, so after this callback the Handler also runs its own
     * handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                flushPendingFiles()
                return false
            }

            2 -> {
                processReadyFiles()
                return false
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Works as a debounce: each non-empty stage after start() cancels and re-posts both messages,
     * so the flush runs only once 1 s passes with no new stage. currentStage is updated even
     * before start() or when the stage is empty.
     */
    @JvmStatic
    fun updateStage(stage: String) {
        if (!TextUtils.isEmpty(stage) && started) {
            handler?.removeMessages(1)
            handler?.sendEmptyMessageDelayed(1, STAGE_END_CHECK_IDLE)
            handler?.removeMessages(2)
            handler?.sendEmptyMessageDelayed(2, READY_CHECK_DELAY)
        }
        currentStage = stage
    }

    /**
     * Only the first call schedules anything; later calls return at once because started stays
     * true.
     */
    fun start() {
        if (started) {
            return
        }
        started = true
        handler?.removeMessages(1)
        handler?.sendEmptyMessageDelayed(1, STAGE_END_CHECK_IDLE)
        handler?.removeMessages(2)
        handler?.sendEmptyMessageDelayed(2, READY_CHECK_DELAY)
    }

    /**
     * Reports only regular files whose name contains "ready$" and whose trailing retry count is
     * below 4. A null listFiles() result, for a missing or unreadable folder, is skipped.
     */
    private fun processReadyFiles() {
        val dir = File(launchDir)
        val list = dir.listFiles()
        if (list != null) {
            val numTask = list.size
            for (i in 0 until numTask) {
                val file = list[i]
                if (file.isFile && file.name.contains("$FILE_TYPE_READY$")) {
                    if (isRetryable(file)) {
                        dispatchFile(File(file.absolutePath))
                    }
                }
            }
        }
    }

    /**
     * Parses the text after the last "$" as a count: "x$3" gives true and "x$4" gives false. A
     * name with no "$" or with a non-numeric suffix throws inside the try and returns false.
     */
    fun isRetryable(file: File?): Boolean {
        return try {
            val filename = file?.name ?: ""
            val prefixLen = filename.lastIndexOf("$") + 1
            val index = filename.substring(prefixLen)
            index.toInt() < 4
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Records the quiet stage as finishedTag, then clears currentStage. updateStage("") does not
     * reschedule, because it skips an empty stage.
     */
    private fun flushPendingFiles() {
        val dir = File(launchDir)
        if (!dir.exists()) {
            return
        }
        val list = dir.listFiles()
        if (list != null) {
            val numTask = list.size
            for (i in 0 until numTask) {
                val file = list[i]
                if (file.name.contains(currentStage)) {
                    file.renameTo(File(file.absolutePath + ""))
                }
            }
        }
        finishedTag = currentStage
        updateStage("")
    }

    /**
     * Expects "phases", "start_time", "end_time", "stage" and, for slow launches, "stack". A
     * missing key throws JSONException, which dispatchFile catches by deleting the file.
     */
    private fun reportLaunch(file: File) {
        val content = FileUtil.readFile(file.absolutePath)
        val launchJSONObject = JSONObject(content)

        var launchEndPoint: PhaseRecord? = null
        var launchPendPhase: ArrayList<PhaseRecord>? = null
        // the stage that just finished may have been ended by the user
        if (file.name.contains(finishedTag)) {
            // When the user-end phase exists, the phases still remaining are added to both
            // payloads. LaunchPhase is reset whenever the name matches, whether or not that phase
            // was found.
            launchEndPoint = LaunchPhase.findPhase("LAUNCH_END_BY_USER")
            if (launchEndPoint != null) {
                launchPendPhase = LaunchPhase.getRemainingPhases()
            }
            LaunchPhase.reset()
        }

        val phasesJSONArray = launchJSONObject.getJSONArray("phases")
        var startTime = launchJSONObject.getLong("start_time")
        var endTime = launchJSONObject.getLong("end_time")
        val stage = launchJSONObject.getString("stage")
        val timeout = stageTimeout(stage)
        // Example: start 1000 and end 32000 give 31000 > 30000, so the run is flagged as a timeout
        // and no singleton is built below.
        val isTimeout = endTime - startTime > 30000

        // Only moves the end later. Example: end 5000 and a user-end exit at 6200 give 6200, but
        // an exit at 4800 keeps 5000.
        endTime = launchEndPoint?.takeIf { it.exitTime > endTime }?.exitTime ?: endTime

        // report metric
        val metric = buildMetricPayload(phasesJSONArray,
                startTime, endTime, timeout, launchPendPhase, isTimeout)
        // The metric file takes the launch file's path with "launch$" replaced by "metric$". If
        // the name has no such text, the metric file overwrites the same path.
        val metricFilePath = file.absolutePath.replace("$FILE_TYPE_LAUNCH$", "$FILE_TYPE_METRIC$")
        FileUtil.writeFile(metricFilePath, metric.toString(), false)
        reportMetric(File(metricFilePath))

        // report singleton
        val costTime = endTime - startTime
        // Example: COLD threshold 3000 and cost 4000 write a singleton, while cost 2999, or any
        // run flagged as timed out, does not.
        if (costTime >= timeout && !isTimeout) {
            val stackJSONObject = launchJSONObject
                    .getJSONObject("stack")
            val singleton = buildSingletonPayload(stage,
                    phasesJSONArray, stackJSONObject, startTime, endTime, timeout, launchPendPhase)
            val fpSingleton = file.absolutePath.replace("$FILE_TYPE_LAUNCH$",
                    "$FILE_TYPE_SINGLETON$")
            FileUtil.writeFile(fpSingleton, singleton.toString(), false)
            reportSingleton(File(fpSingleton))
        }

        // Runs only when every step above succeeded, so the launch file is removed only after its
        // reports were handed off.
        file.delete()
    }

    /**
     * Wraps the payload as "analyze_launch.json" inside a new zip and reports it with the zip path
     * as file_key. Any exception deletes the payload file.
     */
    private fun reportSingleton(file: File) {
        try {
            val content = FileUtil.readFile(file.absolutePath)
            val jsonObject = JSONObject(content)
            val stage = jsonObject.optString("stage")
            var pluginId = ConfigManager.startUpPlugin.pluginId
            if (!XLABEL_STAGES.contains(stage)) {
                pluginId = ConfigManager.otherPlugin.pluginId
            }
            val reportJson = JSONObject()
            val metaJson = JSONObject()
            metaJson.put("plugin", pluginId)
            reportJson.put("meta", metaJson)

            val dataarr = JSONArray()
            val dataObj = JSONObject()
            //page value
            dataObj.put("page_id", "background")
            //file_key value
            val outFile = launchDir + "/" + FILE_TYPE_LAUNCH + "_" + System.currentTimeMillis() + ".zip"
            val map = HashMap<String, String>()
            map["analyze_launch.json"] = jsonObject.toString()
            if (!FileUtil.zipFiles(null, outFile, false, map)) {
                File(outFile).delete()
                return
            }
            dataObj.put("file_key", outFile)
            // Reads the report time from the text before the last "_": "123_singleton$0" gives
            // 123. Text that does not parse falls back to the current time.
            val name = file.name
            val outEndIndex = name.lastIndexOf("_")
            val out = name.substring(0, outEndIndex)
            try {
                val time = out.toLong()
                dataObj.put("time", time)
            } catch (e: Exception) {
                dataObj.put("time", System.currentTimeMillis())
            }
            dataarr.put(dataObj)
            reportJson.put("data", dataarr)
            val result = ReportResult(0,
                    "", true, 1L, 1L, reportJson, true, false,
                    BaseInfo.userMeta.userId)
            result.setRetryable(false)
            result.setHasFile(true)
            ReporterManager.report(result, SingletonReportCallback(file), false)
        } catch (throwable: Throwable) {
            file.delete()
        }
    }

    /**
     * Skips launch-end phases and then adds the trailing user phases. is_slow uses a strict ">",
     * so a cost equal to the timeout still produces a singleton but with is_slow "false".
     */
    private fun buildSingletonPayload(stage: String, phases: JSONArray,
                                      stackinfo: JSONObject, startTime: Long,
                                      endTime: Long, timeout: Int,
                                      trailingPhases: ArrayList<PhaseRecord>?): JSONObject {
        val result = JSONObject()
        val costTime = endTime - startTime
        result.put("cost_time", costTime)
        result.put("is_slow", (costTime > timeout).toString())
        result.put("stack", stackinfo)
        result.put("stage", stage)
        val phasesInfo = JSONArray()
        for (i in 0 until phases.length()) {
            val obj = phases.getJSONObject(i)
            val phaseName = obj.getString("phaseName")
            if (LaunchPhase.getLaunchEndPhases().contains(phaseName)) {
                continue
            }
            val entryTime = obj.getLong("entryTime")
            val exitTime = obj.getLong("exitTime")
            phasesInfo.put(buildPhaseSummary(phaseName, entryTime, exitTime))
        }
        for (record in (trailingPhases ?: emptyList())) {
            phasesInfo.put(buildPhaseSummary(record.phaseName, record.entryTime, record.exitTime))
        }
        result.put("phases", phasesInfo)
        return result
    }

    /**
     * Merges BaseInfo.publicInfo into the stored metric JSON before reporting. Unreadable or
     * invalid content deletes the file.
     */
    private fun reportMetric(file: File) {
        try {
            val content = FileUtil.readFile(file.absolutePath)
            val jsonObject = JSONObject(content)
            val metric = JsonMerger.merge(BaseInfo.publicInfo, jsonObject)
            val result = ReportResult(0, "",
                    true, 1L, 1L, metric,
                    true, false,
                    BaseInfo.userMeta.userId)
            result.setRetryable(false)
            ReporterManager.report(result, MetricReportCallback(file), false)
        } catch (throwable: Throwable) {
            file.delete()
        }
    }

    /**
     * A path without "$" gets "$0"; "a$2" becomes "a$3". After four failures the suffix reaches 4
     * and isRetryable rejects the file. Errors during the rename are ignored.
     */
    private fun incrementFileIndex(file: File) {
        try {
            val newPath: String
            val path = file.absolutePath
            if (!path.contains("$")) {
                newPath = path + "$0"// first init file name
            } else {
                val filename = file.name
                val index = filename.substring(filename.lastIndexOf("$") + 1)
                val prefixLen = path.lastIndexOf("$") + 1
                val prefix = path.substring(0, prefixLen)
                newPath = prefix + (index.toInt() + 1).toString()
            }
            file.renameTo(File(newPath))
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Ties the outcome of the upload to the file on disk: success deletes it, and failure bumps
     * its retry suffix so a later scan can try again.
     */
    class SingletonReportCallback(private val file: File) : ResultCallbacks.ResultCallback {
        override fun onFailure(errorCode: Int, errorMsg: String?, dbId: Int) {
            LaunchReportManager.incrementFileIndex(file)
        }

        override fun onSuccess(successCode: Int, dbId: Int) {
            file.delete()
        }
    }

    /**
     * Same outcome handling as SingletonReportCallback, used for metric files.
     */
    class MetricReportCallback(private val file: File) : ResultCallbacks.ResultCallback {
        override fun onFailure(errorCode: Int, errorMsg: String?, dbId: Int) {
            LaunchReportManager.incrementFileIndex(file)
        }

        override fun onSuccess(successCode: Int, dbId: Int) {
            file.delete()
        }
    }

    /**
     * 保存 Launch 耗时的上报文件
     */
    @JvmStatic
    fun saveLaunchReport(source: JSONObject?) {
        // A null source is ignored. The file is named "<millis>_launch", and updateStage receives
        // the same millis, so the quiet stage names this file.
        source?.let {
            val ts = System.currentTimeMillis()
            val fp = launchDir + File.separator + ts + "_" + FILE_TYPE_LAUNCH
            FileUtil.writeFile(fp, it.toString(), false)
            updateStage(ts.toString())
        }
    }

    /**
     * is_default is the string "true" or "false", depending on whether LaunchPhase lists the phase
     * as a default phase.
     */
    @Throws(JSONException::class)
    private fun buildPhaseSummary(stage: String, entry: Long, exit: Long): JSONObject {
        val result = JSONObject()
        result.put("phase_name", stage)
        result.put("start_time", entry)
        result.put("end_time", exit)
        result.put("is_default", LaunchPhase.getDefaultPhases().contains(stage).toString())
        return result
    }

    /**
     * FIRST, COLD and WARM read their thresholds from the startup plugin config, and any other
     * stage uses 2500 ms. The cast throws ClassCastException if startUpPlugin is a different
     * config type.
     */
    private fun stageTimeout(stage: String): Int {
        val config = ConfigManager.startUpPlugin as DefaultPluginConfig.StartUpSinglePlugin
        return when (stage) {
            "FIRST" -> config.firstLaunchThreshold
            "COLD" -> config.coldLaunchThreshold
            "WARM" -> config.warmLaunchThreshold
            else -> 2500
        }
    }

    /***
     * 按阶段耗时上报
     */
    private fun buildMetricPayload(
            phases: JSONArray, startTime: Long, endTime: Long,
            timeout: Int, trailingPhases: ArrayList<PhaseRecord>?,
            isTimeout: Boolean): JSONObject {
        // Each phase becomes two events, one for entry and one for exit, then the trailing user
        // phases are added the same way.
        val result = JSONObject()
        result.put("zone", "default")
        result.put("plugin", ConfigManager.metricPlugin.pluginId)
        result.put("immediates", JSONArray())
        val tags = JSONArray()
        for (i in 0 until phases.length()) {
            val phase = phases.getJSONObject(i)
            val stage = phase.getString("stage")
            val phaseName = phase.getString("phaseName")
            val entryTime = phase.getLong("entryTime")
            var exitTime = phase.getLong("exitTime")
            // A launch-end phase is stretched to the report's end time, which may be the user-end
            // exit chosen in reportLaunch.
            exitTime = if (LaunchPhase.getLaunchEndPhases().contains(phaseName)) endTime else exitTime
            tags.put(buildPhaseEvent(stage, phaseName, entryTime, exitTime, startTime, endTime,
                    timeout, 0, isTimeout))
            tags.put(buildPhaseEvent(stage, phaseName, entryTime, exitTime, startTime, endTime,
                    timeout, 1, isTimeout))
        }
        for (record in (trailingPhases ?: emptyList())) {
            tags.put(buildPhaseEvent(record.stage, record.phaseName, record.entryTime,
                    record.exitTime, startTime, endTime,
                    timeout, 0, isTimeout))
            tags.put(buildPhaseEvent(record.stage, record.phaseName, record.entryTime,
                    record.exitTime, startTime, endTime, timeout,
                    1, isTimeout))
        }
        result.put("manu_tags", tags)
        return result
    }

    @Throws(JSONException::class)
    private fun buildPhaseEvent(
            stage: String, phaseName: String,
            entryTime: Long, exitTime: Long,
            startTime: Long, endTime: Long,
            timeout: Int, eventType: Int, isTimeout: Boolean): JSONObject {
        // Type 0 marks entry with duration 0, and type 1 marks exit with the full duration.
        // Example: entry 1500 and exit 4000 give event times 1.5 and 4.0 s and a duration of 2500.
        val event = JSONObject()
        event.put("event_time", (if (eventType == 0) entryTime else exitTime) / 1000.0)
        event.put("tag_id", startTime)
        event.put("during_time", if (eventType == 0) 0L else exitTime - entryTime)
        event.put("type", eventType)
        event.put("stage", stage)
        event.put("sub_stage", phaseName)
        event.put("extra_info", "")
        event.put("process_name", Logger2.getProcessName(BaseInfo.app))
        // Judged on the whole launch and not on this phase, so every event from one report carries
        // the same is_slow value.
        event.put("is_slow", if (endTime - startTime > timeout) 1 else 0)
        event.put("is_timeout", if (isTimeout) 1 else 0)
        return event
    }

    /**
     * The name checks are independent, so a name containing several type words is sent to each
     * matching reporter. Only failures of the launch path are logged.
     */
    private fun dispatchFile(file: File) {
        if (file.name.contains(FILE_TYPE_METRIC)) {
            reportMetric(file)
        }
        if (file.name.contains(FILE_TYPE_SINGLETON)) {
            reportSingleton(file)
        }
        if (file.name.contains(FILE_TYPE_LAUNCH)) {
            try {
                reportLaunch(file)
            } catch (e: Throwable) {
                file.delete()
                Logger.instance.w("QAPM_launch_LaunchReportManager", "maybe launch report failed, ${e.message}")
            }
        }
    }
}
