/*
 * Implements AdListenerHolder.AdCallback for VideoInfoFragment's tertiary ad, reporting errors,
 * skips, shows and clicks and ignoring the status, countdown, close, load, render, start and list
 * callbacks. Its ready event clears the adapter's secondary ad slot, flags the adapter updated,
 * refreshes the list and cancels the fragment's adTimer. Shows go through the owner's shared
 * report time, so each adTime is reported once across all slot callbacks.
 */
package com.cydarex.qkvideo.ui.video;

import com.cydarex.qkvideo.bean.AdData;

import app.ad.feed.AdListenerHolder;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

import java.util.List;

public class TertiaryAdCallback implements AdListenerHolder.AdCallback {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public TertiaryAdCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdReady(AdData data) {
    // The three adapter calls clear the slot, set the flag, then notify, in the same order as the
    // other slot callbacks, before the timer is cancelled.
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).setSecondaryAd(null);
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
    owner.fragment.adTimer.cancel();
  }

  @Override
  public void onAdStatusChanged(AdData data, String s) {

  }

  @Override
  public void onCountdownFinish(AdData data) {

  }

  @Override
  public void onAdError2(AdData data, String errorMsg) {
    // The error message is passed as is, with an empty ad-type field. Position and provider come
    // from the stored ad, not the callback's.
    DmpReporter.reportAdEvent(5, ad.getPosition(), ad.getProvider(), ad,
        owner.adTime, errorMsg, "");
  }

  @Override
  public void onAdSkip2(AdData data) {
    // Skip reports the callback's AdData and looks up the ad type by its id, while the other
    // events use the stored ad.
    DmpReporter.reportAdEvent(402, data.getPosition(), data.getProvider(), data,
        owner.adTime, "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(data.getId()));
  }

  @Override
  public void onAdShow2(final AdData data) {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // Example: with report time 10 and adTime 11, this reports with adTime 11 and stores 11, and
    // repeated shows return at the check until adTime changes.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    // Only then, and only with showFirstItemAd set, the fragment is asked to show the first-item
    // ad for the same adTime.
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }
  }

  @Override
  public void onAdClose2(AdData data) {

  }

  @Override
  public void onAdClick2(final AdData data) {
    // Clicks are reported on every call.
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
  }

  @Override
  public void onAdLoaded(AdData data) {

  }

  @Override
  public void onAdRendered(AdData data) {

  }

  @Override
  public void onAdStarted(AdData data) {

  }

  @Override
  public void onAdListLoaded(AdData data, List<?> list) {

  }
}
