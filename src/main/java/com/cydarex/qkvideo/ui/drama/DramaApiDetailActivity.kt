/*
 * Runs a short-drama player screen. A drama SDK widget fragment plays the episodes, with overlays
 * for an episode picker and an ad-gated unlock panel. The drama to play arrives through the
 * companion's drama field and is copied into currentDrama in initView; it drives the picker, the
 * widget parameters and all per-drama state. Unlock progress lives in two maps keyed by drama id,
 * one for the highest playable episode and one for the ad-unlocked episodes. CacheStore fills
 * them, the page-change and request-start callbacks check them to hold playback at the unlock
 * point, and grantUnlock updates and saves them. Unlocking starts in unlockFlowStart, which arms
 * the unlock button; when the SDK calls showCustomAd, handleUnlockAd either fetches a reward ad
 * and unlocks in onAdRewarded, or unlocks at once.
 */
package com.cydarex.qkvideo.ui.drama

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.cydarex.qkvideo.App
import com.cydarex.qkvideo.R
import com.cydarex.qkvideo.base.BaseActivity
import com.cydarex.qkvideo.base.BindEventBus
import com.cydarex.qkvideo.bean.AdData
import com.cydarex.qkvideo.bean.AdIdBean
import com.cydarex.qkvideo.bean.AdModel
import com.cydarex.qkvideo.bean.AppConfigBean
import com.cydarex.qkvideo.bean.DramaInfoBean
import com.cydarex.qkvideo.bean.ResponseBean
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent
import com.cydarex.qkvideo.utils.network.HttpUtils
import app.AppConfig
import app.ad.halfnative.RewardAdProvider
import app.api.ApiService
import app.dialog.PermissionDialog2
import app.dmp.report.DmpReporter
import app.model.CacheStub
import app.net.DefaultApiObserver
import app.util.DensityUtils
import app.util.MediaUtils
import app.util.SharedPrefsHelper
import store.CacheStore
import app.drawable.LoadingDrawable2
import java.lang.ref.WeakReference
import kotlin.math.ceil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description : 短剧API播放页
 */
@BindEventBus
class DramaApiDetailActivity : BaseActivity() {

    /**
     * Shared across instances; statusBarHeight is overwritten by init() and drama is read
     * once in initView(), so it must be set before the activity starts.
     */
    companion object {
        /**
         * Starts at -1 and is written only by init(), with the status bar height.
         */
        var statusBarHeight = -1
        /**
         * Passed to the widget params through from() in initDetailWidget, so it must be set before
         * the activity builds its widget.
         */
        var enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
        /**
         * Read once into currentDrama by initView(). If it is null, the drama-specific binding and
         * initDetailWidget are skipped, so no widget fragment is added.
         */
        var drama: DJXDrama? = null   // 通过缓存传需要播放的剧集过来
        /**
         * Intent extra read by fromGidLazy; when it is missing the value is -1.
         */
        const val KEY_FROM_GID = "from_gid"
        const val KEY_IS_FROM_CARD = "is_from_card"

        /**
         * Number of free episodes. It goes to the SDK config in initDetailWidget and is copied
         * into unlockBaseIndex when each instance is constructed, so changing it later does not
         * move that instance's default unlock point.
         */
        var freeSetCount = 3   // 广告解锁起始集

        /**
         * Episodes granted per reward. It is sent in the unlock confirm info, used as the loop
         * count in grantUnlock, and shown in the unlock labels and dialog text.
         */
        var adUnlockCount = 2  // 广告解锁几集

    }

    private val TAG = tag
    private var topTitleView: TextView? = null
    private var listTitleView: TextView? = null
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var statusView: TextView? = null
    private var unlockTextView: TextView? = null
    private var listRecycler: RecyclerView? = null
    private var titleRecycler: RecyclerView? = null
    private var listAdapter: DramaListAdapter? = null
    private var titleAdapter: DramaTitleAdapter? = null
    private var adModel: AdModel? = null
    /**
     * Wall-clock millis of the latest onDJXVideoPlay. It stays 0 until the first play, and
     * onDJXPageChange checks it to skip event 19 before anything has played.
     */
    private var lastPlayTime: Long = 0

    /**
     * Shared by every report of one ad attempt. requestRewardAd copies it into a local
     * requestTime, so all callbacks of that attempt carry the same value.
     */
    private var rewardRequestTime: Long = 0//开始请求广告（落库用）

    /**
     * Map from the last onDJXVideoPlay. The seek, app-out and stop reports reuse it because they
     * get no map of their own.
     */
    private var playExtras: MutableMap<String, Any?>? = null

    private var adManager: RewardAdProvider? = null// 广告管理类
    /**
     * Weak handle to the ad timeout timer, so onAdShow2 and onDestroy can cancel it.
     */
    private var countdownRef: WeakReference<CountDownTimer>? = null//广告超时用的对象
    /**
     * Set by onAdStatusChanged and cleared by unlockFlowStart. While it is true, a retry keeps
     * rewardRequestTime and skips the -1 report.
     */
    private var rewardPending = false   // 广告失败后为 true，此时再次请求沿用上次的请求时间

    private var blockView: View? = null   // 半透明的 容器
    /**
     * Drama whose id keys all per-drama state; onDramaSwitch replaces it when the SDK moves to
     * another drama.
     */
    private var currentDrama: DJXDrama? = null
    /**
     * Guards init() so the widget fragment is mounted once, even if both the SDK start callback
     * and the direct check in initView call it.
     */
    private var initialized = false
    private var widget: IDJXWidget? = null  // 中间播放器部分
    private var unlockButton: View? = null  // 用于点击广告按钮去解锁
    private var closeView: View? = null  // 点击半透明容器，隐藏当前集数列表
    private var selectView: View? = null   // 头部标题栏
    private var unlockView: View? = null     // 点击按钮去解锁的View

    private var bottomArea: View? = null     // 点击弹出 集数列表
    private var loadingView: View? = null    // 广告解锁时显示 动画
    private var progressBar: ProgressBar? = null    // 广告解锁时显示 动画

    /**
     * Default unlock point used when a drama has no stored progress.
     */
    private var unlockBaseIndex = freeSetCount // 解锁开始
    /**
     * Highest 1-based episode the viewer may play, per drama id; a missing entry means
     * unlockBaseIndex. Example: 3 free episodes plus one reward of 2 gives 5.
     */
    private val playedIndexMap = mutableMapOf<Long, Int>() // 短剧id-》解锁到第几集了
    /**
     * Episode numbers unlocked through rewards, per drama id. onDJXPageChange lets listed episodes
     * through, and sendVideoEvent reports isUnlock from this list.
     */
    private val unlockedIndexMap = mutableMapOf<Long, List<Int>>()  // 短剧id-》已解锁的集数列表

    /**
     * Reads the intent extra once; a missing extra yields -1.
     */
    private val fromGidLazy = lazy {
        intent?.getLongExtra(KEY_FROM_GID, -1)
    }
    /**
     * Updated only by onDJXVideoPlay, from the map's index.
     */
    private var playIndex = 1  // 当前正在播放第几集
    /**
     * Ref source sent with every player report. initView overwrites it from the ref intent extra,
     * falling back to the same default.
     */
    private var refSource: String = "首页"

    /**
     * Receives the SDK's unlock flow: unlockFlowStart shows the unlock panel, and showCustomAd
     * hands the ad work to handleUnlockAd.
     */
    private val unlockListener: IDJXDramaUnlockListener = object : IDJXDramaUnlockListener {

        override fun showCustomAd(
            drama: DJXDrama,
            callback: IDJXDramaUnlockListener.CustomAdCallback
        ) {
            // A widget is required because grantUnlock reads its current episode. Without one, the
            // callback is left unanswered here.
            widget?.let { handleUnlockAd(drama, it, callback) }
        }

        override fun unlockFlowEnd(
            drama: DJXDrama,
            errCode: IDJXDramaUnlockListener.UnlockErrorStatus?,
            map: Map<String, Any>?
        ) {
            Log.d(TAG, "unlockFlowEnd:${map?.toString()}")
        }

        override fun unlockFlowStart(
            drama: DJXDrama,
            callback: IDJXDramaUnlockListener.UnlockCallback,
            map: Map<String, Any>?
        ) {
            Log.d(TAG, "unlockFlowStart:${map?.toString()}")
            // Episode number for the panel title; it falls back to 1.
            val index = map?.get("index") as? Int ?: 1

            // Closes the episode picker overlay so the unlock panel is not hidden behind it.
            blockView?.visibility = View.GONE
            unlockView?.visibility = View.VISIBLE

            // The listener is replaced on each flow start, so the button always confirms with the
            // drama and callback of the latest flow, asking for adUnlockCount episodes by ad.
            unlockButton?.setOnClickListener {
                Log.d(TAG, "unlockFlowStart: freeSet-$adUnlockCount")
                callback.onConfirm(
                    DJXDramaUnlockInfo(
                        drama.id,
                        adUnlockCount,
                        DJXDramaUnlockMethod.METHOD_AD,
                        false
                    )
                )
            }

            val title = map?.get("title") as? String ?: ""
            val cover = map?.get("cover_image") as? String
			?: ""
            // Example: title X and index 4 gives "X · 第4集".
            titleView?.text = "${title} · 第${index}集"
            coverView?.let {
                MediaUtils().loadRoundedImage(cover, it, it.context, 4)
			}
            unlockTextView?.text = "看广告解锁${adUnlockCount}集"
			// Each new flow starts a fresh ad attempt, so requestRewardAd stamps a new request
			// time and sends the -1 report again.
			rewardPending = false  // 重点，要注意
        }
    }

    /**
     * Player callbacks. They hold playback at the unlock point on page changes and request starts,
     * rebuild the picker on a drama switch, and forward play state to sendVideoEvent.
     */
    private val dramaListener = object : IDJXDramaListener() {
        override fun onDJXRequestSuccess(list: List<MutableMap<String, Any?>>?) {
            super.onDJXRequestSuccess(list)
            list?.forEach {
                Log.d(TAG, "onDJXRequestSuccess:${it}")
            }
        }

        override fun onDJXRequestFail(
            code: Int,
            msg: String?,
            map: MutableMap<String, Any?>?
        ) {
            super.onDJXRequestFail(code, msg, map)
            Log.d(TAG, "onDJXRequestFail:${map?.toString()}")
            // A failed request is reported as event 5, with the SDK's code as the error code.
            sendVideoEvent("5", code.toString(), map)
        }

        override fun onDJXPageChange(position: Int, map: MutableMap<String, Any?>?) {
            super.onDJXPageChange(position, map)
            // Unlock point for the current drama, falling back to the default free count when
            // nothing is stored.
            val unlockPositionTemp = currentDrama?.let { playedIndexMap[it.id] } ?: unlockBaseIndex
            val unlockedList = currentDrama?.let { unlockedIndexMap[it.id] } ?: ArrayList()
            Log.d(TAG, "onDJXPageChange:${map?.toString()}")
            // Pages without an index in their map are ignored.
            val index = map?.get("index") as? Int ?: return
            // At or below the unlock point, playback is allowed. The unlock panel is hidden and,
            // once something has played, event 19 is reported.
            if (index <= unlockPositionTemp) {
                if (lastPlayTime != 0L) {
                    sendVideoEvent("19", "", map)
                }

                unlockView?.visibility = View.GONE
            } else {
                // Example with unlock point 3: index 4 is left alone, while index 5 that is not in
                // the unlocked list moves the pager back one page. Listed episodes pass.
                if (index > unlockPositionTemp + 1 && !unlockedList.contains(index)) {
                    // 需要解锁
                    widget?.setCurrentPage(position - 1)
                }
            }
        }

        override fun onDJXVideoOver(map: MutableMap<String, Any?>?) {
            super.onDJXVideoOver(map)
            Log.d(TAG, "onDJXVideoOver:${map?.toString()}")
        }

        override fun onDJXClose() {
            super.onDJXClose()
            Log.d(TAG, "onDJXClose")
        }

        override fun onDJXSeekTo(position: Int, time: Long) {
            super.onDJXSeekTo(position, time)
            Log.d(TAG, "onDJXSeekTo:")
            // Seek brings no map, so the map from the last play is reused.
            sendVideoEvent("15", "", playExtras)
        }

        // Builds the title overlay the SDK shows on the player. A status of 0 reads as finished
        // and any other value as ongoing; a missing status counts as 0.
        @SuppressLint("SetTextI18n")
        override fun createCustomView(
            container: ViewGroup,
            map: MutableMap<String, Any?>?
        ): View {
            Log.d(TAG, "createCustomView: map=$map")
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_drama_title, null)

            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvDesc = view.findViewById<TextView>(R.id.tv_desc)

            val title = map?.get("title") as? String ?: ""
            val episodeIndex = map?.get("index") as? Int ?: 1

            val index = map?.get("status") as? Int ?: 0
            val total = map?.get("total") as? Int
            val status = if (index == 0) "已完结" else "更新中"
            tvTitle.text = "${title} · 第${episodeIndex}集"
            tvDesc.text = "《${title}》 · ${status}"
            return view
        }

        override fun onDJXVideoContinue(map: MutableMap<String, Any?>?) {
            super.onDJXVideoContinue(map)
            Log.d(TAG, "onDJXVideoContinue:${map?.toString()}")
            sendVideoEvent("3", "", map)
        }

        override fun onDJXVideoPlay(map: MutableMap<String, Any?>?) {
            super.onDJXVideoPlay(map)
            Log.d(TAG, "onDJXVideoPlay:${map?.toString()}")
            (map?.get("index") as? Int)?.let { playIndex = it }
            // Kept for the later seek, stop and app-out reports.
            playExtras = map
            // This stamp also turns on the event-19 report in onDJXPageChange.
            lastPlayTime = System.currentTimeMillis()
            sendVideoEvent("1", "", map)
        }

        override fun onDJXVideoPause(map: MutableMap<String, Any?>?) {
            super.onDJXVideoPause(map)
            Log.d(TAG, "onDJXVideoPause:${map?.toString()}")
            sendVideoEvent("2", "", map)
        }

        override fun onDJXVideoCompletion(map: MutableMap<String, Any?>?) {
            super.onDJXVideoCompletion(map)
            Log.d(TAG, "onDJXVideoCompletion:${map?.toString()}")
        }

        override fun onRewardDialogShow(map: MutableMap<String, Any?>?) {
            super.onRewardDialogShow(map)
            if (map != null) {
                Log.d(TAG, "onRewardDialogShow: $map")
            }
        }

        // Sets the top title from the map at once. It then fetches the switched drama by the map's
        // drama_id, rebuilds the picker from it and resets the title tab to the first one.
        override fun onDramaSwitch(map: MutableMap<String, Any?>?) {
            super.onDramaSwitch(map)
            Log.d(TAG, "onDramaSwitch:${map?.toString()}")
            val title = map?.get("title") as? String
            val dramaId = map?.get("drama_id") as? Long
            topTitleView?.text = title

            DJXSdk.service().requestDrama(
                listOf(dramaId),
                object : IDJXService.IDJXDramaCallback {
                    override fun onSuccess(data: List<DJXDrama>?, extra: MutableMap<String, Any>?) {
                        // An empty or null result returns early, leaving currentDrama and the
                        // picker unchanged.
                        currentDrama = data?.firstOrNull() ?: return
                        currentDrama?.let { drama ->
                            listTitleView?.text = drama.title
                            if (drama.status == 0) {
                                statusView?.text = "已完结"
                                statusView?.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small))
                                statusView?.setBackgroundResource(R.drawable.xml_bg_f0f2f5_radius_4)
                            } else {
                                statusView?.text = "更新至${drama.total}集"
                                statusView?.setTextColor(ColorUtils.getColor(R.color.default_font_orange))
                                statusView?.setBackgroundResource(R.drawable.xml_bg_fff0e9_4)
                            }
                            // Episodes are paged 30 per title tab. Example: a total of 75 gives 3
                            // tabs, "1-30", "31-60" and "61-75".
                            val pager = ceil(drama.total / 30.0).toInt()
                            val titleData = arrayOfNulls<String>(pager)
                            for (i in 0 until pager) {
                                titleData[i] =
                                    "${1 + i * 30}-${if ((i + 1) * 30 > drama.total) drama.total else (i + 1) * 30}"
                            }
                            titleAdapter?.setNewData(titleData.toList())
                            titleAdapter?.notifyDataSetChanged()
                            titleAdapter?.selectedPosition = 0

                            // With a single tab the list holds every episode from 1 to total;
                            // otherwise it shows the first 30, matching selectedPosition 0.
                            if (pager - 1 == 0) {
                                val data = arrayOfNulls<Int>(drama.total - 0)
                                data.forEachIndexed { index, _ ->
                                    data[index] = 0 + index + 1
                                }
                                listAdapter?.setNewData(data.toList())
                            } else {
                                val data = arrayOfNulls<Int>(30)
                                data.forEachIndexed { index, _ ->
                                    data[index] = 0 + index + 1
                                }
                                listAdapter?.setNewData(data.toList())
                            }
                            listAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        Log.d(TAG, "requestDrama onError:$code $msg")
                        // On failure the top title is set back to the current drama's title.
                        topTitleView?.text = currentDrama?.title
                    }
                })
        }

        override fun onUnlockDialogAction(action: String?, map: MutableMap<String, Any?>?) {
            super.onUnlockDialogAction(action, map)
            if (map != null) {
                Log.d(TAG, "onUnlockDialogAction: action=" + action + " map=" + map)
            }
        }

        override fun onDramaGalleryClick(map: MutableMap<String, Any?>?) {
            super.onDramaGalleryClick(map)
            if (map != null) {
                Log.d(TAG, "onDramaGalleryClick: " + map)
            }
        }

        override fun onDurationChange(current: Long) {
            super.onDurationChange(current)
            Log.d(TAG, "onDurationChange: current = $current")
        }

        override fun onDramaGalleryShow(map: MutableMap<String, Any?>?) {
            super.onDramaGalleryShow(map)
            if (map != null) {
                Log.d(TAG, "onDramaGalleryShow: " + map)
            }
        }

        override fun onDJXRequestStart(map: MutableMap<String, Any?>?) {
            super.onDJXRequestStart(map)
            Log.d(TAG, "onDJXRequestStart:${map?.toString()}")
            val unlockPositionTemp = currentDrama?.let { playedIndexMap[it.id] } ?: unlockBaseIndex
            // If the drama would open past the unlock point, it is moved to the first locked
            // episode. Example: index 7 with unlock point 3 opens episode 4.
            if (currentDrama?.index!! > unlockPositionTemp) {
                widget?.setCurrentDramaIndex(unlockPositionTemp + 1)
            }
        }
    }

    // 开始倒计时 广告超时退出
    private fun startCountdown() {
        // The limit is in milliseconds, as CountDownTimer expects.
        val limit = getRewardLimit().toLong()
        // The interval equals the total time, so the timer only matters for onFinish, which calls
        // the provider's onTimeout.
        val timer = object : CountDownTimer(limit, getRewardLimit().toLong()) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                adManager?.onTimeout()
            }
        }
        // The timer is held only weakly; onAdShow2 and onDestroy cancel it through this reference.
        countdownRef = WeakReference(timer)
        timer.start()
    }

    /**
     * Turns seconds into mm:ss. Example: 125 gives "02:05" and 3600 gives "60:00".
     */
    private fun formatDuration(duration: Int): String {
        val minutes = duration / 60
        val seconds = duration % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    private fun getFromGid(): Long? {
        return fromGidLazy.value
    }

    private fun getRewardLimit(): Int {
        // Timeout for the dj-reward slot, which startCountdown uses as milliseconds.
        return MediaUtils.getInstance().getAdTimeout("dj-reward")
    }

    // 广告开关与激励配置都打开时看广告解锁，否则直接解锁
    private fun handleUnlockAd(
        drama: DJXDrama,
        widget: IDJXWidget,
        callback: IDJXDramaUnlockListener.CustomAdCallback
    ) {
        // Both switches must equal 1 for an ad to be shown. A null setting unlocks without an ad.
        val config: AppConfigBean = CacheStore.getInstance().getAppConfig("")
        val setting = App.getWeakInstance().getSetting("dj-reward")
        if (config.adSwitch == 1 && setting != null && setting == 1) {
            // The loading overlay stays up until the ad shows or the request fails.
            loadingView?.visibility = View.VISIBLE
            requestRewardAd(drama, widget, callback)
        } else {
            grantUnlock(drama, widget, callback)
        }
    }

    private fun bindDramaData() {
        // Tapping the close area hides the picker overlay.
        closeView?.setOnClickListener {
            blockView?.visibility = View.GONE
        }

        currentDrama?.let {
			// Restores saved progress. A stored unlock index of 0 means none was saved, so the
			// default free count is used.
			val dramaCache = CacheStore.getInstance().findDrama(it.id)
            if (dramaCache != null) {
                playedIndexMap[it.id] = if (dramaCache.mUnlockIndex
					== 0) unlockBaseIndex else dramaCache.mUnlockIndex
                unlockedIndexMap[it.id] = dramaCache.mHasUnlockIndexMap
            }
            topTitleView?.text = "${it.title} · 共${it.total}集"

            // The same 30-per-tab paging as onDramaSwitch.
            val pager = ceil(it.total / 30.0).toInt()
            val titleData = arrayOfNulls<String>(pager)
            for (i in 0 until pager) {
                titleData[i] = "${1 + i * 30}-${if ((i + 1) * 30 > it.total) it.total else (i + 1) * 30}"
            }
            //标题适配器
            titleAdapter =
                DramaTitleAdapter(R.layout.item_drama_title, titleData.toList())
            titleRecycler?.adapter = titleAdapter

            // Tapping a tab reloads the list with that tab's episodes. Example: with a total of
            // 75, tab 2 is the last, so it gets 75 - 60 = 15 entries, 61 to 75; tab 1 gets 30
            // entries, 31 to 60.
            titleAdapter?.setOnItemChildClickListener { adapter, view, position ->
                titleAdapter?.selectedPosition = position
                titleAdapter?.notifyDataSetChanged()
                val total = currentDrama?.total ?: it.total
                if (position == ceil(total / 30.0).toInt() - 1) {
                    val data =
                        arrayOfNulls<Int>(total - position * 30)
                    data.forEachIndexed { index, _ ->
                        data[index] = position * 30 + index + 1
                    }
                    listAdapter?.setNewData(data.toList())
                } else {
                    val data = arrayOfNulls<Int>(30)
                    data.forEachIndexed { index, _ ->
                        data[index] = position * 30 + index + 1
                    }
                    listAdapter?.setNewData(data.toList())
                }
                listAdapter?.notifyDataSetChanged()
            }

            // The first list follows the adapter's starting tab selection. The last tab gets only
            // the remaining episodes; any other tab gets a full 30.
            val selectPosition = titleAdapter?.selectedPosition ?: 0
			val listAdapter =
                if (selectPosition == pager - 1) {
                    val data =
                        arrayOfNulls<Int>(it.total - selectPosition * 30)
                    data.forEachIndexed { index, _ ->
                        data[index] = selectPosition * 30 + index + 1
                    }
                    DramaListAdapter(R.layout.item_drama_list, data.toList())
                } else {
                    val data = arrayOfNulls<Int>(30)
                    data.forEachIndexed { index, _ ->
                        data[index] = selectPosition * 30 + index + 1
                    }
                    DramaListAdapter(R.layout.item_drama_list, data.toList())
                }
            //集数适配器
            listAdapter?.let {
                // Stores the new adapter in the field, so the bottom area, tab clicks and row
                // clicks all update this one.
                this.listAdapter = listAdapter
			}  
			
            listRecycler?.adapter = listAdapter

            // clickIndex is the 0-based episode, so the episode number is clickIndex + 1. Only the
            // unlock point decides here. Example with unlock point 3: tapping episode 4
            // (clickIndex 3) exceeds 2, so the player goes to episode 4 and the unlock panel
            // shows; tapping episode 3 plays it and highlights it.
            listAdapter.setOnItemChildClickListener { adapter, view, position ->
                val clickIndex = position + (titleAdapter?.selectedPosition ?: 0) * 30
                LogUtils.e(TAG, "clickIndex:$clickIndex")
                val unlockPositionTemp = playedIndexMap[it.id] ?: unlockBaseIndex
                val unlockedList = unlockedIndexMap[it.id] ?: ArrayList()
                if (clickIndex > unlockPositionTemp - 1) {
                    widget?.setCurrentDramaIndex(unlockPositionTemp + 1)
                    unlockView?.visibility = View.VISIBLE
                } else {
                    widget?.setCurrentDramaIndex(clickIndex + 1)
                    this@DramaApiDetailActivity.listAdapter?.currentIndex = clickIndex
                    LogUtils.e(TAG, "selectIndex:" + this@DramaApiDetailActivity.listAdapter?.currentIndex)
                    this@DramaApiDetailActivity.listAdapter?.notifyDataSetChanged()
                }
                // The picker closes after any row tap.
                blockView?.visibility = View.GONE
            }

            listTitleView?.text = it.title
            if (it.status == 0) {
                statusView?.text = "已完结"
                statusView?.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small))
                statusView?.setBackgroundResource(R.drawable.xml_bg_f0f2f5_radius_4)
            } else {
                statusView?.text = "更新至${it.total}集"
                statusView?.setTextColor(ColorUtils.getColor(R.color.default_font_orange))
                statusView?.setBackgroundResource(R.drawable.xml_bg_fff0e9_4)
            }

            titleView?.text = "${it.title} · 第${it.index}集"
            coverView?.let { it1 -> MediaUtils().loadRoundedImage(it.coverImage, it1, it1.context, 4) }

            unlockTextView?.text = "看广告解锁${adUnlockCount}集"
        }

        // Just before showing the picker, refreshes the adapter's lock state and highlighted row.
        // The row is 0-based, taken from the widget's 1-based episode.
        bottomArea?.setOnClickListener {
            listAdapter?.unlockedList = currentDrama?.let { it1 -> unlockedIndexMap[it1.id] }
				?: ArrayList()
            listAdapter?.unlockIndex = currentDrama?.let { it1 -> playedIndexMap[it1.id] }
				?: unlockBaseIndex
			widget?.let {
                listAdapter?.currentIndex = it.currentDramaIndex - 1
			}

            listAdapter?.notifyDataSetChanged()
            blockView?.visibility = View.VISIBLE
        }

        // Tapping the translucent area outside the list hides the picker.
        blockView?.setOnClickListener {
            blockView?.visibility = View.GONE
        }
    }

    /**
     * Builds the SDK detail widget for currentDrama. It uses MODE_SPECIFIC with freeSetCount free
     * episodes and the unlock listener. The SDK's own reward dialog and bottom info are hidden,
     * and playback starts at position 0 of the drama's index.
     */
    private fun initDetailWidget() {
        currentDrama?.let {
            val config: DJXDramaDetailConfig = DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_SPECIFIC, freeSetCount, unlockListener
            )
                .listener(dramaListener)
                .hideRewardDialog(true)
                .hideBottomInfo(true)
			config.setBottomOffset(0)
			config.setTopOffset(ConvertUtils.dp2px(6f))
			val params: DJXWidgetDramaDetailParams = DJXWidgetDramaDetailParams.obtain(
                it.id,
                it.index,
                config
            )
                .currentDuration(0)
                .fromGid(getFromGid().toString())
                .from(enterFrom)
            // The widget is created only here; init() then mounts its fragment.
            widget = DJXSdk.factory().createDramaDetail(params)
        }
    }

    // 发起获取激励视频广告的请求
    private fun requestRewardAd(
		drama: DJXDrama,
		widget: IDJXWidget,
		callback: IDJXDramaUnlockListener.CustomAdCallback?
		) {
        val service2 = HttpUtils.INSTANCE.createByGson(ApiService::class.java)
		
		// rewardPending decides whether this is a new attempt. A new attempt stamps the time and
		// sends the -1 report; every call sends the 0 report with that same time.
		if (!rewardPending) {
			rewardRequestTime = System.currentTimeMillis()
			DmpReporter.reportAdEvent(-1, "dj-reward", "", AdData(""),
				rewardRequestTime, "", "")
		}
		// Captured locally so the callbacks of this attempt keep its time, even if a later attempt
		// restamps the field.
		val requestTime = rewardRequestTime
		DmpReporter.reportAdEvent(0, "dj-reward", "", AdData(""),
			requestTime, "", "")
		// Asks the server for the dj-reward ad list. The subscription is tied to the activity's
		// DESTROY lifecycle event.
		HttpUtils.INSTANCE.toSubscribe(service2.getAdIds(1,  50, "dj-reward", ""),
			ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
            object : DefaultApiObserver<ResponseBean<AdIdBean>>() {
                override fun onFailure(e: Throwable) {
                    loadingView?.visibility = View.GONE
                    ToastUtils.showShort("解锁失败,请重试")
                    DmpReporter.reportAdEvent(2, "dj-reward", "", AdData(""),
                        requestTime, "", "")
                    super.onFailure(e)
                }

                override fun onSuccess(bean: ResponseBean<AdIdBean>?) {
                    // A null or unsuccessful body hides the loading overlay and shows the failure
                    // toast; only a successful body goes on to load ads.
                    if (bean == null || !bean.isSuccessful) {
                        loadingView?.visibility = View.GONE
                        ToastUtils.showShort("解锁失败,请重试")
                    }
                    if (bean != null) {
                        if (bean.isSuccessful) {
                            val count = bean.data?.sc
                            DmpReporter.reportAdEvent(1, "dj-reward", "",
								AdData("")
								, requestTime,"", "")
								val listAD = bean.data?.list
            		            // A new provider is built per attempt. The countdown starts before
            		            // loading, so a slow load ends in onTimeout.
            		            adManager = RewardAdProvider(this@DramaApiDetailActivity)
								startCountdown()
								adManager?.setSlotId2("dj-reward")
								adManager?.setAdList(listAD)
								adManager?.setStartTime(requestTime)  
								
								adManager?.loadAds(object : RewardAdProvider.RewardAdListener {
								
				override fun onAdListLoaded(adData: AdData?, list: MutableList<*>?) {
                    // Records the loaded ad's id as a video type in adModel, which the later
                    // reports look up.
                    adModel?.setAdTypeMap(adData!!.id, "vid")
               		DmpReporter.reportAdEvent(4, adData?.position, adData?.provider, adData, 
						requestTime, adData?.errorCode?: "",
                        adModel?.getAdTypeFormMap(adData?.id))
               	}
				
				override fun onAdShow2(adData: AdData?) {
                    // The show stops the timeout, hides the loading overlay and passes the ad's
                    // ecpm to the SDK callback.
                    countdownRef?.get()?.cancel()
                    loadingView?.visibility = View.GONE
					DmpReporter.reportAdEvent(7, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                 	callback?.onShow(adData?.ecpm?: "")
				
                }

				// Treated as a failed attempt, so the next request reuses this attempt's time.
				override fun onAdStatusChanged(adData: AdData?, message: String?) {
					loadingView?.visibility = View.GONE
                    ToastUtils.showShort("解锁失败,请重试")
					rewardPending = true
				}

				// Only a reward unlocks; close, skip and error only report.
				override fun onAdRewarded(adData: AdData?) {
					DmpReporter.reportAdEvent(10, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                    grantUnlock(drama, widget, callback)
					
				}

                override fun onAdClick2(adData: AdData?) {
                	DmpReporter.reportAdEvent(8, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                }
				
				override fun onAdClose2(adData: AdData?) {
                    DmpReporter.reportAdEvent(3, adData?.position, adData?.provider, adData, 
						requestTime, "", "")
                }

				override fun onAdError2(adData: AdData?, message: String?) {
                    DmpReporter.reportAdEvent(5, adData?.position, adData?.provider, adData, 
						requestTime, message?: "", adModel?.getAdTypeFormMap(adData?.id))
                }
				
				override fun onAdSkip2(adData: AdData?) {
                    DmpReporter.reportAdEvent(402, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                }
				
                override fun onAdReady(adData: AdData?) {}

                override fun onAdShow() {}
				
				override fun onBiddingLoss(adData: AdData?) {
                    DmpReporter.reportAdEvent(602, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                }

				override fun onBiddingWin(adData: AdData?) {
                    DmpReporter.reportAdEvent(601, adData?.position, adData?.provider, adData, 
						requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                }

				override fun onCachedAd(adData: AdData?) {
         			DmpReporter.reportAdEvent(401, adData?.position, adData?.provider, adData,
                                requestTime, adData?.errorCode?: "", adModel?.getAdTypeFormMap(adData?.id))
                }

				override fun onCountdownFinish(adData: AdData?) {
                    DmpReporter.reportAdEvent(9, adData?.position, adData?.provider, adData,
                        requestTime, "", adModel?.getAdTypeFormMap(adData?.id))
                }
						
								} )
						}
                    }
                }
            })
	}

    // 看完广告后解锁后续集数并保存
    private fun grantUnlock(
        drama: DJXDrama,
        widget: IDJXWidget,
        callback: IDJXDramaUnlockListener.CustomAdCallback?
    ) {
        // Appends adUnlockCount episodes to the unlocked list and moves the unlock point past
        // them. With a stored point of 3 and a count of 2, it adds 4 and 5 and stores 5. With
        // nothing stored and the widget on episode 4, it adds 4 and 5 and stores 3 + 2 = 5.
        val resultList = mutableListOf<Int>().apply {
            unlockedIndexMap[drama.id]?.let { addAll(it) }
        }

        for (i in 0 until adUnlockCount) {
            val position = playedIndexMap[drama.id]
            if (position == null) {
                resultList.add(widget.currentDramaIndex + i)
            } else {
                resultList.add(position + 1 + i)
            }
        }
        val temp = playedIndexMap[drama.id] ?: (widget.currentDramaIndex - 1)
        playedIndexMap[drama.id] = temp + adUnlockCount
        unlockedIndexMap[drama.id] = resultList

        // Saves the progress so bindDramaData can restore it when the drama is opened again.
        val dramaInfo = DramaInfoBean(drama.id)
        dramaInfo.mUnlockIndex = playedIndexMap[drama.id] ?: 0
        dramaInfo.mHasUnlockIndexMap = resultList
        CacheStore.getInstance().addDrama(dramaInfo)

        blockView?.visibility = View.GONE    // blockView（半透明的View）
        unlockView?.visibility = View.GONE   // unlockView 解锁的View

			val ret = DJXRewardAdResult(true)
            // Tells the SDK the reward passed, on both the ad path and the no-ad path.
            callback?.onRewardVerify(ret)

        LogUtils.e(TAG, "dramaInfo.mUnlockIndex - ${dramaInfo.mUnlockIndex} "
			+ "|| drama.total - ${drama.total}")
    }

    /**
     * Reports a player event for currentDrama; nothing is sent when there is none.
     */
    private fun sendVideoEvent(
		eventType: String,
		errorCode: String,
		map: MutableMap<String, Any?>?
	) {
        LogUtils.e(TAG, "sendVVEvent--map: $map")

        val index = map?.get("index")
        // isUnlock is "1" when the map's index is among the ad-unlocked episodes, and "0" when the
        // map or list is missing.
        val unlocked = currentDrama?.let { unlockedIndexMap[it.id] }
            ?.any { it == index } ?: false
        // video_duration is read as whole seconds; anything that does not parse counts as 0.
        val videoDuration = map?.get("video_duration")?.toString()?.toIntOrNull() ?: 0
        // 转为 "mm:ss" 格式
        val videoTime = formatDuration(videoDuration)

        // 调用接口
        currentDrama?.let {
            DmpReporter.reportPlayerCycleDetailed (
                /* eventType = */ eventType,
                /* ref = */ refSource,
                /* videoType = */ "短剧",
                /* videoId = */ it.id.toString(),
                /* videoName = */ it.title,
                /* channel = */ "csj",
                /* channelCore = */ "1",
                /* channelCamp = */ "",
                /* contentId = */ "",
                /* playDuration = */ lastPlayTime,
                /* playResult = */ true,
                /* recPage = */ "短剧",
                /* errorCode = */ errorCode,
                /* idx = */ index.toString(),
                /* videoTime = */ videoTime,
                /* watchTime = */ "",
                /* isUnlock = */ if (unlocked) "1" else "0"
            )
        }
    }

    // 解锁成功后提示继续看广告解锁
    private fun showUnlockMoreDialog(
        drama: DJXDrama,
        widget: IDJXWidget,
        callback: IDJXDramaUnlockListener.CustomAdCallback?
    ) {
        // Offers another ad after an unlock. Confirming shows the loading overlay and starts a new
        // request with the same drama, widget and callback.
        val dialog = PermissionDialog2(this)
        dialog.show()
        val sureButton = dialog.findViewById<TextView>(R.id.btn_update_sure)
        val cancelButton = dialog.findViewById<TextView>(R.id.btn_update_cancel)
        val dialogTitle = dialog.findViewById<TextView>(R.id.tv_update_title)
        dialogTitle.text = "已成功解锁${adUnlockCount}集，再看一条继续解锁${adUnlockCount}集"
        dialogTitle.textSize = 16f
        sureButton.text = "确定"
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        sureButton.setOnClickListener {
            loadingView?.visibility = View.VISIBLE
            requestRewardAd(drama, widget, callback)
            dialog.dismiss()
        }
    }

    private fun init() {
        // Mounts the widget once the SDK is up. The initialized flag makes repeat calls return
        // early.
        if (initialized) return
        statusBarHeight = BarUtils.getStatusBarHeight()

        initDetailWidget()
        widget?.let {
            // Replaces whatever is in fl_container with the widget's fragment.
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, it.fragment).commit() 
		}
        
		initialized = true

    }

    /**
     * Copies the companion drama, binds the views and wires the picker, then starts the SDK if
     * needed. The widget itself comes from init().
     */
    override fun initView() {    
		window.statusBarColor = (resources.getColor(R.color.black))
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) 
        refSource = intent.getStringExtra("ref") ?: "首页"
        currentDrama = drama
        adModel = AdModel()

        blockView = findViewById(R.id.block_view)
        /** 标题栏*/
        selectView = findViewById(R.id.ll_select)
		/** 未解锁的去解锁*/
        unlockView = findViewById(R.id.ll_unlock)
        /** 点击半透明容器，隐藏当前集数列表*/
        closeView = findViewById(R.id.ll_close)
        /** 点击去解锁*/
        unlockButton = findViewById(R.id.unlock)

        topTitleView = findViewById(R.id.tv_title_bottom)
        titleView = findViewById(R.id.tv_title)
        coverView = findViewById(R.id.image_cover)

        bottomArea = findViewById(R.id.ll_bottom_area)
        unlockTextView = findViewById(R.id.tv_unlock)
        listRecycler = findViewById(R.id.recyclerView_list)
        titleRecycler = findViewById(R.id.recyclerView_title)
        listTitleView = findViewById(R.id.tv_title_list)
        statusView = findViewById(R.id.tv_status)
        progressBar = findViewById(R.id.progress_drama)
        loadingView = findViewById(R.id.fl_loading)

        titleRecycler?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Title tabs scroll horizontally, and episodes sit in a 3-column grid with 10dp spacing.
        listRecycler?.layoutManager = GridLayoutManager(this, 3)
        listRecycler?.addItemDecoration(ItemHorizontalDecoration(ConvertUtils.dp2px(10f), 3))

        // Clickable overlays consume touches, so taps on them do not reach the player underneath.
        blockView?.isClickable = true
        unlockView?.isClickable = true
        selectView?.isClickable = true
        bottomArea?.isClickable = true
        loadingView?.isClickable = true
        // The loading and picker overlays both start hidden.
        loadingView?.visibility = View.GONE
        blockView?.visibility = View.GONE
        // A 40dp orange loading drawable for the progress bar.
        val size = DensityUtils.dp2px(40f)
        val dram=LoadingDrawable2()
        dram.setBounds(0, 0, size, size)
        dram.setColor(resources.getColor(R.color.default_font_orange))
        progressBar?.indeterminateDrawable = dram

        bindDramaData()
        // Starts the drama SDK when no drama page has; the widget is made once it is up.
        if (!DJXSdk.isStartSuccess()) {
            DJXSdk.init(this, "SDK_Setting_5358859.json", DJXSdkConfig.Builder().debug(AppConfig.DEBUG).build())
            // On success, init() runs from the start callback.
            DJXSdk.start { isSuccess, _ -> if (isSuccess) init() }
        }
        // Covers an SDK that was already started; init()'s guard stops a second mount.
        if (DJXSdk.isStartSuccess() && DJXSdk.factory() != null)
            init()

        val prefsHelper = SharedPrefsHelper(this, "init")
        prefsHelper.putValue("video_len", 2)  
    }

    /**
     * EventBus subscriber on the main thread. Any CacheStub event sends event 21 with the last
     * play map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppOutEvent(event: CacheStub?) {
        sendVideoEvent("21", "", playExtras)
    }

    /**
     * Cancels a pending ad timeout so onTimeout cannot fire after the screen is gone.
     */
    override fun onDestroy() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        countdownRef?.get()?.cancel()
        super.onDestroy()
    }

    /**
     * Returns false to the base class; initView sets the status bar color itself.
     */
    override fun isStatusBarEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_drama_api_detail
    }

    override fun onStop() {
        // Event 22 is skipped while the app's splash is showing.
        if (!App.getWeakInstance().isSplashShowing) {
			sendVideoEvent("22", "", playExtras)
        }
        super.onStop()
    }

} // la fine della classe
