/*
 * Handles the click, show and render events of one mediated express ad for VideoInfoFragment.
 * Clicks, and the first show for each adTime, go to DmpReporter and EventTracker, and a successful
 * render refreshes the episode list. Because the owner's report time is shared with the sibling
 * callbacks, whichever callback sees a show first for a given adTime reports it and the others
 * skip it.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.cydarex.qkvideo.bean.AdData;

import app.analytics.EventTracker;
import app.dmp.report.DmpReporter;

public class MediationRenderCallback implements MediationExpressRenderListener {

  public final VideoInfoFragment$AdEventListener owner;
  public final AdData ad;

  public MediationRenderCallback(VideoInfoFragment$AdEventListener owner, AdData ad) {
    this.owner = owner;
    this.ad = ad;
  }

  @Override
  public void onAdClick() {
    // The SDK passes no arguments on click, so everything reported comes from the stored ad and
    // the owner.
    DmpReporter.reportAdEvent(8, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick8(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
  }

  @Override
  public void onAdShow() {
    // Report the exposure only once per ad time.
    if (VideoInfoFragment$AdEventListener.getReportTime(owner) == owner.adTime) {
      return;
    }
    // Example: with report time 4 and adTime 5, this reports and sets the report time to 5, so a
    // repeated show for 5 stops at the check.
    DmpReporter.reportAdEvent(7, ad.getPosition(), ad.getProvider(), ad, owner.adTime,
        "", VideoInfoFragment.getAdModel(owner.fragment).getAdTypeFormMap(ad.getId()));
    EventTracker.trackAdClick7(owner.fragment.getContext(), ad.getProvider(), "pic", "半屏图文");
    VideoInfoFragment$AdEventListener.setReportTime(owner, owner.adTime);
    if (owner.showFirstItemAd) {
      VideoInfoFragment.showFirstItemAdFor(owner.fragment, owner.adTime);
    }
  }

  /**
   * A render failure reports nothing here.
   */
  @Override
  public void onRenderFail(View view, String s, int i) {

  }

  @Override
  public void onRenderSuccess(View view, float v, float v1, boolean b) {
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
  }
}
