/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): showInfoWindow() shows the
 * marker's info window again, asking the adapter for its current view.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    public final String title;
    public final LatLng position;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
