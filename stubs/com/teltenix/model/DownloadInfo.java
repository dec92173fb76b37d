// Stand-in for the ad SDK's model (com.teltenix.model.DownloadInfo): what a click-through resolved
// to for the download button: its state, download URL and detail text.
package com.teltenix.model;

public class DownloadInfo {
    private int isDownloading;
    private String downloadUrl;
    private CharSequence detailText;

    public void setIsDownloading(int isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }
}
