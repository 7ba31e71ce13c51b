/*
 * Saves a webcam frame as a JPEG at quality 100 under the public Pictures directory in the
 * "EarthOnline" folder. The file name comes from the cam, and a media-scan broadcast follows so
 * gallery apps see the new file. The method returns false when external storage is not mounted,
 * when a file with that name already exists, or when an I/O error occurs.
 */
package com.seldatix.earthonline.livewebcams.storage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.util.FileNames;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotSaver {

    public synchronized static boolean saveScreenshot(Webcam cam, Bitmap screenshot) {
        if (!isStorageMounted()) {
            return false;
        }

        boolean success;

        File root = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "EarthOnline");
        // The result is not checked; a folder that already exists is fine, and a folder that
        // cannot be made shows up later as a failed createNewFile.
        root.mkdirs();

        File file = new File(root + "/" + FileNames.buildFileName(cam));
        FileOutputStream out = null;

        try {
            // createNewFile returns false for an existing file, so a second screenshot with the
            // same name is reported as a failure instead of overwriting the first.
            success = file.createNewFile();
            if (success) {
                out = new FileOutputStream(file);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
                scanFile(file);
            }
        } catch (IOException ex) {
            success = false;
        } finally {
            StreamUtils.closeQuietly(out);
        }

        return success;
    }

    private static boolean isStorageMounted() {
        // Only the fully mounted, writable state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static void scanFile(File file) {
        // Asks the media scanner to index the single new file, so it appears in gallery apps
        // without waiting for a full scan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        EarthOnlineApplication.getInstance().sendBroadcast(mediaScanIntent);
    }
}
