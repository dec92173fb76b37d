/*
 * Process-wide singleton holding the current VAST ad, its click tracking info and the video type.
 * setAd and setBootAd both rebuild the shared click info, so whichever is called later wins.
 */
package app.adx;

import com.teltenix.model.VASTAd;
import com.teltenix.model.VASTFloatAd;
import com.teltenix.net.bean.BootDataItem;
import com.teltenix.track.TrackParams;

import app.report.tracking.ClickTrackingInfo;

public class AdDataManager {

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile AdDataManager instance;
    /**
     * Stays vod until setVideoType is called.
     */
    private String videoType = "vod";


    private VASTAd ad;
    private ClickTrackingInfo clickInfo;

    private AdDataManager() {
    }

    public static AdDataManager getInstance() {
        if (instance == null) {
            synchronized (AdDataManager.class) {
                if (instance == null) {
                    instance = new AdDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds click info from the click and close tracking lists, both without and with
     * TrackParams; float ads also pass their delay rand time. A null ad clears the ad but keeps
     * the previous click info.
     */
    public void setAd(VASTAd ad) {
        this.ad = ad;
        if (ad instanceof VASTFloatAd) {
            clickInfo = new ClickTrackingInfo(ad.getLandClickTrackings(null),
                    ad.getLandCloseTrackings(null),
                    ad.getLandClickTrackings(TrackParams.get()),
                    ad.getLandCloseTrackings(TrackParams.get()),
                    ((VASTFloatAd) ad).getDelayRandTime());
        } else if (ad != null) {
            clickInfo = new ClickTrackingInfo(ad.getLandClickTrackings(null),
                    ad.getLandCloseTrackings(null),
                    ad.getLandClickTrackings(TrackParams.get()),
                    ad.getLandCloseTrackings(TrackParams.get()));
        }
    }

    /**
     * Boot items supply only plain click and close lists; null clears the click info.
     */
    public void setBootAd(BootDataItem item) {
        if (item != null) {
            clickInfo = new ClickTrackingInfo(item.landClick, item.landClose, null, null);
        } else {
            clickInfo = null;
        }
    }

    public void setVideoType(String type) {
        this.videoType = type;
    }

    public String getVideoType() {
        return videoType;
    }


}
