package app.video.base.util.download;

/**
 * State of one file download: where it comes from, the name it is saved under and how far it has
 * got.
 */
public class DownloadInfo {

    private String url;
    private String fileName;
    private long total;
    private long progress;

    public DownloadInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
