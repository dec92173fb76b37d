// Stand-in for the vendor ad SDK's engine (ads.sdk.engine.AdEngine), whose ad servers cannot be had:
// createController answers a request on the main looper with one plain picture ad
// (standin.PlainAdView) in the request's view parent, tells the request's AdEventCallback that the
// ad is ready (PAUSE_POSITIVE_REQUESTED), plays it for SECONDS seconds while shown and resumed
// (PLAYER_PROGRESS_UPDATE each second with the seconds left) and then hands back to the main content
// (START_POSITIVE_REQUESTED); onClose ends it with CLOSE_AD. For an incentive-video request the
// controller is the IncentiveVideoManager's ad view (until released), which IncentiveVideoActivity
// attaches to its container and pauses, resumes and releases with itself.
package ads.sdk.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.teltenix.action.AdActionInfo;
import com.teltenix.ads.api.AdError;
import com.teltenix.ads.api.AdEventCallback;
import com.teltenix.ads.api.AdPlayerEvent;
import com.teltenix.ads.api.AdWidgetInfoImp;

import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import app.incentive.IncentiveVideoManager;
import standin.PlainAdView;

import java.lang.ref.WeakReference;

public class AdEngine {
    static final int SECONDS = 5;
    private static final AdEngine INSTANCE = new AdEngine();

    public static AdEngine getInstance() {
        return INSTANCE;
    }

    public AdsEventListener createController(Activity activity, AdsRequest request) {
        final Controller controller = new Controller(activity, request);
        if ("ADS_TYPE_INCENTIVE_VIDEO".equals(request.getAdsType())) {
            IncentiveVideoManager.getInstance().adView = controller;
        }
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                controller.load();
            }
        });
        return controller;
    }

    private static final class Controller implements AdsEventListener, Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        private final WeakReference<Activity> activityRef;
        private AdsRequest request;
        private View adView;
        private int remain = SECONDS;
        private boolean playing;
        private boolean ended;

        Controller(Activity activity, AdsRequest request) {
            this.activityRef = new WeakReference<>(activity);
            this.request = request;
        }

        void load() {
            if (ended || activityRef.get() == null) {
                return;
            }
            adView = PlainAdView.build(activityRef.get(), request.getAdsType());
            if (request.getViewParent() != null) {
                request.getViewParent().addView(adView, new ViewGroup.LayoutParams(-1, -1));
            }
            send(AdEventCallback.EventType.PAUSE_POSITIVE_REQUESTED, null);
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }

        private void send(AdEventCallback.EventType type, AdWidgetInfoImp info) {
            if (request.getAdsListener() instanceof AdEventCallback) {
                ((AdEventCallback) request.getAdsListener()).onAdEvent(type, info);
            }
        }

        /** One second of the ad has played. */
        @Override
        public void run() {
            remain--;
            send(AdEventCallback.EventType.PLAYER_PROGRESS_UPDATE, new AdWidgetInfoImp(null, null, 0, 0, null, remain));
            if (remain > 0) {
                handler.postDelayed(this, 1000);
            } else {
                finish(AdEventCallback.EventType.START_POSITIVE_REQUESTED, null);
            }
        }

        private void finish(AdEventCallback.EventType type, AdWidgetInfoImp info) {
            if (ended) {
                return;
            }
            onEnd();
            ended = true;
            send(type, info);
        }

        private void play() {
            if (playing || ended) {
                return;
            }
            playing = true;
            if (adView != null) {
                handler.postDelayed(this, 1000);
            }
        }

        @Override
        public void onShow() {
            play();
        }

        /** Moves the request's view parent, holding the ad, into the given container. */
        @Override
        public void onAttach(ViewGroup container) {
            ViewGroup holder = request.getViewParent();
            if (holder == null || holder == container) {
                return;
            }
            if (holder.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.getParent()).removeView(holder);
            }
            container.addView(holder, new ViewGroup.LayoutParams(-1, -1));
        }

        @Override
        public void onPause() {
            playing = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void onResume() {
            play();
        }

        @Override
        public void onEnd() {
            onPause();
        }

        @Override
        public void onDestroy() {
            onEnd();
            ended = true;
            if (adView != null) {
                PlainAdView.remove(adView);
            }
            if (IncentiveVideoManager.getInstance().adView == this) {
                IncentiveVideoManager.getInstance().adView = null;
            }
        }

        @Override
        public void onReplay() {
            remain = SECONDS;
            ended = false;
            play();
        }

        @Override
        public void onClick() {
        }

        @Override
        public void onAction(boolean late, AdActionInfo info) {
        }

        @Override
        public void onRequestReady(AdsRequest request) {
            this.request = request;
        }

        @Override
        public void onFailed(AdError result, String extMessage) {
            finish(AdEventCallback.EventType.AD_REQUEST_FAIL, new AdWidgetInfoImp(null, null, 0, -1, extMessage, remain));
        }

        @Override
        public void onClose() {
            finish(AdEventCallback.EventType.CLOSE_AD, null);
        }

        @Override
        public void onPlayerEvent(AdPlayerEvent event, String message) {
            if (event == AdPlayerEvent.AD_PLAY_END) {
                finish(AdEventCallback.EventType.START_POSITIVE_REQUESTED, null);
            }
        }

        @Override
        public void updateRequest(AdsRequest request) {
            this.request = request;
        }

        @Override
        public void onActivityChanged() {
        }
    }
}
