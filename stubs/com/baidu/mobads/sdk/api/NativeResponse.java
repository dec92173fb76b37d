package com.baidu.mobads.sdk.api;

import android.util.Log;
import android.view.View;

import java.util.List;
import standin.PlainAdView;

/**
 * Stand-in for the Baidu ad SDK (cannot be had): one plain feed ad built from its ad place id:
 * a picture (the replacement backend's placeholder image) whose title and description name the
 * place. It opens a landing page (no app download). Once registered it reports onADExposed when
 * its view is on screen and onAdClick on a click of a registered view.
 */
public class NativeResponse {

    /** Action type of a landing page (2 would be an app download). */
    private static final int ACTION_LANDING_PAGE = 1;
    /** Download status of an ad that downloads nothing. */
    private static final int NO_DOWNLOAD = -1;

    final String adPlaceId;
    private AdDownloadWindowListener privacyListener;

    public enum MaterialType {
        NORMAL,
        VIDEO,
        HTML
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    public interface AdDownloadWindowListener {
        void adDownloadWindowShow();

        void adDownloadWindowClose();

        void onADPrivacyClick();

        void onADFunctionClick();

        void onADPermissionShow();

        void onADPermissionClose();
    }

    public interface AdShakeViewListener {
        void onDismiss();
    }

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getTitle() {
        return PlainAdView.title(adPlaceId);
    }

    public String getDesc() {
        return PlainAdView.description(adPlaceId);
    }

    public String getImageUrl() {
        return PlainAdView.imageUrl();
    }

    public String getBaiduLogoUrl() {
        return PlainAdView.imageUrl();
    }

    public String getAdLogoUrl() {
        return PlainAdView.imageUrl();
    }

    public String getBrandName() {
        return PlainAdView.title(adPlaceId);
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    public int getDuration() {
        return 0;
    }

    public int getAdActionType() {
        return ACTION_LANDING_PAGE;
    }

    public String getActButtonString() {
        return "查看详情";
    }

    /** App details: empty, the stand-in ads are no app ads. */
    public String getAppVersion() {
        return "";
    }

    public String getPublisher() {
        return "";
    }

    public String getAppPrivacyLink() {
        return "";
    }

    public String getAppPermissionLink() {
        return "";
    }

    public String getMarketingICONUrl() {
        return "";
    }

    public String getMarketingDesc() {
        return "";
    }

    public int getDownloadStatus() {
        return NO_DOWNLOAD;
    }

    /** Nothing is downloading, so these change nothing. */
    public void pauseAppDownload() {
    }

    public void resumeAppDownload() {
    }

    public void cancelAppDownload() {
    }

    /** The stand-in ads have no shake or slide interaction, so there is no view for it. */
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return null;
    }

    public View renderSlideView(int width, int height, int repeat, AdShakeViewListener listener) {
        return null;
    }

    public void setAdPrivacyListener(AdDownloadWindowListener listener) {
        this.privacyListener = listener;
    }

    public void privacyClick() {
        if (privacyListener != null) {
            privacyListener.onADPrivacyClick();
        }
    }

    public void functionClick() {
        if (privacyListener != null) {
            privacyListener.onADFunctionClick();
        }
    }

    public void permissionClick() {
        if (privacyListener != null) {
            privacyListener.onADPermissionShow();
        }
    }

    public void unionLogoClick() {
        Log.i("Baidu", "union logo clicked " + adPlaceId);
    }

    public void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        View.OnClickListener click = v -> listener.onAdClick();
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(click);
            }
        }
        PlainAdView.whenShown(view, listener::onADExposed);
    }
}
