/*
 * Lazily created singleton that maps an ads request type string to the view that will receive ad
 * events. Notify, banner and inside-banner requests get a DefaultAdView, and online and
 * offline-online video requests get a VideoAdView. Boot requests get a BootAdView built on the
 * hosting activity, and any other type gets null.
 */
package app.adx;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.renvivel.mgutil.SourceKitLogger;

import app.common.util.ActivityUtil;
import ads.video.request.AdsEventListener;
import ads.video.request.AdsRequest;
import ads.video.request.BootAdView;
import ads.video.request.DefaultAdView;
import ads.video.request.VideoAdView;

public class AdxFactory {

    private Context context;
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile AdxFactory instance;

    private AdxFactory() {
        SourceKitLogger.log("Adx", "Adx create");
    }

    public static AdxFactory getInstance() {
        if (instance == null) {
            synchronized (AdxFactory.class) {
                if (instance == null) {
                    instance = new AdxFactory();
                }
            }
        }
        return instance;
    }

    public AdsEventListener createAdView(@NonNull Context context, AdsRequest request) {

        if (request.getAdsType().equals("ADS_NOFITY")) {
            return new DefaultAdView(context);
        }

        if (request.getAdsType().equals("ADS_BANNER")) {
            return new DefaultAdView(context);
        }

        if (request.getAdsType().equals("ADS_ONLINE_VIDEO")
                || request.getAdsType().equals("ADS_OFFVIDEO_ONLINE")) {
            return new VideoAdView(context);
        }

        if (request.getAdsType().equals("ADS_BOOT")) {
            // Boot views need an Activity; when none is found from the context, null is returned.
            Activity activity = ActivityUtil.findActivity(context);
            if (activity != null) {
                return new BootAdView(activity);
            }
            return null;
        }

        if ("ADS_TYPE_INSIDE_BANNER".equals(request.getAdsType())) {
            return new DefaultAdView(context);
        }
        return null;
    }

    /**
     * Stores the context on the singleton, replacing any earlier one.
     */
    public void init(Context context) {
        this.context = context;
        resetState();
    }

    private void resetState() {

    }
}
