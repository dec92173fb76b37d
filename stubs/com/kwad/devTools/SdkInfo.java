// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.SdkInfo): the version of the ad
// SDK the tool runs beside. The SDK here is the tree's stand-in for the version its ad code was
// written against, the one ToolsActivity names.
package com.kwad.devTools;

public final class SdkInfo {
    private static final String SDK_VERSION = "3.3.51.2";

    private SdkInfo() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
