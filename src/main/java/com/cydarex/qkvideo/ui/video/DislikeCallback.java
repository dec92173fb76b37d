/*
 * When the user picks a dislike reason, removes the express ad from the episode adapter, flags the
 * adapter updated and refreshes the list, then cancels the fragment's adTimer. Cancelling the
 * dialog and showing it do nothing.
 */
package com.cydarex.qkvideo.ui.video;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class DislikeCallback implements TTAdDislike.DislikeInteractionCallback {

  public final VideoInfoFragment$AdEventListener owner;

  public DislikeCallback(VideoInfoFragment$AdEventListener owner) {
    this.owner = owner;
  }

  @Override
  public void onSelected(int i, String s, boolean b) {

    VideoInfoFragment.getEpisodeAdapter(owner.fragment).setExpressAd(null);
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).adUpdated = true;
    VideoInfoFragment.getEpisodeAdapter(owner.fragment).notifyDataSetChanged();
    owner.fragment.adTimer.cancel();
  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onShow() {

  }
}
