/*
 * Callback contract through which the ad renderers report ad events, such as list loaded, show,
 * click, close, skip, error, status change and countdown end, each with an AdData.
 */
package app.ad.feed;

import com.cydarex.qkvideo.bean.AdData;

import java.util.List;

public interface AdEventListener {
    void onAdListLoaded(AdData adData,List<?> ads);
    void onAdShow2(AdData time);
    void onAdSkip2(AdData time);
    void onAdClose2(AdData time);
    void onAdError2(AdData time,String s);
    void onAdReady(AdData time);
    void onAdClick2(AdData time);
    void onCountdownFinish(AdData time);
    void onAdStatusChanged(AdData time,String s);
}
