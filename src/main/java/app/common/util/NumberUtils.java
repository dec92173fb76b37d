package app.common.util;

/**
 * Number parsing for the ad layer.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    /** The int value of the text, or defaultValue when it is empty or not a number. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
