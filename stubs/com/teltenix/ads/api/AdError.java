// Stand-in for the ad SDK's API (com.teltenix.ads.api.AdError): why an ad request failed, as passed
// to AdsEventListener.onFailed. The tree only passes it on.
package com.teltenix.ads.api;

public class AdError {
}
