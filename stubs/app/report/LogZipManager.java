// Stand-in for the ad SDK's log library (app.report.LogZipManager): packs the log files under
// ReportConfig.dir + "/log" into ReportConfig.dir + "/log.zip" for upload, and deletes the zip once
// a report is accepted. With no log root set there is no zip.
package app.report;

import android.text.TextUtils;

import app.logging.core.report.ReportConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogZipManager {
    private static final LogZipManager INSTANCE = new LogZipManager();

    private LogZipManager() {
    }

    public static LogZipManager getInstance() {
        return INSTANCE;
    }

    public synchronized void packLogs() {
        File zip = getLogZipFile();
        if (zip == null) {
            return;
        }
        File[] logs = new File(ReportConfig.dir, "log").listFiles();
        if (logs == null || logs.length == 0) {
            return;
        }
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                if (!log.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
        }
    }

    public File getLogZipFile() {
        if (TextUtils.isEmpty(ReportConfig.dir)) {
            return null;
        }
        return new File(ReportConfig.dir, "log.zip");
    }

    public synchronized void onReportSuccess() {
        File zip = getLogZipFile();
        if (zip != null && zip.exists()) {
            zip.delete();
        }
    }
}
