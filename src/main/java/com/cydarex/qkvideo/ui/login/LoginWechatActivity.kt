/*
 * Runs a WeChat sign-in screen that turns a WeChat authorization into a backend session and a DJX
 * SDK login. Tapping login only sends the WeChat auth request once `agreed` is true; WeChat's
 * answer comes back as an `AuthResponseHolder` event, and its code is exchanged with the backend
 * for a token. Once the token is stored, three requests start side by side: `fetchUserInfo`, which
 * leads on to `loginDjx` and ends the screen, and two merge jobs. The merge jobs combine server
 * and locally cached play history and favorites, keep the newest entry per album, upload the
 * result and rewrite the cache. All requests go through `HttpUtils.toSubscribe`, tied to
 * `lifecycleSubject` with the DESTROY event, and the loading indicator opened in `sendLogin` is
 * closed on every branch of the login chain.
 */
package com.cydarex.qkvideo.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.api.ApiService
import app.model.AuthResponseHolder
import app.net.DefaultApiObserver
import app.util.RandomStringHelper
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.model.DJXUser
import com.cydarex.qkvideo.App
import com.cydarex.qkvideo.R
import com.cydarex.qkvideo.base.BaseActivity
import com.cydarex.qkvideo.base.BindEventBus
import com.cydarex.qkvideo.bean.AlbumModel
import com.cydarex.qkvideo.bean.LoginBean
import com.cydarex.qkvideo.bean.PlayRecordBean
import com.cydarex.qkvideo.bean.ResponseBean
import com.cydarex.qkvideo.bean.UserHistoryModel
import com.cydarex.qkvideo.bean.UserInfoModel
import com.cydarex.qkvideo.ui.user.UserWebViewActivity
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent
import com.cydarex.qkvideo.utils.network.HttpUtils
import com.cydarex.qkvideo.widget.RoundCheckBox
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine
import store.CacheStore
import com.lxj.xpopup.XPopup
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * `onWXLoginRespEvent` is the only way this screen learns the WeChat result, so the activity has
 * to be registered with EventBus while an auth request is pending.
 */
@BindEventBus
@QAPMInstrumented
class LoginWechatActivity : BaseActivity() {

    /**
     * Stays null until `initView` runs; `sendLogin` calls it through `?.`, so with no API object
     * nothing is sent.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Gates the login tap. It is kept equal to the checkbox by three paths: the checkbox listener,
     * the description toggle and the popup's confirm action.
     */
    private var agreed = false
    private var checkBox: RoundCheckBox? = null

    override fun getLayoutId(): Int =
        R.layout.activity_login_wechat

    override fun initView() {
        checkBox = findViewById(R.id.checkbox)
        val tvDesc = findViewById<TextView>(R.id.tv_desc)
        val tvServiceAgreement = findViewById<TextView>(R.id.tv_service_agreement)
        val tvPrivacyAgreement = findViewById<TextView>(R.id.tv_privacy_agreement)
        val tvBack = findViewById<TextView>(R.id.tv_back)
        val llLogin = findViewById<View>(R.id.ll_login)
        // Binds the WeChat API to this activity with the given app id; the final `true` is the
        // SDK's check-signature flag.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        llLogin.setOnClickListener {
            // Without agreement, the confirm popup only marks the agreements as accepted and ticks
            // the box; the user must tap login again to start `sendLogin`.
            if (agreed != true) {
                XPopup.Builder(this).asConfirm("提醒", "请先阅读并同意《用户许可协议》和《隐私协议》") {
                    agreed = true
                    checkBox?.setChecked(true)
                }.setConfirmText("已阅读").show()
            } else {
                sendLogin()
            }
        }
        tvBack.setOnClickListener {
            finish()
        }

        // Opens the user license page in the in-app web view, with the page title passed as the
        // third argument.
        tvServiceAgreement.setOnClickListener {
            UserWebViewActivity.startActivity(
                activity,
                "https://img.app-host.example/app/privacy.html?name=示例应用(示例)",
                "用户许可协议"
            )
        }

        // Opens the privacy policy page in the same web view.
        tvPrivacyAgreement.setOnClickListener {
            UserWebViewActivity.startActivity(
                activity,
                "https://img.app-host.example/app/all-privacy.html?name=示例应用(示例)",
                "隐私政策"
            )
        }

        // Tapping the description text flips the agreement and pushes the new value onto the
        // checkbox.
        tvDesc.setOnClickListener {
            agreed = !agreed
            checkBox?.setChecked(agreed, true)
        }
        // Covers direct taps on the checkbox, so `agreed` never lags behind what the box shows.
        checkBox?.setOnCheckedChangeListener { checkBox, isChecked ->
            agreed = isChecked
        }
    }

    private fun sendLogin() {
        // The loading indicator is dismissed in onWXLoginRespEvent for a cancel, denial or other
        // error, on a failed request, or in the loginDjx callbacks.
        showLoading()
        // `snsapi_userinfo` asks WeChat for user-info scope, and `state` is a value that WeChat
        // echoes back in its response. The response does not return here: it arrives later in
        // `onWXLoginRespEvent`.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo"
        wxApi?.sendReq(req)
    }

    /**
     * Must run after the token is stored. On success it sets `App.userInfo` before calling
     * `loginDjx`, which reads the uid from that object, so these two steps cannot be swapped.
     */
    private fun fetchUserInfo() {
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService::class.java).userInfo, ActivityLifeCycleEvent.DESTROY,
            lifecycleSubject, object : DefaultApiObserver<ResponseBean<UserInfoModel>>() {
                override fun onStart(disposable: Disposable) {

                }

                override fun onSuccess(responseBean: ResponseBean<UserInfoModel>) {
                    // A response that is not successful ends the chain here, so only the loading
                    // indicator is closed and the screen stays open.
                    if (responseBean.isSuccessful) {
                        App.getInstance().userInfo = responseBean.data
                        CacheStore.getInstance().saveUserInfo(responseBean.data)
                        loginDjx()
                    } else {
                        dismissLoading()
                    }
                }

                override fun onFailure(t: Throwable) {
                    super.onFailure(t)
                    dismissLoading()
                }
            })
    }

    /**
     * Delivered on the main thread because every branch touches the loading indicator or shows a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXLoginRespEvent(result: AuthResponseHolder) {
        when (result.response.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                HttpUtils.INSTANCE.toSubscribe(
                    HttpUtils.INSTANCE.createByGson(ApiService::class.java).login(result.response.code),
                    ActivityLifeCycleEvent.DESTROY,
                    lifecycleSubject,
                    object : DefaultApiObserver<ResponseBean<LoginBean>>() {

                        // Disposes any login request still running in the shared `subscription`
                        // before taking the new one, so a repeated WeChat response leaves only the
                        // latest exchange alive.
                        override fun onStart(d: Disposable) {
                            if (subscription != null && !subscription!!.isDisposed) {
                                subscription!!.dispose()
                            }
                            subscription = d
                            addDisposable(subscription)
                        }

                        override fun onSuccess(responseBean: ResponseBean<LoginBean>) {
                            LogUtils.i("onWXLoginRespEvent")
                            if (responseBean.isSuccessful) {
                                // The token is kept in memory and persisted under "token" before
                                // any of the three follow-up requests is started.
                                App.getInstance().setToken(responseBean.data.token)
                                SPUtils.getInstance()
                                    .put("token", responseBean.data.token)
                                // Of these three calls, only the `fetchUserInfo` chain closes the
                                // loading indicator and finishes the screen. The two merges run on
                                // their own, and their outcome does not change that result.
                                fetchUserInfo()
                                mergePlayRecords()
                                mergeAlbums()
                            } else {
                                dismissLoading()
                            }
                        }

                        override fun onFailure(t: Throwable) {
                            super.onFailure(t)
                            dismissLoading()
                        }
                    })
            }
            // Both cancellation and denial show the same "login cancelled" toast. Any other code
            // falls through to the generic failure toast.
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                dismissLoading()
                ToastUtils.showShort("登录取消")
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                dismissLoading()
                ToastUtils.showShort("登录取消")
            }
            else -> {
                dismissLoading()
                ToastUtils.showShort("登录失败")
            }
        }
    }

    /**
     * Signs the DJX login with a random nonce, a timestamp in whole seconds and `ouid` set to the
     * user's uid. For example, 12_345_678 ms becomes 12_345 after integer division.
     */
    private fun loginDjx() {
        val nonce_str: String = RandomStringHelper.randomString()
        val timeStamp: Long = System.currentTimeMillis() / 1000
        val others: MutableMap<String?, String?> =
            HashMap<String?, String?>()
        // Appending "" only keeps the value a String; the uid is already converted by
        // `toString()`.
        others["ouid"] = App.getInstance().userInfo.getUserInfo().getUid().toString() + ""
        val signature = DJXSdk.service().getSignString(
            "YOUR_DJX_SECURE_KEY", nonce_str, timeStamp, others
        )
        DJXSdk.service().login(signature, object : IDJXService.IDJXCallback<DJXUser> {
            override fun onSuccess(djxUser: DJXUser?, djxOthers: DJXOthers?) {
                dismissLoading()
                // On success the result is set 300 ms later, posted through the checkbox view, and
                // then the screen finishes.
                checkBox?.postDelayed({
                    val intent = Intent()
                    intent.putExtra("state", 1)
                    setResult(RESULT_OK, intent)
                    finish()
                }, 300)
            }

            // A DJX error sets the same `RESULT_OK` with `state` 1 as a success, but at once and
            // without the delay.
            override fun onError(i: Int, s: String?) {
                dismissLoading()
                val intent = Intent()
                intent.putExtra("state", 1)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * 合并收藏记录
     */
    private fun mergeAlbums() {
        // Merges the server favorites list with the locally cached favorites. Server entries are
        // added first, so when timestamps tie, `maxByOrNull` keeps the server entry, because it
        // returns the first of equal maxima.
        HttpUtils.INSTANCE.toSubscribe(
            HttpUtils.INSTANCE.createByGson(ApiService::class.java).collectList,
            ActivityLifeCycleEvent.DESTROY,
            lifecycleSubject,
            object : DefaultApiObserver<ResponseBean<MutableList<AlbumModel<*>?>?>?>() {
                override fun onSuccess(responseBean: ResponseBean<MutableList<AlbumModel<*>?>?>?) {
                    if (responseBean != null && responseBean.isSuccessful) {
                        val localUserCollect = responseBean.data
                        val merge: MutableList<AlbumModel<*>> = ArrayList()

                        localUserCollect?.filterNotNull()?.let {
                            merge.addAll(it)
                        }

                        val localCollect =
                            CacheStore.getInstance().favorite

                        localCollect?.let {
                            val historyList = localCollect.historyList
                            historyList.forEach {
                                // Local entries without a timestamp are stamped with the current
                                // time. The cached objects themselves are changed, and such an
                                // entry then beats older server entries for the same album.
                                if (it.updatedTs == null) {
                                    it.updatedTs = System.currentTimeMillis().toString()
                                }
                            }
                            merge.addAll(historyList)
                        }

                        // 每个专辑只保留更新时间最新的一条
                        val map =
                            merge.groupBy { it.albumId }.mapValues { entry ->
                                entry.value.maxByOrNull { it.updatedTs.toLong() }!!
                            }
                        // For example, A@100, A@300 and B@200 reduce to A@300 and B@200, in that
                        // order, newest first. The `!!` above cannot fail, because `groupBy` never
                        // makes an empty group.
                        val collect = map.values.toList().sortedByDescending { it.updatedTs.toLong() }
                        uploadAlbumHistory(collect)
                    }
                }

                override fun onStart(disposable: Disposable) {

                }
            })
    }

    /**
     * Same merge as `mergeAlbums`, except that local history, converted to `PlayRecordBean`, is
     * added before the server records, so here the local entry wins ties on `updatedTs`.
     */
    private fun mergePlayRecords() {
        HttpUtils.INSTANCE.toSubscribe(
            HttpUtils.INSTANCE.createByGson(ApiService::class.java).getPlayRecords(),
            ActivityLifeCycleEvent.DESTROY,
            lifecycleSubject,
            object : DefaultApiObserver<ResponseBean<MutableList<PlayRecordBean?>?>?>() {
                override fun onSuccess(responseBean: ResponseBean<MutableList<PlayRecordBean?>?>?) {
                    if (responseBean != null && responseBean.isSuccessful) {
                        val localUserPlayRecords = responseBean.data
                        val playHistoryModel =
                            CacheStore.getInstance().playHistory
                        val merge: MutableList<PlayRecordBean> = ArrayList()
                        playHistoryModel?.run {
                            for (album in this.historyList) {
                                val collectRecord: PlayRecordBean = PlayRecordBean.form(album)
                                merge.add(collectRecord)
                            }
                        }
                        localUserPlayRecords?.filterNotNull()?.let {
                            merge.addAll(it)
                        }
                        // 每个专辑只保留更新时间最新的一条
                        val map =
                            merge.groupBy { it.albumId }.mapValues { entry ->
                                entry.value.maxByOrNull { it.updatedTs.toLong() }!!
                            }
                        val collect = map.values.toList().sortedByDescending { it.updatedTs.toLong() }
                        uploadPlayRecords(collect)
                    }
                }

                override fun onStart(disposable: Disposable) {

                }
            })
    }

    /**
     * Keeps the first record seen for each `albumId` and keeps the input order: [A1, B, A2] gives
     * [A1, B].
     */
    private fun distinctByAlbumId(list: List<PlayRecordBean>): List<PlayRecordBean> {
        val distinct = mutableListOf<PlayRecordBean>()
        val ids = HashSet<String>()
        list.forEach {
            if (ids.add(it.albumId)) {
                distinct.add(it)
            }
        }
        return distinct
    }

    /**
     * Converts the albums into `PlayRecordBean`s for the request, but gives the callback the
     * original `AlbumModel` list, because that list is what gets written back to the favorites
     * cache.
     */
    private fun uploadAlbumHistory(collect: List<AlbumModel<*>>) {
        val objects: MutableList<PlayRecordBean> = ArrayList()
        for (record in collect) {
            val collectRecord: PlayRecordBean = PlayRecordBean.form(record)
            objects.add(collectRecord)
        }
        HttpUtils.INSTANCE.toSubscribe(
            HttpUtils.INSTANCE.createByGson(ApiService::class.java)
                .uploadCollectRecords(objects), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
            MergeAlbumsCallback(collect)
        )
    }

    /**
     * The same merged list is both uploaded and handed to the callback, which writes it back to
     * the play-history cache.
     */
    private fun uploadPlayRecords(collect: List<PlayRecordBean>) {
        HttpUtils.INSTANCE.toSubscribe(
            HttpUtils.INSTANCE.createByGson(ApiService::class.java)
                .uploadPlayRecords(collect), ActivityLifeCycleEvent.DESTROY, lifecycleSubject,
            MergePlayRecordsCallback(collect)
        )
    }

    /**
     * Reports the key press to QAPM under this class name before the normal key handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        QAPMActionInstrumentation.onKeyDownAction(
            keyCode,
            LoginWechatActivity::class.java.getName()
        )
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The QAPM trace starts before `super.onCreate`, so `initView`, run from the base class, is
     * timed. The end marker comes after setup. The lifecycle overrides below follow the same
     * begin/super/end pattern.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        QAPMTraceEngine.startTracing(LoginWechatActivity::class.java.getName())
        super.onCreate(savedInstanceState)
        QAPMAppInstrumentation.activityCreateEndIns()
    }

    override fun onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(LoginWechatActivity::class.java.getName())
        super.onRestart()
        QAPMAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(LoginWechatActivity::class.java.getName())
        super.onResume()
        QAPMAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        QAPMApplicationStateMonitor.getInstance()
            .activityStarted(LoginWechatActivity::class.java.getName())
        super.onStart()
        QAPMAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        QAPMApplicationStateMonitor.getInstance()
            .activityStopped(LoginWechatActivity::class.java.getName())
        super.onStop()
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity. Only a successful
     * upload replaces the cached favorites with the merged list; otherwise the cache stays as it
     * was.
     */
    class MergeAlbumsCallback(private val albums: List<AlbumModel<*>>) :
        DefaultApiObserver<ResponseBean<MutableList<PlayRecordBean>?>?>() {
        override fun onSuccess(t: ResponseBean<MutableList<PlayRecordBean>?>?) {
            if (t != null && t.isSuccessful) {
                LogUtils.i("合并收藏记录成功")
                val historyModel = UserHistoryModel()
                historyModel.historyList = albums
                CacheStore.getInstance().saveFavorite(historyModel)
            }
        }
    }

    /**
     * On a successful upload, converts each record back into an `AlbumModel`, since the
     * play-history cache stores albums, and replaces the cached history with the merged list.
     */
    class MergePlayRecordsCallback(private val records: List<PlayRecordBean>) :
        DefaultApiObserver<ResponseBean<MutableList<PlayRecordBean>?>?>() {
        override fun onSuccess(t: ResponseBean<MutableList<PlayRecordBean>?>?) {
            if (t != null && t.isSuccessful) {
                LogUtils.i("合并历史记录成功")
                val playRecordModels: MutableList<AlbumModel<*>> = ArrayList()
                for (record in records) {
                    val recordModel =
                        AlbumModel.from(record)
                    playRecordModels.add(recordModel)
                }
                val histroyModel = UserHistoryModel()
                histroyModel.historyList = playRecordModels
                CacheStore.getInstance().savePlayHistory(histroyModel)
            }
        }
    }

    /**
     * Starts the screen with plain `startActivity`, so the result set in `loginDjx` reaches no
     * caller when it is launched this way.
     */
    companion object Launcher {
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginWechatActivity::class.java)
            context.startActivity(intent)
        }
    }
}
