// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to set up for the plain map here; answers 0 (success), as the real one does when it works. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
