/*
 * Lazily created singleton that keeps the activity hosting an incentive video and the ad view that
 * receives its container. attach stores the activity and resets the page index, bindContainer
 * hands a container to the ad view, and detach drops the activity.
 */
package app.incentive;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.activity.IncentiveVideoActivity;

import ads.video.request.AdsEventListener;

public class IncentiveVideoManager {
    private static volatile IncentiveVideoManager instance;
    private Activity activity;
    private String tag = "IncentiveVideoManager";
    private boolean completed;
    private IncentiveVideoActivity.Callback callback;

    private boolean started = false;
    private int pageIndex = 0;

    public static IncentiveVideoManager getInstance() {
        if (instance == null) {
            synchronized (IncentiveVideoManager.class) {
                if (instance == null) {
                    instance = new IncentiveVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set directly by callers; bindContainer does nothing while it is null.
     */
    public AdsEventListener adView;

    public void attach(Activity activity) {
        this.activity = activity;
        pageIndex = 0;
    }

    public void bindContainer(ViewGroup viewGroup) {
        if (adView == null) {
            return;
        }
        adView.onAttach(viewGroup);
    }

    public void detach() {
        activity = null;
    }

    public void onBackPressed() {
        // Only logs the completion flag.
        SourceKitLogger.log(tag, "onBackPressed isComplete = " + completed);
    }

}
