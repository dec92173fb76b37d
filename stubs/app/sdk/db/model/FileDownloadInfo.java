// Stand-in for the ad SDK's download record (a GreenDAO entity): one APK download, its file and
// how far it got. status: 2 downloading, 3 failed (1, finished, is never stored).
package app.sdk.db.model;

public class FileDownloadInfo {

    public String downloadId;
    public String url;
    public String filePath;
    public long currentLength;
    public long totalLength;
    public long createTime;
    public int status;

    public boolean isCompleted() {
        return totalLength > 0 && currentLength >= totalLength;
    }

    @Override
    public String toString() {
        return "FileDownloadInfo{downloadId=" + downloadId + ", url=" + url + ", filePath=" + filePath
                + ", currentLength=" + currentLength + ", totalLength=" + totalLength
                + ", createTime=" + createTime + ", status=" + status + "}";
    }
}
