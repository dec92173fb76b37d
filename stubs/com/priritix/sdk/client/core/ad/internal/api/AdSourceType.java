package com.priritix.sdk.client.core.ad.internal.api;

/**
 * Stand-in for the AM ad SDK (cannot be had): the kinds of ad a tracker is told about.
 */
public class AdSourceType {
    public static final int INFORMATION_FLOW = 1;
}
