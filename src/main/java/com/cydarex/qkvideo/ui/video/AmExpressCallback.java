/*
 * Forwards the click, exposure and error callbacks of one AMExpressAd to DmpReporter and
 * EventTracker. Each report is tagged with the stored AdData and the owner's current adTime. The
 * exposure check shares a report-time value held on the owner with the other slot callbacks, so
 * only one exposure is recorded per adTime across them.
 */
package com.cydarex.qkvideo.ui.video;

import com.priritix.sdk.client.AMError;
import com.priritix.sdk.client.feedlist.AMExpressAd;
import com.priritix.sdk.client.feedlist.AMExpressInteractionListener;
import com.cydarex.qkvideo.bean.AdData;

import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

public class AmExpressCallback implements AMExpressInteractionListener {


  public final VideoInfoFragment$AdEventListener owner;
  /**
   * Position, provider and id for every report come from this AdData, not from the AMExpressAd
   * that the SDK passes in.
   */
  public final AdData ad;

  public AmExpressCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdClicked(AMExpressAd ad) {
    // The ad-type argument is looked up by ad id in the fragment's ad model on each call, so it
    // reflects that model at click time.
    DmpReporter.reportAdEvent(8, this.ad.getPosition(), this.ad.getProvider(), this.ad,
        owner.adTime, "",
        VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(this.ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), this.ad.getProvider(), "pic",
        "半屏图文");
  }

  @Override
  public void onRenderSuccess(AMExpressAd expressAd) {

  }

  @Override
  public void onRenderFail(AMExpressAd expressAd) {

  }

  @Override
  public void onAdExposed(AMExpressAd ad) {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // The report is sent first and the report time is set to adTime afterwards. With adTime 3, a
    // later exposure finds report time 3 and returns early, while a new adTime reports again.
    DmpReporter.reportAdEvent(7, this.ad.getPosition(), this.ad.getProvider(), this.ad,
        owner.adTime, "",
        VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(this.ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), this.ad.getProvider(), "pic",
        "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    // The fragment is asked for its first-item ad only after an exposure that passed the check,
    // and only when the owner's showFirstItemAd flag is set.
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }
  }

  @Override
  public void onAdError(AMError amError) {
    // Errors put the SDK error code, as a string, where click and exposure put an empty string,
    // and leave the ad-type field empty.
    DmpReporter.reportAdEvent(5, this.ad.getPosition(), this.ad.getProvider(), this.ad,
        owner.adTime,
        amError.code + "", "");
  }

  @Override
  public void onADLeftApplication(AMExpressAd ad) {

  }

  @Override
  public void onADOpenOverlay(AMExpressAd ad) {

  }

  @Override
  public void onADCloseOverlay(AMExpressAd ad) {

  }

  @Override
  public void onAdClosed(AMExpressAd ad) {

  }
}
