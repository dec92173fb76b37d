/*
 * Each job start posts a message to a handler, which calls App's onSetupDone hook and then
 * finishes the job without asking for a retry.
 */
package com.cydarex.qkvideo.service

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import com.cydarex.qkvideo.App

class MyJobService : JobService() {

    @SuppressLint("HandlerLeak")
    private val handler = Handler Handler@{
        cleanupApp()
        jobFinished(jobParameters, false)
        return@Handler true
    }
    private var jobParameters: JobParameters? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        // The params must be stored before the message is sent, because the handler passes them to
        // jobFinished. Returning true keeps the job running until that call.
        jobParameters = params
        handler.sendEmptyMessage(0)
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        handler.removeMessages(0)
        return true
    }

    private fun cleanupApp() {
        App.getWeakInstance()?.onSetupDone()
    }
}
