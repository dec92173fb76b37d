/*
 * Handles the SDK's load result for one DrawAdProvider request, holding the provider, the callback
 * and the attachOnRender choice from that loadAd call. An error or an empty result reaches the
 * callback as onAdError2. A successful result is reported whole; then only the first ad is kept on
 * the provider, given its listeners and rendered.
 */
package app.ad.feed;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cydarex.qkvideo.bean.AdData;

import app.util.MediaUtils;

import java.util.List;

public class LoadListener implements TTAdNative.NativeExpressAdListener {
    public final DrawAdProvider.ExpressAdCallback callback;
    public final boolean attachOnRender;
    public final DrawAdProvider drawAdProvider;

    public LoadListener(DrawAdProvider drawAdProvider, DrawAdProvider.ExpressAdCallback callback, boolean attachOnRender) {
        this.drawAdProvider = drawAdProvider;
        this.callback = callback;
        this.attachOnRender = attachOnRender;
    }

    @Override
    public void onError(int code, String message) {
        MediaUtils.logDebug("TTAdDrawProvider", "onAdError" + String.valueOf(code) + ": " + message);
        // The numeric SDK code is passed on as a string.
        callback.onAdError2(new AdData(""), String.valueOf(code));
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // An empty or null result is logged and reported as an error.
        if (list == null || list.isEmpty()) {
            MediaUtils.logDebug("TTAdDrawProvider", "onNativeExpressAdLoad->onAdFailed");
            callback.onAdError2(new AdData(""), "onNativeExpressAdLoad->onAdFailed");
            return;
        }
        MediaUtils.logDebug("TTAdDrawProvider", "onAdLoaded");

        // The callback sees every loaded ad, but only list.get(0) is kept; the slot asks for one
        // ad.
        callback.onAdListLoaded(new AdData(""), list);

        DrawAdProvider.setExpressAd(drawAdProvider, list.get(0));
        // The listeners are set before render, so render success and failure reach
        // InteractionListener.
        drawAdProvider.getExpressAd().setVideoAdListener(new VideoAdListener(this));
        drawAdProvider.getExpressAd().setCanInterruptVideoPlay(true);
        drawAdProvider.getExpressAd().setExpressInteractionListener(new InteractionListener(this));
        drawAdProvider.getExpressAd().render();

    }
}
