/*
 * Holds the parsed catalog in memory as three arrays (category names, country entries and webcams)
 * filled by parseJson, and answers lookups and filtered lists from them. Callers must run
 * parseJson before any lookup, since the arrays start null and clear resets them to null.
 * isExpired tells callers when to reload: after clear, before the first parse, or once the stored
 * parse time is too old. Favorites come from FavoritesStore as ids and are resolved against the
 * current cam array.
 */
package com.seldatix.earthonline.livewebcams;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.model.WebcamData;
import com.seldatix.earthonline.livewebcams.storage.FavoritesStore;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON repository. Singleton
 */
public class CamRepository {
    /**
     * Both keys are computed when the class loads, so the application instance must already exist
     * at that point.
     */
    public static final String CAM_INFO_EXTRA_PARAM = EarthOnlineApplication.getInstance().getPackageName() + ".CAM_INFO_EXTRA_PARAM";
    public static final String SOURCE_ACTIVITY_EXTRA_PARAM = EarthOnlineApplication.getInstance().getPackageName() + ".SOURCE_ACTIVITY_EXTRA_PARAM";

    /**
     * Set only after all three arrays parse; zero keeps isExpired true until the first successful
     * parse.
     */
    private long lastUpdateTime = 0;

    private String[] categories;
    private String[] countries;
    private Webcam[] cams;

    private static CamRepository instance;

    // singleton pattern
    private CamRepository() {
    }

    public static synchronized CamRepository getInstance() {
        if (instance == null) {
            instance = new CamRepository();
        }
        return instance;
    }

    public Webcam[] getCams() {
        return cams;
    }

    public String[] getCategories() {
        return categories;
    }

    public String[] getCountries() {
        return countries;
    }

    /**
     * Any missing key or wrong type aborts with a RuntimeException wrapping the JSONException, and
     * lastUpdateTime then stays at its previous value.
     */
    public void parseJson(JSONObject json) {
        try {
            JSONArray jsonArr = json.getJSONArray("categories");
            categories = new String[jsonArr.length()];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = jsonArr.getString(i);
            }

            jsonArr = json.getJSONArray("countries");
            countries = new String[jsonArr.length()];
            for (int i = 0; i < countries.length; i++) {
                countries[i] = jsonArr.getString(i);
            }

            jsonArr = json.getJSONArray("cams");
            cams = new Webcam[jsonArr.length()];
            for (int i = 0; i < cams.length; i++) {
                cams[i] = new WebcamData(jsonArr.getJSONObject(i));
            }

            lastUpdateTime = System.currentTimeMillis();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A linear scan returns the first cam whose id equals the argument, or null when none does; id
     * must be non-null.
     */
    public Webcam findCamById(String id) {
        Webcam cam = null;
        for (Webcam w : cams) {
            if (id.equals(w.getId())) {
                cam = w;
                break;
            }
        }
        return cam;
    }

    /**
     * Positions 0 and 1 and the last category index are handled specially, and the checks run in
     * that order. With six categories, position 5 yields all cams in reverse order, while position
     * 3 yields the cams whose category list contains 3. Position 0 returns the internal array
     * itself rather than a copy.
     */
    public Webcam[] getCamsByCategory(int position) {
        Webcam[] cams;
        if (position == 0) {
            // all
            cams = this.cams;
        } else if (position == 1) {
            cams = getFavoriteCams();
        } else if (position == categories.length - 1) {
            // reverse list
            cams = new Webcam[this.cams.length];
            for (int i = this.cams.length - 1, c = 0; i >= 0; i--, c++) {
                cams[c] = this.cams[i];
            }
        } else {
            List<Webcam> filtered = new LinkedList<Webcam>();
            for (Webcam w : this.cams) {
                for (short catId : w.getCategories()) {
                    if (position == catId) {
                        filtered.add(w);
                        break;
                    }
                }
            }
            cams = filtered.toArray(new Webcam[filtered.size()]);
        }
        return cams;
    }

    public Webcam[] getCamsByCountry(int position) {
        Webcam[] cams;
        if (position == 0) {
            // all countries
            cams = this.cams;
        } else {
            // Each country entry carries its code after the first colon. Position 0 is reserved
            // for the all-countries choice, so entries from index 1 on must contain one.
            String[] items = countries[position].split(":");
            String code = items[1];

            // fetch cams by country
            List<Webcam> filtered = new LinkedList<Webcam>();
            for (Webcam w : this.cams) {
                if (code.equals(w.getCountryCode())) {
                    filtered.add(w);
                }
            }
            cams = filtered.toArray(new Webcam[filtered.size()]);
        }
        return cams;
    }

    /**
     * The result follows the order of the stored favorite ids; ids that are no longer in the
     * catalog are skipped.
     */
    private Webcam[] getFavoriteCams() {
        List<Webcam> webcams = new LinkedList<Webcam>();
        String[] favoriteIds = FavoritesStore.getInstance().getFavorites();
        for (String id : favoriteIds) {
            Webcam cam = findCamById(id);
            if (cam != null) {
                webcams.add(cam);
            }
        }
        return webcams.toArray(new Webcam[webcams.size()]);
    }

    /**
     * Leaves lastUpdateTime untouched; isExpired still reports true because cams becomes null.
     */
    public void clear() {
        categories = null;
        countries = null;
        cams = null;
    }

    // data expires after 4 hours or when the clock went back
    public boolean isExpired() {
        return  cams == null ||
                System.currentTimeMillis() - lastUpdateTime > 14400000L ||
                System.currentTimeMillis() < lastUpdateTime;
    }

}
