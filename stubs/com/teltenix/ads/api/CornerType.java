// Stand-in for the ad SDK's API (com.teltenix.ads.api.CornerType): where a float (corner) ad sits:
// anywhere, or fixed at the player's bottom right or bottom left.
package com.teltenix.ads.api;

public enum CornerType {
    COMMON, FIX_RIGHT_BOTTOM, FIX_LEFT_BOTTOM
}
