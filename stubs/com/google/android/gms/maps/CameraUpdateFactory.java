// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
