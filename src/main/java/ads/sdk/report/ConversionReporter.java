package ads.sdk.report;

import android.content.Context;

import com.renvivel.mgutil.SourceKitLogger;

/**
 * Reports an ad's conversion events (download started, finished, cancelled; codes in
 * com.teltenix.report.ConversionConstants). There is no ad tracking server here, so each event is
 * written to the log.
 */
public class ConversionReporter {

    private static volatile ConversionReporter instance;

    public static ConversionReporter getInstance() {
        if (instance == null) {
            synchronized (ConversionReporter.class) {
                if (instance == null) {
                    instance = new ConversionReporter();
                }
            }
        }
        return instance;
    }

    public void report(Context context, String uuid, int type, String packageName, String filePath) {
        SourceKitLogger.log("ConversionReporter", "uuid=" + uuid + " type=" + type
                + " package=" + packageName + " file=" + filePath);
    }
}
