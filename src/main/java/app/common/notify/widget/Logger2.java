package app.common.notify.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * The status-bar notification of one APK download: shows its progress, a message, and whether it
 * failed; {@link #finish()} leaves the last state on screen and lets the user swipe it away.
 */
public class Logger2 {

    private static final String CHANNEL_ID = "apk_download";

    public int notifyId;

    private final Context context;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private boolean failed;
    private boolean ongoing;

    public Logger2(Context context, int notifyId) {
        this.context = context;
        this.notifyId = notifyId;
    }

    public void init() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true);
    }

    /**
     * @param failed  the download failed
     * @param ongoing the download runs (the notification cannot be swiped away)
     */
    public void setState(boolean failed, boolean ongoing) {
        this.failed = failed;
        this.ongoing = ongoing;
    }

    public void update(String taskId, String url, String title, String message, int progress) {
        if (builder == null) {
            init();
        }
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            title = url.substring(url.lastIndexOf('/') + 1);
        }
        if (message == null) {
            message = progress + "%";
        }
        builder.setContentTitle(title)
                .setContentText(message)
                .setOngoing(ongoing && !failed)
                .setAutoCancel(!ongoing || failed)
                .setProgress(100, Math.max(0, Math.min(100, progress)), false)
                .setSmallIcon(failed ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download);
        notifyNow();
    }

    /**
     * The download is over: the notification stays with its last text and can be dismissed.
     */
    public void finish() {
        if (builder == null) {
            return;
        }
        ongoing = false;
        builder.setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setSmallIcon(failed ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download_done);
        notifyNow();
    }

    private void notifyNow() {
        if (manager != null) {
            try {
                manager.notify(notifyId, builder.build());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
