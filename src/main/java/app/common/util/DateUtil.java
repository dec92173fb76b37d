package app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text for the ad layer.
 */
public class DateUtil {

    private DateUtil() {
    }

    /** Today's date in the given format. */
    public static String formatDate(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
