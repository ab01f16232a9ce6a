// Stand-in for Play services' map class, compiled with the app: keeps map state, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on a map through points in order. */
public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; remove() takes it out of owner, the map's polylines. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.getPoints()); // later add()s on options don't show
    }

    public void remove() { owner.remove(this); }

    public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }

    @Override
    public String toString() { return "polyline " + points; }
}
