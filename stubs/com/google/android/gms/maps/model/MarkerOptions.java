/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): a(title) sets the title.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public String title;
    public LatLng position;

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
