// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the camera mapping LatLng to view pixels: Web Mercator with a world 256 dp wide at zoom 0,
 * the camera target in the middle of the view.
 */
public final class Projection {
    private static final double MAX_LAT = 85.05112878;
    final double world, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        world = 256d * density * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
    }

    private double worldX(double lng) {
        return (lng + 180d) / 360d * world;
    }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        if (dx > world / 2) dx -= world;
        if (dx < -world / 2) dx += world;
        return new Point((int) Math.round(dx + width / 2d),
                (int) Math.round(worldY(location.latitude) - centerY + height / 2d));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2d;
        double y = Math.max(0, Math.min(world, centerY + point.y - height / 2d));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360d - 180d);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng sw = fromScreenLocation(new Point(0, height));
        LatLng ne = fromScreenLocation(new Point(width, 0));
        if (width >= world) {
            sw = new LatLng(sw.latitude, -180d);
            ne = new LatLng(ne.latitude, 179.999999d);
        }
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
