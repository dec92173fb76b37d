/*
 * Turns feed ad events for VideoInfoFragment's quaternary slot into reports. Errors, skips, the
 * first show per adTime and clicks go to DmpReporter, and shows and clicks also go to
 * EventTracker. Every report uses the stored AdData and ignores the AdData passed to each
 * callback. A ready event clears the adapter's quaternary ad, flags and refreshes the list, and
 * cancels the fragment's adTimer.
 */
package com.cydarex.qkvideo.ui.video;

import com.cydarex.qkvideo.bean.AdData;

import app.ad.feed.AdEventListener;
import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

import java.util.List;

public class QuaternaryAdCallback implements AdEventListener {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public QuaternaryAdCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdReady(AdData data) {
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).setQuaternaryAd(null);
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
    // errorMsg is passed unchanged, so a null message stays null rather than becoming the text
    // "null".
    DmpReporter.reportAdEvent(5, ad.getPosition(), ad.getProvider(),
        ad, owner.adTime, errorMsg, "");
  }

  @Override
  public void onAdSkip2(AdData data) {
    // Skips report 402, using the stored ad's id for the ad-type lookup.
    DmpReporter.reportAdEvent(402, ad.getPosition(), ad.getProvider(),
        ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
  }

  @Override
  public void onAdShow2(final AdData data) {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // The report is sent before setReportTime. With report time 6 and adTime 7, this reports and
    // then records 7, so a second show at 7 returns at the check and a show at 8 reports again.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad,
        owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    // The first-item ad is requested only for a show that passed the check, and only when the
    // owner's showFirstItemAd flag is set.
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }
  }

  @Override
  public void onAdClose2(AdData data) {

  }

  @Override
  public void onAdClick2(final AdData data) {

    // Clicks have no once-per-adTime check, so each click is reported.
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(),
        ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
  }
}
