/*
 * Deletes the app's internal and external cache directories on a background thread. doInBackground
 * hands off to clearAll, which gets each directory from the application singleton and removes it
 * depth-first with deleteRecursive. A SecurityException silently ends the pass.
 */
package com.seldatix.earthonline.livewebcams.cache;

import android.os.AsyncTask;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;

import java.io.File;

public class CacheCleaner extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        return clearAll(voids);
    }

    protected Void clearAll(Void... voids) {
        try {
            File cacheDir = EarthOnlineApplication.getInstance().getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursive(cacheDir);
            }
            cacheDir = EarthOnlineApplication.getInstance().getExternalCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursive(cacheDir);
            }
        } catch (SecurityException ignored) {
        }
        return null;
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * The first failed child stops the walk and returns false, so the remaining siblings and the
     * parent are kept. The cache directory itself is deleted last.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        boolean res;
        if ((fileOrDirectory != null) && fileOrDirectory.isDirectory() &&
                (fileOrDirectory.list() != null) && fileOrDirectory.length() > 0) {
            for (String fileName : fileOrDirectory.list()) {
                res = deleteRecursive(new File(fileOrDirectory, fileName));
                if (!res) {
                    return false;
                }
            }
        }
        return (fileOrDirectory != null) && fileOrDirectory.delete();
    }
}
