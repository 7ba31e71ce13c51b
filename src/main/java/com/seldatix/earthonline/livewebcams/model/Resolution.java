package com.seldatix.earthonline.livewebcams.model;

/**
 * Defines webcam resolution.
 */
public enum Resolution
{
    /**
     * The only resolution this enum defines.
     */
    HIGH
}
