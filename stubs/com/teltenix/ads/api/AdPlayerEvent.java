// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdPlayerEvent): what the host's ad player tells
// the engine's controller.
package com.teltenix.ads.api;

public enum AdPlayerEvent {
    AD_PREPARED,
    AD_ONPAUSE,
    AD_ONRESUME,
    AD_PLAY_ERROR,
    AD_PLAY_END,
    AD_PLAY_FIRST_FRAME
}
