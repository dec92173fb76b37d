/*
 * Receives feed ad events through AdEventListener for VideoInfoFragment's primary ad slot and
 * turns error, skip, show and click events into DmpReporter and EventTracker calls. A ready event
 * clears the adapter's primary ad, refreshes the list and cancels the fragment's adTimer. Show
 * events here are not checked against the owner's report time.
 */
package com.cydarex.qkvideo.ui.video;

import com.cydarex.qkvideo.bean.AdData;

import app.ad.feed.AdEventListener;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

import java.util.List;

public class PrimaryAdCallback implements AdEventListener {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public PrimaryAdCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdReady(AdData data) {
    // The slot is cleared before adUpdated is set and the adapter is notified, in the same order
    // as the other slot callbacks.
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).setPrimaryAd(null);
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
    owner.fragment.adTimer.cancel();
  }

  @Override
  public void onAdListLoaded(AdData data, List<?> list) {

  }

  @Override
  public void onCountdownFinish(AdData data) {

  }

  @Override
  public void onAdStatusChanged(AdData data, String s) {

  }

  @Override
  public void onAdError2(AdData data, String errorMsg) {
    // Error and skip use the AdData passed to the callback, not the stored ad. errorMsg + "" turns
    // a null message into the text "null".
    DmpReporter.reportAdEvent(5, data.getPosition(), data.getProvider(),
        data, owner.adTime,
        errorMsg + "", "");
  }

  @Override
  public void onAdSkip2(AdData data) {
    // Skips send code 402, with the ad type looked up by the id of the ad passed in.
    DmpReporter.reportAdEvent(402, data.getPosition(), data.getProvider(),
        data, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(data.getId()));
  }

  @Override
  public void onAdShow2(final AdData data) {

    // Reports on every call and puts the stored ad's getAeIdTime in the time field, where other
    // events use owner.adTime. The tracker gets the provider of the ad passed in.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad,
        ad.getAeIdTime(),
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), data.getProvider(), "pic", "半屏图文");
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }

  }

  @Override
  public void onAdClose2(AdData data) {

  }

  @Override
  public void onAdClick2(final AdData data) {

    // Reporting uses the stored ad, but the tracker call uses the provider of the ad passed in.
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), data.getProvider(), "pic", "半屏图文");

  }
}
