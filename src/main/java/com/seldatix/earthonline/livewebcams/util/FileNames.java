/*
 * Builds a snapshot file name from the webcam's name, an underscore, the current local date-time
 * and a ".jpeg" extension.
 */
package com.seldatix.earthonline.livewebcams.util;

import com.seldatix.earthonline.livewebcams.model.Webcam;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNames {

    public static String buildFileName(Webcam cam) {
        return buildBaseName(cam);
    }

    private static String buildBaseName(Webcam cam) {
        StringBuilder baseNameBuilder = new StringBuilder(16);
        appendPart(baseNameBuilder, cam.getName());
        // The locale's short-date, medium-time text has slashes and colons replaced by hyphens,
        // since both act as separators in paths; spaces and other locale characters stay as they
        // are.
        String currentTime = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.MEDIUM, Locale.getDefault()).format(new Date())
                .replaceAll("/", "-").replaceAll(":", "-");
        return baseNameBuilder.append("_").append(currentTime)
                .append(".").append("jpeg").toString();
    }

    private static void appendPart(StringBuilder builder, String part) {
        // An underscore separates parts only when the builder already has content and the new part
        // has text, so the first part is never prefixed.
        boolean appendUnderScore = !Strings.isEmptyBuilder(builder) && !Strings.isBlank(part);
        if (appendUnderScore) {
            builder.append("_");
        }
        builder.append(part);
    }

}
