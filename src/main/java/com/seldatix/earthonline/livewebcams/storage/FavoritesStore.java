/*
 * Keeps favorite cam ids as one comma-separated UTF-8 string in the app-private file "favs". Each
 * call reads the whole file again, and add and remove rewrite all of it. Every public method locks
 * the single instance, so the read-then-write steps of one call do not interleave with another's.
 * Read or write errors are swallowed: a failed read counts as no favorites, and a failed write
 * leaves the list unchanged or partly written.
 */
package com.seldatix.earthonline.livewebcams.storage;

import android.content.Context;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;
import com.seldatix.earthonline.livewebcams.util.Strings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FavoritesStore {

    private static final FavoritesStore INSTANCE = new FavoritesStore();

    public static FavoritesStore getInstance() {
        return INSTANCE;
    }

    private FavoritesStore() {
    }

    public synchronized void add(String camId) {
        FileOutputStream output = null;
        String favorites = readFavorites();

        try {
            output = EarthOnlineApplication.getInstance().openFileOutput("favs", Context.MODE_PRIVATE);
            // New ids go in front. For example, adding "a" to "b,c" stores "a,b,c", while adding
            // to an empty store writes the id alone without a comma.
            if (Strings.isBlank(favorites)) {
                output.write(camId.getBytes("UTF-8"));
            } else {
                output.write((camId + ',' + favorites).getBytes("UTF-8"));
            }
        } catch (Exception x) {
        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    public synchronized String[] getFavorites() {
        String favorites = readFavorites();

        // An empty store gives one empty element, because split("") returns an array holding "".
        return favorites.split(",");
    }

    public synchronized boolean contains(String camId) {
        String[] items = readFavorites().split(",");
        // A set is used only to test membership; whole ids are matched, so "1" does not match
        // "12".
        Set<String> set = new HashSet<>();
        Collections.addAll(set, items);

        return set.contains(camId);
    }

    public void remove(String camId) {
        synchronized (this) {
            List<String> list = new LinkedList<>();
            Collections.addAll(list, readFavorites().split(","));
            // Removes only the first occurrence. For example, removing "b" from "a,b,c" rewrites
            // the file as "a,c".
            list.remove(camId);

            FileOutputStream output = null;
            try {
                output = EarthOnlineApplication.getInstance().openFileOutput("favs", Context.MODE_PRIVATE);
                StringBuilder favorites = new StringBuilder();
                for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                    favorites.append(iterator.next());
                    if (iterator.hasNext()) {
                        favorites.append(",");
                    }
                }
                output.write(favorites.toString().getBytes("UTF-8"));
            } catch (Exception ignored) {
            } finally {
                StreamUtils.closeQuietly(output);
            }
        }
    }

    private String readFavorites() {
        FileInputStream input = null;
        String favorites = "";

        try {
            input = EarthOnlineApplication.getInstance().openFileInput("favs");
            // Reads as many bytes as are reported available in one read call. Any failure,
            // including a missing file, leaves the result empty.
            byte[] buffer = new byte[input.available()];
            int read = input.read(buffer);
            favorites = new String(buffer, 0, read, "UTF-8");
        } catch (Exception x) {
        } finally {
            StreamUtils.closeQuietly(input);
        }

        return favorites;
    }

}
