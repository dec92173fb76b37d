/*
 * Wraps one ad record as a feed item; priority is its ecpm, or 0 when the record is null.
 */
package ads.core;

import android.view.View;

import com.cyvenor.ads.feed.FeedAdData;
import com.cyvenor.ads.feed.data.AdData;

public class FeedAdItem {

    private FeedAdData adData;

    public FeedAdItem(AdData adValue) {
        // A record that is not feed data throws ClassCastException here; a null record passes and
        // leaves adData null.
        this.adData = (FeedAdData) adValue;
    }

    public int getPriority() {
        if (adData != null) {
            return adData.getEcpm();
        }
        return 0;
    }

    public View getView() {
        return adData.getView();
    }

    public boolean isVideo() {
        if (adData != null) {
            return adData.isVideo();
        }
        return false;
    }

    public String getTag() {
        return "";
    }
}
