/*
 * Stand-in for the SSP vendor SDK (com.cyvenor.ssp): SDK-wide switches.
 */
package com.cyvenor.ssp;

public final class MgSspSdk {
    private static final MgSspSdk INSTANCE = new MgSspSdk();

    private MgSspSdk() {
    }

    public static MgSspSdk get() {
        return INSTANCE;
    }

    /** Whether players should add a loading view (widget.VideoLoadingView) to their controller. */
    public boolean needShowLoading() {
        return true;
    }
}
