package standin;

import android.util.Log;

import com.priritix.sdk.client.core.ad.internal.mediation.base.AdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the stand-ins for the AM ad SDK's loader bases (which cannot be had): it keeps the ads
 * a load produced (or its error) and takes the bidding notices, which the stand-in mediation only
 * logs, as it holds no auction.
 */
public abstract class PlainAdLoader<A, E> extends AdLoader {

    private final List<A> loadedAds = new ArrayList<>();
    private E error;

    protected void sendWinNotice(Object ad, int price) {
        Log.i("AM", "win notice " + price);
    }

    protected void sendLossNotice(Object ad, int price) {
        Log.i("AM", "loss notice " + price);
    }

    /** A price the mediation left out, with its reason. */
    protected void filtered(int price, int reason) {
        Log.i("AM", "filtered " + price + " reason " + reason);
    }

    protected void onAdsLoaded(List<A> ads) {
        loadedAds.addAll(ads);
    }

    protected void onLoadError(E loadError) {
        this.error = loadError;
        Log.i("AM", "load error " + loadError);
    }
}
