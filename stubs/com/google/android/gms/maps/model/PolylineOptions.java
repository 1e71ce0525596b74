// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a new polyline looks like: points, width in pixels, ARGB colour. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }
}
