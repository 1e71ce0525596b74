// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Copies the bitmap, since callers pass a view's drawing cache that is reused later. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Works without MapsInitializer; the real factory throws before it has run.
        Bitmap copy = image == null || image.isRecycled() ? null : image.copy(Bitmap.Config.ARGB_8888, false);
        return new BitmapDescriptor(copy, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
