/*
 * Callbacks through which a pre-roll video ad reports its lifecycle, progress, clicks and errors.
 */
package ads.core;

import androidx.annotation.NonNull;

public interface PreRollListener extends AdCallback {


    void onAdPrepared();

    void onUpdateAdTime(int seconds);

    void onAdStart();

    void onAdComplete();

    void onAdClick();

    void onAdClosed();

    void onAdError(@NonNull AdError2 error);
}
