/*
 * Callback contract through which an ad session reports its lifecycle, user interaction, player
 * events and failures, and passes along its AdsRequest when that request is ready or changes;
 * onFailed may carry a null extra message.
 */
package ads.video.request;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.teltenix.action.AdActionInfo;
import com.teltenix.ads.api.AdError;
import com.teltenix.ads.api.AdPlayerEvent;

public interface AdsEventListener {
    void onShow();
    void onAttach(ViewGroup container);
    void onPause();
    void onResume();
    void onEnd();
    void onDestroy();
    void onReplay();
    void onClick();
    void onAction(boolean late,AdActionInfo info);
    void onRequestReady(AdsRequest request);
    void onFailed(AdError result, @Nullable String extMessage);
    void onClose();
    void onPlayerEvent(AdPlayerEvent event, String message);
    void updateRequest(AdsRequest request);
    void onActivityChanged();
}
