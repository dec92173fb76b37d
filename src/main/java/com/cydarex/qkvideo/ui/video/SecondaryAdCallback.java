/*
 * Implements AdListenerHolder.AdCallback for VideoInfoFragment's secondary slot, reporting errors,
 * skips, shows and clicks while ignoring load, render, start, status, countdown, list and close
 * events. A ready event clears the adapter's secondary ad, marks the adapter updated, refreshes
 * the list and cancels the fragment's adTimer. Show reporting shares the owner's report time with
 * the other slot callbacks, so a given adTime is counted only once, whichever callback sees it
 * first.
 */
package com.cydarex.qkvideo.ui.video;

import com.cydarex.qkvideo.bean.AdData;

import app.ad.feed.AdListenerHolder;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

import java.util.List;

public class SecondaryAdCallback implements AdListenerHolder.AdCallback {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public SecondaryAdCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdReady(AdData data) {
    // The slot is cleared before the adapter is notified, so the refresh runs with the secondary
    // ad already removed.
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).setSecondaryAd(null);
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
    owner.fragment.adTimer.cancel();
  }

  @Override
  public void onAdStatusChanged(AdData data, String status) {

  }

  @Override
  public void onCountdownFinish(AdData data) {

  }

  @Override
  public void onAdError2(AdData data, String errorMsg) {
    // Error reports take position, provider and ad from the stored ad and pass errorMsg as the
    // message unchanged.
    DmpReporter.reportAdEvent(5, ad.getPosition(), ad.getProvider(), ad,
        owner.adTime, errorMsg, "");
  }

  @Override
  public void onAdSkip2(AdData data) {
    // Skip is the one event here that reports the AdData passed in and looks up the ad type by
    // that ad's id.
    DmpReporter.reportAdEvent(402, data.getPosition(), data.getProvider(), data,
        owner.adTime, "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(data.getId()));
  }

  @Override
  public void onAdShow2(final AdData data) {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // Reported with the stored ad and owner.adTime. The report time is then set to adTime, for
    // example 9, so later shows at 9 return early.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }

  }

  @Override
  public void onAdClose2(AdData data) {

  }

  @Override
  public void onAdClick2(final AdData data) {
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    // Each click is reported; there is no report-time check.
    EventTracker.trackAdClick8(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
  }

  /**
   * The load, render and start callbacks are accepted but do nothing.
   */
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
