/*
 * Stand-in for the ByteDance short-drama SDK (DJX): how the app pays for an unlock. METHOD_AD makes
 * the widget ask the app for its own ad (IDJXDramaUnlockListener.showCustomAd).
 */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    METHOD_AD
}
