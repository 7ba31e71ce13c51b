/*
 * Null-tolerant emptiness checks: a string is blank when null or only whitespace (trim removes
 * characters up to space), and a builder is empty when null or of length zero.
 */
package com.seldatix.earthonline.livewebcams.util;

public class Strings {

    public static boolean isBlank(String data) {
        return data == null || data.trim().length() == 0;
    }

    public static boolean isNotBlank(String data) {
        return !isBlank(data);
    }

    public static boolean isEmptyBuilder(StringBuilder builder) {
        return builder == null || builder.length() == 0;
    }

}
