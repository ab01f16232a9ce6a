// Stand-in for Play services' map class, compiled with the app: keeps map state, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** What the camera showed when GoogleMap.getProjection was called. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) { this.visibleRegion = visibleRegion; }

    public VisibleRegion getVisibleRegion() { return visibleRegion; }
}
