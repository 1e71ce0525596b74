// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A FrameLayout showing a GoogleMap: a plain background with a grid, the polylines, the markers (their icons, or
 * a plain pin) child views draw on top. Dragging pans the camera, a tap clicks what is
 * under it (see GoogleMap.onTap).
 */
public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private GoogleMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
    }

    /** The map is ready at once; the callback comes on the main thread, as with the real view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> {
            // Works even if onCreate was never called; the real view needs its lifecycle methods
            // forwarded to it.
            if (map == null) map = new GoogleMap(this);
            callback.onMapReady(map);
        });
    }

    /** Nothing runs in the background here, so start, resume, pause and stop have nothing to start or stop. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (map != null) {
            map.markers.clear();
            map.polylines.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) return;
        float d = getResources().getDisplayMetrics().density;
        Projection projection = map.getProjection();
        if (map.mapType != GoogleMap.MAP_TYPE_NONE) {
            boolean satellite = map.mapType == GoogleMap.MAP_TYPE_SATELLITE;
            canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(236, 234, 225));
            // grid lines at the tile edges (256 dp at each whole zoom), so a pan or zoom shows
            float zoom = map.getCameraPosition().zoom;
            float tile = (float) (256 * d * Math.pow(2, zoom - Math.floor(zoom)));
            float offX = (float) (((getWidth() / 2d - projection.centerX) % tile + tile) % tile);
            float offY = (float) (((getHeight() / 2d - projection.centerY) % tile + tile) % tile);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(satellite ? Color.rgb(90, 110, 90) : Color.rgb(210, 208, 198));
            for (float x = offX; x < getWidth(); x += tile) canvas.drawLine(x, 0, x, getHeight(), paint);
            for (float y = offY; y < getHeight(); y += tile) canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Polyline p : map.polylines) p.draw(canvas, projection, paint);
        for (Marker m : map.sortedMarkers()) m.draw(canvas, projection, getResources(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (map == null) return false;
        // Only a one-finger drag pans here; there is no pinch or double-tap zoom as on the real
        // map.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().gestures && (dragging || Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop)) {
                    dragging = true;
                    Point target = new Point((int) (getWidth() / 2f + lastX - e.getX()), (int) (getHeight() / 2f + lastY - e.getY()));
                    CameraPosition c = map.getCameraPosition();
                    map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(target), c.zoom), false);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.cameraIdle();
                else map.onTap(e.getX(), e.getY());
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.cameraIdle();
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
