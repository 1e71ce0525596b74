// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A marker on a map; changes redraw the map, remove() takes it off. */
public final class Marker {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final String id = "m" + NEXT_ID.getAndIncrement();
    private final List<? super Marker> owner;
    private final Runnable redraw;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile float zIndex;
    private final float anchorU, anchorV;
    private volatile String title;

    /** Made by the stand-in GoogleMap.addMarker: owner is its marker list, redraw repaints the map. */
    public Marker(MarkerOptions o, List<? super Marker> owner, Runnable redraw) {
        position = o.position;
        icon = o.icon;
        zIndex = o.zIndex;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        title = o.title;
        this.owner = owner;
        this.redraw = redraw;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        redraw.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        redraw.run();
    }

    public void remove() {
        if (owner.remove(this)) redraw.run();
    }

    /** Stand-in map: the screen rectangle the icon covers (a plain pin where there is no image). */
    public RectF screenRect(Projection projection, Resources res) {
        Point p = projection.toScreenLocation(position);
        Bitmap b = icon == null ? null : icon.getBitmap(res);
        float d = res.getDisplayMetrics().density;
        float w = b != null ? b.getWidth() : 20 * d, h = b != null ? b.getHeight() : 30 * d;
        float left = p.x - anchorU * w, top = p.y - anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** Stand-in map: draws the icon, or a red pin. */
    public void draw(Canvas canvas, Projection projection, Resources res, Paint paint) {
        RectF r = screenRect(projection, res);
        Bitmap b = icon == null ? null : icon.getBitmap(res);
        if (b != null) {
            canvas.drawBitmap(b, r.left, r.top, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(219, 68, 55));
        canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
        canvas.drawRect(r.centerX() - r.width() / 8, r.top + r.width() / 2, r.centerX() + r.width() / 8, r.bottom, paint);
    }

    @Override
    public String toString() {
        return "Marker{" + id + "}";
    }
}
