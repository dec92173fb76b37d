/*
 * Records one timed phase of a stage along with the thread that created it. The entry time is
 * taken at construction and the exit time when markEnded is called. toJson gives the keys that
 * LaunchReportManager reads back from "phases".
 */
package com.tencent.qapmsdk.launch

import org.json.JSONObject

class PhaseRecord(val stage: String = "", val phaseName: String = "") {

    var entryTime: Long = System.currentTimeMillis()

    var exitTime: Long = 0L

    private val threadId = Thread.currentThread().id

    private val threadName = Thread.currentThread().name

    private var ended = false

    fun isEnded(): Boolean {
        return ended
    }

    /**
     * exitTime stays 0 until this is called. Calling it again moves exitTime to the later time.
     */
    fun markEnded() {
        ended = true
        exitTime = System.currentTimeMillis()
    }

    fun toJson(): JSONObject {
        return JSONObject()
                .put("stage", stage)
                .put("phaseName", phaseName)
                .put("entryTime", entryTime)
                .put("exitTime", exitTime)
                .put("threadId", threadId)
                .put("threadName", threadName)
    }

}
