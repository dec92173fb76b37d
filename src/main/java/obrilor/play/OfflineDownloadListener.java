package obrilor.play;

/**
 * Answer of PlayUtils.checkOfflineDownload: whether the episode is downloaded, and its play URL
 * ("" when it is not).
 */
public interface OfflineDownloadListener {
    void onResult(boolean result, String url);
}
