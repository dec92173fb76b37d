// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdsListener): the listener an ad request
// reports its events to; the host supplies the implementation.
package com.teltenix.ads.api;

public interface AdsListener {
}
