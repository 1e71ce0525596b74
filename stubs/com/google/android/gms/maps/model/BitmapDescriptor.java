// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, or a drawable resource decoded when the map first draws it. */
public final class BitmapDescriptor {
    /**
     * The real class is an opaque handle; its image cannot be read back.
     */
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The image, or null when it cannot be had (the map then draws a plain pin). */
    public synchronized Bitmap getBitmap(Resources res) {
        if (bitmap == null && resId != 0 && res != null) {
            bitmap = BitmapFactory.decodeResource(res, resId);
        }
        return bitmap;
    }
}
