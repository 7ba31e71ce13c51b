package com.seldatix.earthonline.livewebcams.util;

import java.io.Closeable;

public class StreamUtils {

    /**
     * Closes the stream and swallows any error; null is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

}
