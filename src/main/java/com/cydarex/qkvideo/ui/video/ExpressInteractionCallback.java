/*
 * Forwards the click, show, render-failure and render-success events of one TTNativeExpressAd to
 * reporting and to the episode adapter in VideoInfoFragment. Reports carry the stored AdData and
 * the owner's adTime. Show events share the owner's report time with the other callbacks, so each
 * adTime is counted once.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cydarex.qkvideo.bean.AdData;

import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

public class ExpressInteractionCallback implements TTNativeExpressAd.ExpressAdInteractionListener {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public ExpressInteractionCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdClicked(View view, int i) {
    // The click report uses the stored ad and ignores the view and int that the SDK passes in.
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
  }

  @Override
  public void onAdShow(View view, int i) {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // Same order as the sibling callbacks: report, record adTime as reported, then possibly
    // request the first-item ad.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }
  }


  @Override
  public void onRenderFail(View view, String s, int i) {
    // The int code from the render failure goes into the message field as a string, and the
    // message string s is not reported.
    DmpReporter.reportAdEvent(5, ad.getPosition(), ad.getProvider(), ad,
        owner.adTime, i + "", "");
  }

  @Override
  public void onRenderSuccess(View view, float v, float v1) {
    // A successful render only sets adUpdated and refreshes the list; nothing is reported.
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
  }


}
