/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here): it only keeps the two switches
 * that the app sets.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean first;
    boolean second;

    public void a(boolean enabled) {
        first = enabled;
    }

    public void b(boolean enabled) {
        second = enabled;
    }
}
