/*
 * Sends one report as a multipart/form-data POST holding the report's params JSON under the field
 * json_str, optionally compressed and encrypted first. run() reads the plugin id from the report's
 * meta object, builds the body from the two part builders, derives the URL and headers, writes the
 * body, then reads the reply and passes it to handleResponse and isSuccess. A failed reply reposts
 * this same runnable on the handler while retries remain; once none remain, the failure is
 * recorded and the callback is told. Both builders clear and reuse one StringBuffer, so each
 * result is copied to a String before the next builder runs.
 */
package com.tencent.qapmsdk.base.reporter.delivery.http

import android.os.Handler
import android.text.TextUtils
import com.tencent.qapmsdk.base.config.SDKConfig
import com.tencent.qapmsdk.base.encrypt.SMUtils
import com.tencent.qapmsdk.base.meta.BaseInfo
import com.tencent.qapmsdk.base.meta.EncryptedPayload
import com.tencent.qapmsdk.base.reporter.delivery.ReporterTask
import com.tencent.qapmsdk.base.reporter.delivery.result.ReportResult
import com.tencent.qapmsdk.base.reporter.proxy.ReporterProxyHolder
import com.tencent.qapmsdk.common.logger.Logger
import com.tencent.qapmsdk.common.network.ResultCallbacks
import com.tencent.qapmsdk.common.util.ChecksumUtil
import com.tencent.qapmsdk.common.util.CodecUtil
import com.tencent.qapmsdk.common.util.StreamUtil
import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap

/**
 * Uploads a report as multipart form data, optionally encrypted, and schedules a retry on failure.
 */
class JsonUploadRunnableWithNewProtocol(

    private val url: String,
    private val resultObject: ReportResult,
    private val callback: ResultCallbacks.ResultCallback?,
    private val handler: Handler
) : ReporterTask(), Runnable {

    companion object {
        /**
         * Separates the multipart parts; the same value goes into the Content-Type header so the
         * server can split the body.
         */
        const val BOUNDRY = "27182818284590452353602874713526"
    }

    /**
     * Scratch buffer shared by both builders; each clears it first and returns a String copy.
     */
    private val buffer = StringBuffer(512)

    /**
     * With 2 retries left, the count becomes 1 and run executes again after 1800000 ms (30
     * minutes); at 0 nothing is posted.
     */
    private fun scheduleRetry() {
        if (getRetryTimes() > 0) {
            setRetryTimes(getRetryTimes() - 1)
            handler.postDelayed(this, 1800000L)
        }
    }

    private fun buildJsonPart(): String {
        //clear
        buffer.delete(0, buffer.length)

        // Part layout: "--" plus boundary, CRLF, disposition header, blank line, the JSON, CRLF.
        buffer.append("--")
            .append(BOUNDRY)
            .append("\r\n")
            .append("Content-Disposition: form-data; name=\"json_str\"\r\n\r\n")
            .append(resultObject.params.toString())
            .append("\r\n")

        return buffer.toString()
    }

    private fun buildBoundaryPart(): String {
        //clear
        buffer.delete(0, buffer.length)

        // A boundary followed by "--" closes the multipart body.
        buffer.append("--")
            .append(BOUNDRY)
            .append("--")
            .append("\r\n")

        return buffer.toString()
    }

    override fun run() {
        val logger = Logger.instance
        // Skips the upload when in pure mode with no token and the proxy flag for this app key is
        // false; the flag defaults to true.
        if (SDKConfig.PURE_QAPM && TextUtils.isEmpty(BaseInfo.token) && !ReporterProxyHolder.getInstance().getBoolean(BaseInfo.userMeta.appKey, true)) {
            return
        }
        // A missing meta object throws and drops the report with no retry or callback; an absent
        // plugin field gives 0.
        val plugin: Int = try {
            resultObject.params.getJSONObject("meta").optInt("plugin")
        } catch (e: Exception) {
            logger.w("QAPM_base_JsonUploadRunnableWithNewProtocol", "get plugin from meta may be fail, this report will be lose, ${e.message}")
            return
        }
        val jsonStr = buildJsonPart() + buildBoundaryPart()

        val file: EncryptedPayload?
        val fileUrl: URL
        if (resultObject.isEncrypt) {
            // On encryption failure the report is dropped: nothing is sent, retried or reported to
            // the callback.
            file = encryptPayload(jsonStr) ?: return
            // The iv and the encoded key travel in the query string, appended with "&" to whatever
            // url already holds.
            fileUrl = URL(url + "&iv=${file.iv}&key=${CodecUtil.encode(file.key)}&needDecode=0&format=2")
        } else {
            file = null
            fileUrl = URL(url)
        }
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "multipart/form-data;boundary=$BOUNDRY"
        headers["Authorize"] = BaseInfo.token
        val json = resultObject.params.toString()
        // The checksum covers the raw params JSON, not the multipart body, so it is the same
        // whether or not the body is encrypted.
        headers["INTCode"] = ChecksumUtil.checksum(json.toByteArray()).toString()
        if (resultObject.isEncrypt) {
            val header = file?.checkCode ?: ""
            headers["Check-Code"] = header
            // Matches the compression done in encryptPayload before encryption.
            headers["Content-Encoding"] = "gzip"
        }
        logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[qapm_report] file url: $fileUrl jsonObj: ${resultObject.params}")

        // A null connection ends the run silently.
        val connection = openConnection(headers, fileUrl) ?: return
        try {
            // use closes the output stream before the reply is read; the encrypted path sends the
            // ciphertext, the plain path the UTF-8 multipart text.
            DataOutputStream(connection.outputStream).use { out ->
                if (resultObject.isEncrypt) out.write(file!!.data)
                else out.write(jsonStr.toByteArray(charset("utf-8")))
            }
            val res = BufferedInputStream(connection.inputStream).use { input ->
                val response = StreamUtil.readString(input, 8192)
                logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[qapm_report]$response")
                response
            }
            handleResponse(plugin, res, true)
            if (isSuccess(res, true)) {
                logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[plugin::$plugin] report success")
                callback?.onSuccess(HttpURLConnection.HTTP_OK, resultObject.reportId)
            } else {
                logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[plugin::$plugin] report failed")
                // Only a failed reply can retry; the exception paths below report failure at once.
                if (getRetryTimes() > 0) {
                    //retry
                    scheduleRetry()
                } else {
                    recordFailure(plugin, connection.responseCode,
                            res, resultObject.extraInfo)
                    callback?.onFailure(700, res, resultObject.reportId)
                }
            }
        } catch (e: FileNotFoundException) {
            logger.e("QAPM_base_JsonUploadRunnableWithNewProtocol", "$e: not found")
            logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[plugin::$plugin] report failed, $e")
            callback?.onFailure(601, "FileNotFoundError", resultObject.reportId)
        } catch (e: Exception) {
            logger.exception("QAPM_base_JsonUploadRunnableWithNewProtocol", e)
            logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[plugin::$plugin] report failed, $e")
            // Unlike the 601 case, this passes 0 rather than the report id.
            callback?.onFailure(700, e.message, 0)
        } catch (e: Throwable) {
            // Zeroing the retry count keeps any retry already posted from sending again.
            setRetryTimes(0)
            logger.exception("QAPM_base_JsonUploadRunnableWithNewProtocol", e)
            logger.i("QAPM_base_JsonUploadRunnableWithNewProtocol", "[plugin::$plugin] report failed, $e")
            callback?.onFailure(700, e.message, 0)
        } finally {
            try {
                // Runs for every outcome once a connection exists; a disconnect error is only
                // logged.
                connection.disconnect()
            } catch (e: Exception) {
                logger.exception("QAPM_base_JsonUploadRunnableWithNewProtocol", "fail to disconnect, ignore", e)
            }
        }
    }

    /**
     * Compresses, then encrypts; any exception yields null.
     */
    private fun encryptPayload(data: String): EncryptedPayload? {
        return try {
            val input = CodecUtil.compress(data)
            SMUtils.encrypt(input)
        } catch (e: Exception) {
            Logger.instance.w("QAPM_base_JsonUploadRunnableWithNewProtocol", "json upload encrypt fail, don't upload!")
            null
        }
    }
}
