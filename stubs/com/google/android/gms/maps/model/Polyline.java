// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/** A line through points on a map. */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final List<? super Polyline> owner;
    private final Runnable redraw;
    private volatile boolean visible = true;

    /** Made by the stand-in GoogleMap.addPolyline: owner is its polyline list, redraw repaints the map. */
    public Polyline(PolylineOptions o, List<? super Polyline> owner, Runnable redraw) {
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        this.owner = owner;
        this.redraw = redraw;
    }

    public void remove() {
        if (owner.remove(this)) redraw.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    /** Stand-in map: draws the line when visible. */
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        if (!visible || points.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
