// Stand-in for Play services' map class, compiled with the app: keeps map state, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera change, applied by GoogleMap. Also holds the Web Mercator maths: "world" coordinates
 * are pixels at zoom 0, 0..256 from the west and from the north.
 */
public final class CameraUpdate {
    static final double WORLD = 256;
    private static final double MAX_ZOOM = 21;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position; this.bounds = bounds; this.padding = padding;
    }

    /** The camera this update gives on a map view of the given size in pixels. */
    CameraPosition resolve(int width, int height) {
        if (position != null) return position;
        if (width <= 0 || height <= 0) throw new IllegalStateException("map view not laid out yet");
        double w = width - 2.0 * padding, h = height - 2.0 * padding;
        if (w <= 0 || h <= 0) throw new IllegalStateException("padding leaves no room");
        double x1 = worldX(bounds.southwest.longitude), x2 = worldX(bounds.northeast.longitude);
        if (x2 < x1) x2 += WORLD; // crosses the 180th meridian
        double y1 = worldY(bounds.northeast.latitude), y2 = worldY(bounds.southwest.latitude);
        // largest zoom (0..21) at which both spans fit, never rounded up when made a float
        double zoom = Math.max(0, Math.min(MAX_ZOOM, Math.min(fitZoom(w, x2 - x1), fitZoom(h, y2 - y1))));
        float z = (float) zoom;
        if (z > zoom) z = Math.nextDown(z);
        return new CameraPosition(fromWorld((x1 + x2) / 2, (y1 + y2) / 2), z, 0, 0);
    }

    private static double fitZoom(double pixels, double span) {
        return span > 0 ? Math.log(pixels / span) / Math.log(2) : MAX_ZOOM;
    }

    static double worldX(double longitude) { return (longitude + 180) / 360 * WORLD; }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return WORLD * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
        return new LatLng(lat, x / WORLD * 360 - 180);
    }
}
