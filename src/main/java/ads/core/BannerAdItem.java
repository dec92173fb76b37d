/*
 * Adapts one ad record plus an image URL to the provider interface, delegating title and
 * description to the record and returning null for both when it is null.
 */
package ads.core;

import android.view.View;

import com.cyvenor.ads.feed.data.AdData;

public class BannerAdItem implements AdInfoProvider {

    private AdData ad;
    private String imgUrl;
    /**
     * Starts false and becomes true on the first detach; attachView forwards to the ad only once
     * it is true.
     */
    private boolean exposed = false;

    public BannerAdItem(AdData ad, String imgUrl) {
        this.ad = ad;
        this.imgUrl = imgUrl;
    }

    @Override
    public void attachView(View view) {
        if (ad != null) {
            if (exposed) {
                ad.onViewAttached();
            }
        }
    }

    @Override
    public void detachView(View view) {
        if (ad != null) {
            exposed = true;
            ad.onViewDetached();
        }
    }

    @Override
    public String getDesc() {
        if (ad != null) {
            return ad.getDesc();
        } else {
            return null;
        }
    }

    @Override
    public String getImgUrl() {
        return this.imgUrl;
    }

    @Override
    public String getTitle() {
        if (ad != null) {
            return ad.getTitle();
        } else {
            return null;
        }
    }
}
