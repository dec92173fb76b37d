/*
 * Stand-in for the ByteDance short-drama SDK (DJX): extra data handed to IDJXCallback.onSuccess.
 * The app reads nothing from it.
 */
package com.bytedance.sdk.djx.model;

public class DJXOthers {
}
