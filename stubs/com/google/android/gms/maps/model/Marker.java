/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): a() shows the marker's info window
 * again, asking the adapter for its current view.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the map does when a marker asks for its info window. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final Host host;
    public final String title;
    public final LatLng position;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.title = options.title;
        this.position = options.position;
    }

    public void a() {
        host.showInfoWindow(this);
    }
}
