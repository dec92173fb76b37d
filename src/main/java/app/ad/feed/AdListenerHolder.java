package app.ad.feed;

import com.cydarex.qkvideo.bean.AdData;

import java.util.List;

/**
 * Holds the one callback the ad providers report to. The providers' anonymous callbacks each
 * override their own share of it, so every method has an empty default.
 */
public final class AdListenerHolder {

    private AdListenerHolder() {
    }

    /**
     * Provider and renderer events of one ad position: load, cache and bidding, display, clicks,
     * closing and playback. It is also an AdEventListener, so it can be handed to the renderers.
     */
    public interface AdCallback extends AdEventListener {

        // Load and request.
        default void onAdRequest(AdData adData) {
        }

        default void onAdLoadStart(AdData adData) {
        }

        default void onAdPreload(AdData adData) {
        }

        default void onAdLoaded(AdData adData) {
        }

        default void onAdLoaded(AdData adData, List<?> ads) {
        }

        default void onAdLoadFailed(AdData adData, String error) {
        }

        default void onAdFailedAll(AdData adData, String error) {
        }

        default void onAllFailed(AdData adData, String error) {
        }

        default void onNoAd(AdData adData, String error) {
        }

        default void onAdError(AdData adData) {
        }

        default void onAdError(AdData adData, String error) {
        }

        // Cache and bidding.
        default void onAdCached(AdData adData) {
        }

        default void onAdExpired(AdData adData) {
        }

        default void onBidWin(AdData adData) {
        }

        default void onBidLoss(AdData adData) {
        }

        default void onAdBidWin(AdData adData) {
        }

        default void onAdBidLose(AdData adData) {
        }

        default void onBiddingLoss(AdData adData) {
        }

        // Display.
        default void onAdShow(AdData adData) {
        }

        default void onAdExposure(AdData adData) {
        }

        default void onAdValidExposure(AdData adData) {
        }

        default void onAdRendered(AdData adData) {
        }

        default void onAdRendering(AdData adData) {
        }

        default void onAdRenderSuccess(AdData adData) {
        }

        default void onAdRenderFailed(AdData adData) {
        }

        default void onAdShowTimeout(AdData adData, String error) {
        }

        // Clicks and closing.
        default void onAdClick(AdData adData) {
        }

        default void onAdClicked(AdData adData) {
        }

        default void onActionClick(AdData adData) {
        }

        default void onAdClose(AdData adData) {
        }

        default void onAdClosed(AdData adData) {
        }

        default void onAdDislike(AdData adData) {
        }

        default void onDislike(AdData adData) {
        }

        default void onAdSkip(AdData adData) {
        }

        default void onAdSkipped(AdData adData) {
        }

        // Playback and status.
        default void onAdStart(AdData adData) {
        }

        default void onAdStarted(AdData adData) {
        }

        default void onAdFinish(AdData adData) {
        }

        default void onAdFinished(AdData adData) {
        }

        default void onAdStatus(AdData adData) {
        }

        default void onAdStatusChanged(AdData adData) {
        }

        default void onAdUpdated(AdData adData) {
        }

        default void onVideoStart() {
        }

        default void onVideoStart(AdData adData) {
        }

        default void onVideoComplete(AdData adData) {
        }

        // The AdEventListener events. The renderers report show, skip, click and the countdown's end
        // under these names; they reach the providers' callbacks under the names those listen to.
        @Override
        default void onAdListLoaded(AdData adData, List<?> ads) {
        }

        @Override
        default void onAdShow2(AdData adData) {
            onAdShow(adData);
        }

        @Override
        default void onAdSkip2(AdData adData) {
            onAdSkip(adData);
        }

        @Override
        default void onAdClose2(AdData adData) {
        }

        @Override
        default void onAdError2(AdData adData, String error) {
        }

        @Override
        default void onAdReady(AdData adData) {
            onAdDislike(adData);
            onDislike(adData);
        }

        @Override
        default void onAdClick2(AdData adData) {
            onAdClick(adData);
        }

        @Override
        default void onCountdownFinish(AdData adData) {
            onAdClose(adData);
        }

        @Override
        default void onAdStatusChanged(AdData adData, String status) {
        }
    }
}
