/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): see SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
