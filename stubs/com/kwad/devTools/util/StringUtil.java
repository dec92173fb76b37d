// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.util.StringUtil).
package com.kwad.devTools.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
