/*
 * Counts app launches as a decimal number stored in UTF-8 in the app-private file "st".
 * incrementLaunchCount reads the value, adds one and writes it back, while getLaunchCount only
 * reads it. A missing or unreadable file counts as 0, so the first increment stores "1". Both
 * methods lock the class, so one increment's read and write cannot interleave with another's in
 * the same process.
 */
package com.seldatix.earthonline.livewebcams.storage;

import android.content.Context;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class LaunchCounter {

    public synchronized static void incrementLaunchCount() {
        InputStream in = null;
        FileOutputStream out = null;

        int count = 0;
        try {
            in = EarthOnlineApplication.getInstance().openFileInput("st");
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            // Text that is not a number throws here and is caught, so the count restarts from 0
            // and the next write stores 1.
            count = Integer.parseInt(new String(buffer, 0, read, "UTF-8"));
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(in);
        }

        count++;

        try {
            out = EarthOnlineApplication.getInstance().openFileOutput("st", Context.MODE_PRIVATE);
            // Overwrites the whole file with the new count, for example "3" after a stored value
            // of "2".
            out.write(String.valueOf(count).getBytes("UTF-8"));
        } catch (Exception x) {
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public synchronized static int getLaunchCount() {
        InputStream in = null;
        int count = 0;

        try {
            in = EarthOnlineApplication.getInstance().openFileInput("st");
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            count = Integer.parseInt(new String(buffer, 0, read, "UTF-8"));
        } catch (Exception x) {
        } finally {
            StreamUtils.closeQuietly(in);
        }

        return count;
    }
}
