// Stand-in for the ad SDK's conversion event codes (com.teltenix.report.ConversionConstants):
// the download events the app reports for an ad.
package com.teltenix.report;

public final class ConversionConstants {

    public static final int CONVERTION_TYPE_DOWNLOAD_START = 1;
    public static final int CONVERTION_TYPE_DOWNLOAD_COMPLETE = 2;
    public static final int CONVERTION_TYPE_USER_CANCEL_DOWNLOAD = 3;

    private ConversionConstants() {
    }
}
