// Stand-in for Cling 2.x (org.fourthline.cling.model.ModelUtil), not served: UPnP time strings
// ("H+:MM:SS", an optional fraction) to seconds and back.
package org.fourthline.cling.model;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelUtil {

    private static final Pattern TIME = Pattern.compile("^(\\d+):(\\d{2}):(\\d{2})(\\.\\d+)?$");

    public static String toTimeString(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Whole seconds of a time string; the fraction is dropped.
     *
     * @throws IllegalArgumentException when the string is not a time (e.g. "NOT_IMPLEMENTED")
     */
    public static long fromTimeString(String s) {
        Matcher m = TIME.matcher(s == null ? "" : s.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Can't parse time string: " + s);
        }
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }
}
