/*
 * Watches the shared media store for new images and videos, and reports those whose file path
 * looks like a screenshot or screen recording. register attaches two UriObserver instances that
 * share one background thread. Each change lands in onUriChanged, which reads the newest row of
 * the changed table and matches its lowercased _data path against SCREENSHOT_KEYWORDS.
 * lastDateAdded carries over between calls, so a row is reported only when its date_added is newer
 * than the last report. The report itself is posted to the main thread.
 */
package app.screenshot

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import app.dmp.report.DmpReporter
import com.cydarex.qkvideo.App
import java.util.LinkedHashSet

@SuppressLint("StaticFieldLeak")
object ScreenshotDetector : UriObserver.UriChangeListener {
    private var appContext: Context? = null
    /**
     * Set by register and cleared by unregister; onUriChanged returns at once while it is null.
     */
    private var resolver: ContentResolver? = null
    private val mainHandler: Handler
    private val videoObserver: UriObserver
    private val imageObserver: UriObserver
    private var lastDateAdded: Long = 0
    private val SCREENSHOT_KEYWORDS = arrayOf(
        "screenshot",
        "screenshots",
        "Screenshot",
        "Screenshots",
        "screen_shot",
        "screen-shot",
        "screen shot",
        "screencapture",
        "Screencapture",
        "screen_capture",
        "screen-capture",
        "screen capture",
        "screencap",
        "Screencap",
        "screen_cap",
        "screen-cap",
        "screen cap",
        "screenrecorder",
        "Screenrecorder"
    )
    private val recentPaths: MutableSet<String> = LinkedHashSet()

    // 14: 图片截屏, 15: 录屏视频
    private fun reportType(type: String, cur: String) {

        // Any other type, including the one left for an unrecognised URI, sends nothing.
        if (type == "images") {
            DmpReporter.reportCaptureEvent(
                14,

                cur
            )
        } else if (type == "video")
            DmpReporter.reportCaptureEvent(
                15,
                cur
            )
    }

    /**
     * Any exception while querying or reading the row is caught and ignored, so a bad row only
     * loses that one notification.
     */
    override fun onUriChanged(selfChange: Boolean, uri: Uri) {

        try {

            val contentResolver = resolver ?: return
            // The branch below depends on this path: a path containing video reads the video
            // columns, and one containing images reads the image columns.
            val uriPath = if (uri.path != null) uri.path!!.lowercase() else ""
            var type = ""

            val isVideo = uriPath.contains("video")
            // Sorted newest first so that moveToFirst lands on the latest insert.
            val cursor = contentResolver.query(
                uri, null,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " desc"
            ) ?: return
            // Closed here because an empty result never reaches the use block below.
            if (!cursor.moveToFirst()) {
                cursor.close()
                return
            }
            cursor.use {
                Log.e(javaClass.simpleName, "uriPath=====$uriPath,  uri=====$uri")
                var data = ""
                var relativePath = ""
                var dateAdd: Long = 0
                if (uriPath.contains("video")) {
                    type = "video"
                    val indexData = it.getColumnIndex("_data")
                    data = if (indexData > -1) it.getString(indexData).lowercase() else ""
                    val indexRelativePath = it.getColumnIndex("relative_path")
                    relativePath = if (indexRelativePath > -1) it.getString(indexRelativePath) ?: "" else ""
                    val indexDateAdd = it.getColumnIndex("date_added")
                    dateAdd = if (indexDateAdd > -1) it.getLong(indexDateAdd) else 0
                } else if (uriPath.contains("images")) {
                    type = "images"
                    // If date_added can't be read, lastDateAdded + 1 is used so the row still
                    // passes the newer-than check; for example, 500 becomes 501.
                    data = it.getString(it.getColumnIndex("_data")).lowercase()
                    dateAdd = try {
                        it.getLong(it.getColumnIndex("date_added"))
                    } catch (e: Exception) {
                        lastDateAdded + 1
                    }
                } else
                    type = ""


                Log.e(javaClass.simpleName, "type=====$type,  data=====$data,  uri=====$uri")
                Log.e(
                    javaClass.simpleName,
                    "type=====$type,  relativePath=====$relativePath,  uri=====$uri"
                )
                Log.e(
                    javaClass.simpleName,
                    "type=====$type,  dateAdd=====$dateAdd,  uri=====$uri${System.currentTimeMillis()}"
                )
                // Example: data .../pictures/screenshots/a.png with dateAdd 1000 and lastDateAdded
                // 900 matches screenshot, stores 1000 and reports once. A repeat notification for
                // the same row then fails dateAdd > lastDateAdded.
                for (keyWord in SCREENSHOT_KEYWORDS) {
                    if (data.contains(keyWord) && dateAdd > lastDateAdded) {
                        lastDateAdded = dateAdd
                        // Maps the last activity class name to a page tag that is sent with the
                        // event; unlisted activities give an empty tag.
                        val cur = when (val actname = App.instance.lastActivityName) {
                            "com.cydarex.qkvideo.ui.setting.SettingActivity" -> "us_set"
                            "com.cydarex.qkvideo.ui.video.VideoActivity" -> ""
                            "com.cydarex.qkvideo.ui.search.SearchActivity" -> "search"
                            "com.cydarex.qkvideo.ui.user.UserFavoriteActivity" -> "us_col"
                            "com.cydarex.qkvideo.ui.download.DownloadActivity" -> "us_download"
                            "com.cydarex.qkvideo.MainActivity" -> "index"
                            "com.cydarex.qkvideo.ui.screening.ScreeningActivity" -> "dr_bysc"
                            else -> {
                                ""
                            }
                        }

                        mainHandler.post {
                            reportType(type, cur)

                        }
                        // Stops after the first matching keyword, so one change sends at most one
                        // report.
                        break
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Both registrations pass true for descendants, so changes to single item URIs under each
     * collection also arrive.
     */
    @JvmStatic
    fun register(context: Context) {
        appContext = context
        val resolver = context.contentResolver ?: return
        this.resolver = resolver

        resolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true,
            videoObserver
        )
        resolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            imageObserver
        )

    }

    @JvmStatic
    fun unregister() {
        resolver?.unregisterContentObserver(videoObserver)
        resolver?.unregisterContentObserver(imageObserver)
        resolver = null
        appContext = null
    }

    /**
     * Both observers use one HandlerThread looper, so their callbacks run one at a time and
     * lastDateAdded is only changed on that thread.
     */
    init {
        val uriObserverHandler = HandlerThread("uriobserver")
        uriObserverHandler.start()
        val mhandler = Handler(uriObserverHandler.looper)
        mainHandler = Handler(Looper.getMainLooper())
        videoObserver = UriObserver(mhandler)
        videoObserver.setListener(ScreenshotDetector)
        imageObserver = UriObserver(mhandler)
        imageObserver.setListener(ScreenshotDetector)
    }
}
