// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

/** Map UI switches. This map draws no zoom buttons; gestures off stops dragging. */
public final class UiSettings {
    volatile boolean gestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
