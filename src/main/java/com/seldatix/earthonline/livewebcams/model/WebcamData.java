/*
 * Builds a Webcam from one JSON object with short keys, reading required fields strictly and
 * filling optional ones with fallbacks. Id, name, base URL, both image URLs and the category array
 * must be present, or the constructor throws JSONException. Position, description, type, duration
 * and country code fall back to defaults when missing or malformed. All fields are set once in the
 * constructor and only read afterwards.
 */
package com.seldatix.earthonline.livewebcams.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebcamData implements Webcam
{
    private String id;
    private String name;
    private String description;
    private short type;
    private int duration;
    private String mediumUrl;
    private String highUrl;
    /**
     * Stays -1 when lt cannot be read; if lt parses but ln does not, latitude is set and longitude
     * stays -1.
     */
    private float latitude = -1f;
    private float longitude = -1f;
    private short[] categories;
    private String countryCode;

    public WebcamData(JSONObject json) throws JSONException
    {
        this.id = json.getString("i");
        this.name = json.getString("n");

        String baseUrl = json.getString("bu");

        // The relative path is appended to the shared base URL, so base "b/" and mru "m.jpg" give
        // "b/m.jpg".
        this.mediumUrl = baseUrl == null ? json.getString("mru") : (baseUrl + json.getString("mru"));
        this.highUrl = baseUrl == null ? json.getString("hru") : (baseUrl + json.getString("hru"));

        JSONArray tagsJSON = json.getJSONArray("c");
        this.categories = new short[tagsJSON.length()];

        for (int i = 0; i < this.categories.length; i++)
        {
            this.categories[i] = (short)tagsJSON.getInt(i);
        }

        try {
            this.latitude = (float)json.getDouble("lt");
            this.longitude = (float)json.getDouble("ln");
        } catch(Exception e) {}
        try {
            this.description = json.getString("d");
        } catch(Exception e) {
            this.description = this.name;
        }
        try {
            this.type = (short)json.getInt("t");
        } catch(Exception e) {
            this.type = Webcam.TYPE_MJPEG;
        }
        // Duration is read only for snapshot webcams; for MJPEG it stays at the default 0.
        if (this.type == Webcam.TYPE_SNAPSHOT)
        {
            try {
                this.duration = json.getInt("dl");
            } catch(Exception e) {
                this.duration = 0;
            }
        }
        try {
            this.countryCode = json.getString("cc");
        } catch(Exception e) {
            this.countryCode = "usa";
        }
    }

    public String getId() {return id;}
    public String getName() {return name;}

    public String getDescription() {return description;}

    public short getType() {return type;}
    public int getDuration() {return duration;}

    public String getMediumUrl() {return mediumUrl;}
    public String getHighUrl() {return highUrl;}

    public float getLatitude() {return latitude;}
    public float getLongitude() {return longitude;}

    public short[] getCategories() {return categories;}

    public String getCountryCode() {return countryCode;}
}
