/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): the map it stands in for has no
 * gestures or controls, so the two switches that the app sets change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
