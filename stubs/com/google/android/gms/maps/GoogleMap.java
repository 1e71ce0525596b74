// Stand-in for play-services-maps: its MapView draws through the Google Play services app (measured: onMapReady
// never comes), so it cannot work here. Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map a MapView shows: its camera, markers and polylines, and the listeners set on it. Camera listeners are
 * called on the main thread after each change; clicks come from taps on the MapView.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final MapView view;
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    volatile int mapType = MAP_TYPE_NORMAL;
    volatile boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        redraw = view::postInvalidate;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    /** Moves at once (no animation frames here); the listeners still hear of it. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    /**
     * Fixed in this stub; the real map's maximum zoom varies with map type and location.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    /** There is no location source here, so the layer shows nothing; the flag is kept. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, redraw);
        markers.add(m);
        redraw.run();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines, redraw);
        polylines.add(p);
        redraw.run();
        return p;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener l) {
        cameraIdleListener = l;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraChangeListener = l;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener l) {
        cameraMoveListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    /** This map draws no info windows (the app's own popups are views over the map), so these are not used. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /**
     * Ignored here; the real map calls this listener when an info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
    }

    /** Sets the camera (zoom kept within the limits), redraws, and tells the listeners on the main thread. */
    void setCamera(CameraPosition p, boolean idle) {
        CameraPosition c = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)));
        camera = c;
        redraw.run();
        view.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(c);
            if (idle) cameraIdle();
        });
    }

    void cameraIdle() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** Markers in drawing order: by z-index, later ones above. */
    List<Marker> sortedMarkers() {
        List<Marker> list = new ArrayList<>(markers);
        Collections.sort(list, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return list;
    }

    /** A tap at view pixel (x, y): the top marker there, else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> list = sortedMarkers();
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker m = list.get(i);
            if (!m.screenRect(projection, view.getResources()).contains(x, y)) continue;
            if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                // default behaviour: centre on the marker (this map draws no info windows)
                setCamera(new CameraPosition(m.getPosition(), camera.zoom), true);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
