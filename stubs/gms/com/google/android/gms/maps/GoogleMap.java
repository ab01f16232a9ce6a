// Stand-in for Play services' map class, compiled with the app: keeps map state, draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.*;

import java.util.Collection;
import java.util.LinkedHashSet;

/** A map bound to a view: keeps map type, camera, markers, polylines and listeners. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"none", "normal", "satellite", "terrain", "hybrid"};

    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Collection<Marker> markers = new LinkedHashSet<Marker>();
    private final Collection<Polyline> polylines = new LinkedHashSet<Polyline>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener; // kept only: nothing here taps markers
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(View view) { this.view = view; }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /** There is never a location fix. */
    public Location getMyLocation() { return null; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes all markers and polylines. */
    public void clear() { markers.clear(); polylines.clear(); }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    /**
     * Calls the callback once, later, on the main thread, when the view has its size, as a map
     * loads; one slot, so a newer one replaces it.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback == null) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (width() == 0 || height() == 0) {
                    handler.postDelayed(this, 16);
                    return;
                }
                OnMapLoadedCallback current = mapLoadedCallback;
                mapLoadedCallback = null;
                if (current != null) current.onMapLoaded();
            }
        });
    }

    public CameraPosition getCameraPosition() { return camera; }

    /** Applies the update at once, then tells the camera-change listener. */
    public void moveCamera(CameraUpdate update) {
        camera = update.resolve(width(), height());
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /** Applies the update at once; the camera-change listener hears of it when the animation ends. */
    public void animateCamera(CameraUpdate update) {
        camera = update.resolve(width(), height());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            }
        }, 300);
    }

    /** What the camera shows now (tilt ignored); with no view size, a pixel around the target. */
    public Projection getProjection() {
        double scale = Math.pow(2, camera.zoom), b = Math.toRadians(camera.bearing);
        double halfW = Math.max(width(), 2) / 2.0 / scale, halfH = Math.max(height(), 2) / 2.0 / scale;
        double cos = Math.abs(Math.cos(b)), sin = Math.abs(Math.sin(b));
        double ex = halfW * cos + halfH * sin, ey = halfW * sin + halfH * cos; // rotated box extents
        double cx = CameraUpdate.worldX(camera.target.longitude);
        double cy = CameraUpdate.worldY(camera.target.latitude);
        double west = cx - ex, east = cx + ex;
        if (east - west >= CameraUpdate.WORLD) { west = 0; east = CameraUpdate.WORLD; } // whole world
        LatLng sw = CameraUpdate.fromWorld(west, Math.min(CameraUpdate.WORLD, cy + ey));
        LatLng ne = CameraUpdate.fromWorld(east, Math.max(0, cy - ey));
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    private int width() { return view != null ? view.getWidth() : 0; }
    private int height() { return view != null ? view.getHeight() : 0; }

    /** The whole state in one text, for logs. */
    @Override
    public String toString() {
        String type = mapType >= 0 && mapType < TYPE_NAMES.length ? TYPE_NAMES[mapType] : "" + mapType;
        StringBuilder s = new StringBuilder("GoogleMap type " + type + ", camera " + camera + ", view "
                + width() + "x" + height() + ", my location " + (myLocationEnabled ? "on" : "off")
                + ", " + markers.size() + " markers");
        for (Marker m : markers) s.append("\n  ").append(m);
        s.append("\n  ").append(polylines.size()).append(" polylines");
        for (Polyline p : polylines) s.append("\n  ").append(p);
        return s.toString();
    }
}
