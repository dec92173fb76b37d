package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): loads feed ads for one ad place. The answer
 * comes on the main looper: an empty ad place id gets onNoAd, any other one plain ad built from
 * the id.
 */
public class BaiduNativeManager {

    /** The error code of a request without an ad place id. */
    private static final int NO_PLACE = 1040001;

    private final String adPlaceId;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String msg);

        void onNoAd(int code, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    /** The stand-in serves every app id the same. */
    public void setAppSid(String appSid) {
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onNoAd(NO_PLACE, "ad place id is empty");
                return;
            }
            List<NativeResponse> ads = Collections.singletonList(new XAdNativeResponse(adPlaceId));
            listener.onNativeLoad(ads);
        });
    }
}
