/*
 * Read-only description of one webcam: id, name, text, stream type, image URLs, position, category
 * codes and country code, serializable as a whole.
 */
package com.seldatix.earthonline.livewebcams.model;

import java.io.Serializable;

/**
 * Webcam.
 */
public interface Webcam extends Serializable
{
    /**
     * Values returned by getType; BaseStream.create streams any value except TYPE_SNAPSHOT as
     * MJPEG.
     */
    public static final short TYPE_MJPEG = 1;
    public static final short TYPE_SNAPSHOT = 4;

    public String getId();
    public String getName();

    public String getDescription();

    public short getType();
    public int getDuration();

    public String getMediumUrl();
    public String getHighUrl();

    public float getLatitude();
    public float getLongitude();

    public short[] getCategories();

    public String getCountryCode();
}
