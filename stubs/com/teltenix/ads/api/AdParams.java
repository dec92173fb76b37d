// Stand-in for the ad SDK's ad parameters (com.teltenix.ads.api.AdParams): CustomWebActivity.openUrl takes one
// and reads nothing from it.
package com.teltenix.ads.api;

public class AdParams {
}
