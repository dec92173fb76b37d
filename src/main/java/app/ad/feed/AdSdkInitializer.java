/*
 * Starts the ad SDK with mediation turned on and, once that start succeeds, starts DJXSdk,
 * retrying the second start a bounded number of times. init is the entry point: initSdk builds the
 * ad configuration through loadAppConfig, which uses readStream to read a bundled JSON asset, then
 * calls TTAdSdk.init and TTAdSdk.start. The static initialized flag and retry counter are shared
 * by the whole process. loadSplashAd2 builds a mediated splash request against the started SDK.
 */
package app.ad.feed;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.cydarex.qkvideo.App;

import app.AppConfig;
import app.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkInitializer {

    private static final String TAG = "TTAdManager";
    /**
     * Set to true as soon as start has been requested, without waiting for its callback, so a
     * second init call does nothing whatever the first start reports.
     */
    public static boolean initialized = false;

    /**
     * Counts DJXSdk restarts after failed starts; being static, it is shared by every start
     * attempt in the process.
     */
    private static int retryCount = 0;

    private static final int MAX_RETRY = 3;

    public static int getRetryCount() {
        return retryCount;
    }

    /**
     * Post-increment: the return value is the count before adding one, e.g. 0 on the first call
     * while the field becomes 1.
     */
    public static int incrementRetryCount() {
        return retryCount++;
    }

    /**
     * Reads the bundled asset as a local mediation config. If the asset is missing or unreadable,
     * or is not valid JSON, the error is printed and the builder is used without a mediation
     * config instead of failing.
     */
    private static TTAdConfig loadAppConfig(Context context) {
        JSONObject mCloseConfig = null;
        try {
            InputStream stream = context.getAssets().open("site_config_5358859");
            String s = readStream(stream);
            stream.close();

            // An empty asset makes readStream return "", which JSONObject rejects with
            // JSONException, so mCloseConfig stays null.
            mCloseConfig =  new JSONObject(s);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Mediation is on, and direct downloads are allowed on Wi-Fi and 3G; debug follows
        // AppConfig.DEBUG.
        TTAdConfig.Builder mAdConfigBuilder = new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(AppConfig.DEBUG) // 是否是调试模式
                .appName(AppUtils.getAppName())
                .useMediation(true)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(false);
        if (mCloseConfig != null) {
            mAdConfigBuilder.setMediationConfig(
                    new MediationConfig.Builder()
                            .setCustomLocalConfig(mCloseConfig)
                            .build()
            );
        }
        return mAdConfigBuilder.build();
    }

    // 将输入流读取为String
    private static String readStream(InputStream inputStream) {
        String str;
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream has no token, so next() throws NoSuchElementException,
        // which is mapped to "". Closing the Scanner also closes the stream.
        try (Scanner scanner = new Scanner(inputStream, "UTF-8")) {
            str = scanner.useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            str = "";
        }
        return str;
    }

    private static void initSdk(Context context) {
        // Skips everything once initialized is true.
        if (!initialized) {
            TTAdSdk.init(context, loadAppConfig(context));

            // start is asynchronous; DJXSdk is initialized only inside success, so it always comes
            // after the ad SDK reports it is up.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, String msg) {
                    // A failed ad-SDK start is only logged; the DJX start happens only in the
                    // success branch.
                    LogUtil.logError(TAG, "fail:  code = " + code + " msg = " + msg);
                }

                @Override
                public void success() {
                    LogUtil.logError(TAG, "success: " + TTAdSdk.isInitSuccess());
                    DJXSdkConfig config = new DJXSdkConfig.Builder().build();
                    // DJX debug mode follows the app instance's debuggable flag.
                    config.setDebug(App.getWeakInstance().debuggable);
                DJXSdk.init(context, "SDK_Setting_5358859.json", config);
                    DJXSdk.start(new DJXSdk.StartListener() {
                        @Override
                        public void onStartComplete(boolean success, String msg) {
                            if (success) {
                                LogUtil.logError(TAG, "success: " + msg);
                            } else {
                                LogUtil.logError(TAG, "fail: " + msg);
                                // Restarts with this same listener object, so each failure runs
                                // this check again. Counts 0, 1 and 2 allow a restart and at 3 the
                                // failure is only logged, which gives at most three retries when
                                // the counter starts at 0.
                                if (getRetryCount() < MAX_RETRY) {
                                    incrementRetryCount();
                                    DJXSdk.start(this);
                                }
                            }
                        }
                    });
                }
            });
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context appContext) {
        initSdk(appContext);
    }

    /**
     * Builds a mediated splash slot: the image size is the screen width by 0 height, and the slot
     * carries the mediation splash request info. The last argument to loadSplashAd, 3500, is the
     * load timeout in milliseconds.
     */
    private static void loadSplashAd2(Context context) {
        MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo("pangle", "YOUR_CODE_ID", "YOUR_APP_ID", "") {
        };
        int width = ScreenUtils.getScreenWidth();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CODE_ID")
                .setImageAcceptedSize(width, 0)
                // 设置mediationAdSlot
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(mediationSplashRequestInfo)
                        .build())
                .build();

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {

            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
            }
        }, 3500);

    }

}
