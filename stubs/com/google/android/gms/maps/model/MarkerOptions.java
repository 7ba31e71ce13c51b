/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public String title;
    public LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
