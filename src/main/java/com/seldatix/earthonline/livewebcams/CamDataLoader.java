/*
 * Loads the webcam catalog as JSON, either from the network or from a private file named "data"
 * that each successful download refreshes, falling back to a bundled raw resource chosen by locale
 * language. Both sources hold bytes in a shifted form that decodeBytes reverses before parsing.
 * After a download, encodeBytes restores that form so loadLocal can read the saved file back the
 * same way. Both public methods are synchronized on the single instance, so a download and a local
 * load never run at the same time.
 */
package com.seldatix.earthonline.livewebcams;

import android.content.Context;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CamDataLoader {
    private static final CamDataLoader instance = new CamDataLoader();

    public static CamDataLoader getInstance() {
        return instance;
    }

    private CamDataLoader() {}

    /**
     * Returns null when the request, decoding or parsing fails. The file is written only after
     * parsing succeeds, so a response that isn't valid JSON never replaces the saved copy.
     */
    public synchronized JSONObject fetchFromNetwork() {
        JSONObject result = null;
        try {
            HttpResponse response = EarthOnlineApplication.getInstance().getHttpClient()
                    .execute(new HttpGet(buildUrl()));
            HttpEntity entity = response.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);

            decodeBytes(bytes);
            result = new JSONObject(new String(bytes, "UTF-8"));
            // The String built above holds its own copy of the characters, so shifting the array
            // back here doesn't change the parsed result.
            encodeBytes(bytes);
            saveToFile(bytes);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public synchronized JSONObject loadLocal() {
        InputStream in = null;
        try {
            in = EarthOnlineApplication.getInstance().openFileInput("data");
        } catch (FileNotFoundException ex) {
            // With no saved download yet, Russian-language locales get the Russian bundled data
            // and all other locales get the default one.
            String lang = Locale.getDefault().getLanguage();
            if (lang.equalsIgnoreCase("rus") || lang.equalsIgnoreCase("ru")) {
                in = EarthOnlineApplication.getInstance().getResources().openRawResource(R.raw.data_rus);
            } else {
                in = EarthOnlineApplication.getInstance().getResources().openRawResource(R.raw.data);
            }
        }

        try {
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            decodeBytes(bytes);
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    private String buildUrl() {
        String lang = Locale.getDefault().getLanguage();
        StringBuilder sbURL = new StringBuilder("http://webcams.example/GooglePlay/EarthOnline/cams_1.5.0");
        // Russian locales get the _rus variant of the same file; the ver query is appended for
        // every language.
        if (lang.equalsIgnoreCase("rus") || lang.equalsIgnoreCase("ru")) {
            sbURL.append("_rus");
        }
        sbURL.append(".txt").append("?ver=").append("1.5.5");
        return sbURL.toString();
    }

    /**
     * Write failures are swallowed, so a download still returns its parsed JSON even when caching
     * fails.
     */
    private void saveToFile(byte [] content) {
        OutputStream os = null;
        try {
            os = EarthOnlineApplication.getInstance().openFileOutput("data", Context.MODE_PRIVATE);
            os.write(content);
        } catch (Exception e) {
            // ignore
        } finally {
            StreamUtils.closeQuietly(os);
        }

    }

    private void decodeBytes(byte [] buf) {
        // The shift starts at the array length and grows by one per index, with byte arithmetic
        // wrapping modulo 256; for a 3-byte buffer, bytes 0, 1 and 2 drop by 3, 4 and 5.
        for (int i = 0, shift = buf.length; i < buf.length; i++, shift++) {
            buf[i] -= shift;
        }
    }

    /**
     * This is the exact inverse of decodeBytes for a buffer of the same length, so encoding a
     * decoded buffer gives back the original bytes.
     */
    private void encodeBytes(byte [] buf) {
        for (int i = 0, shift = buf.length; i < buf.length; i++, shift++) {
            buf[i] += shift;
        }
    }

}
