// Stand-in for UpdateAppUtils (update.UpdateAppUtils): shows an update dialog over the current
// activity (the layout from UiConfig when the ui type is "CUSTOM", a plain one otherwise) and, once
// the user confirms, downloads the apk URL on a background thread with HttpURLConnection, reporting
// onStart/onDownload/onFinish/onError to the listener on the main thread. The file is kept in the
// app's external files dir (cache dir as fallback); installing it is left to the app.
package update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";
    private static final String UI_TYPE_CUSTOM = "CUSTOM";

    private static volatile UpdateAppUtils instance;

    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private String apkUrl;
    private CharSequence updateTitle;
    private CharSequence updateContent;
    private UpdateDownloadListener downloadListener;

    private UpdateAppUtils() {
    }

    public static UpdateAppUtils getInstance() {
        if (instance == null) {
            synchronized (UpdateAppUtils.class) {
                if (instance == null) {
                    instance = new UpdateAppUtils();
                }
            }
        }
        return instance;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        this.uiConfig = config;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        this.updateConfig = config;
        return this;
    }

    public UpdateAppUtils apkUrl(String url) {
        this.apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateTitle(CharSequence title) {
        this.updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(CharSequence content) {
        this.updateContent = content;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /** Shows the update dialog over the activity in front; does nothing when there is none. */
    public void update() {
        Activity activity = currentActivity();
        if (activity == null) {
            Log.w(TAG, "no activity to show the update dialog on");
            return;
        }
        // Only the force flag is read from UpdateConfig in this stub, so the library's other
        // update settings, such as the notification or the save location, have no effect.
        final boolean force = updateConfig.isForce();
        final Dialog dialog = new Dialog(activity);
        TextView titleView;
        TextView contentView;
        TextView sureView;
        TextView cancelView;
        Integer layoutId = uiConfig.getCustomLayoutId();
        // Any other ui type, including the library's built-in styled ones, gets the same plain
        // dialog in this stub. Only the type and the custom layout id are used from UiConfig, so
        // its text and colour settings are ignored.
        if (UI_TYPE_CUSTOM.equals(uiConfig.getUiType()) && layoutId != null) {
            dialog.setContentView(layoutId);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            titleView = findText(dialog, activity, "tv_update_title");
            contentView = findText(dialog, activity, "tv_update_content");
            sureView = findText(dialog, activity, "btn_update_sure");
            cancelView = findText(dialog, activity, "btn_update_cancel");
        } else {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    activity.getResources().getDisplayMetrics());
            root.setPadding(pad, pad, pad, pad);
            titleView = new TextView(activity);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contentView = new TextView(activity);
            contentView.setPadding(0, pad, 0, pad);
            LinearLayout buttons = new LinearLayout(activity);
            cancelView = new Button(activity);
            cancelView.setText(android.R.string.cancel);
            sureView = new Button(activity);
            sureView.setText(android.R.string.ok);
            buttons.addView(cancelView);
            buttons.addView(sureView);
            root.addView(titleView);
            root.addView(contentView);
            root.addView(buttons);
            dialog.setContentView(root);
        }
        if (titleView != null && updateTitle != null) {
            titleView.setText(updateTitle);
        }
        if (contentView != null && updateContent != null) {
            contentView.setText(updateContent);
        }
        dialog.setCancelable(!force);
        dialog.setCanceledOnTouchOutside(!force);
        if (cancelView != null) {
            if (force) {
                cancelView.setVisibility(View.GONE);
            } else {
                cancelView.setOnClickListener(v -> dialog.dismiss());
            }
        }
        if (sureView != null) {
            final TextView sure = sureView;
            sureView.setOnClickListener(v -> {
                sure.setEnabled(false);
                if (!force) {
                    dialog.dismiss();
                }
                download(activity.getApplicationContext(), force ? sure : null);
            });
        }
        dialog.show();
    }

    private static TextView findText(Dialog dialog, Context context, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            return null;
        }
        View view = dialog.findViewById(id);
        return view instanceof TextView ? (TextView) view : null;
    }

    /** Downloads apkUrl on a worker thread; progressText, when given, shows the percentage. */
    private void download(Context context, TextView progressText) {
        final String url = apkUrl;
        final UpdateDownloadListener listener = downloadListener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
        });
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            final int progress = (int) (done * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(() -> {
                                    if (progressText != null) {
                                        progressText.setText(progress + "%");
                                    }
                                    if (listener != null) {
                                        listener.onDownload(progress);
                                    }
                                });
                            }
                        }
                    }
                }
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (progressText != null) {
                        progressText.setEnabled(true);
                    }
                    if (listener != null) {
                        listener.onError(e);
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "UpdateAppUtils-download").start();
    }

    /**
     * The activity in front: the library is never handed a context, so it asks the framework's
     * ActivityThread for its running activities and takes the focused (else the unpaused) one.
     */
    private static Activity currentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) activitiesField.get(thread);
            Activity unpaused = null;
            Activity any = null;
            for (Object record : records.values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                if (activity.hasWindowFocus()) {
                    return activity;
                }
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    unpaused = activity;
                }
                any = activity;
            }
            return unpaused != null ? unpaused : any;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "cannot find the current activity", e);
            return null;
        }
    }
}
