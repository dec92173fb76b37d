/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the user answered by IDJXService.login.
 * The app reads nothing from it.
 */
package com.bytedance.sdk.djx.model;

public class DJXUser {
}
