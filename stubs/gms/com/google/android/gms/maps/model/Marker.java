// Stand-in for Play services' map class, compiled with the app: keeps map state, draws nothing.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a map; equality is identity. */
public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private float rotation;
    private final float alpha;

    /** Made by GoogleMap.addMarker; remove() takes it out of owner, the map's markers. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        rotation = options.getRotation();
        alpha = options.getAlpha();
    }

    public void remove() { owner.remove(this); }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getTitle() { return title; }
    public float getAlpha() { return alpha; }

    @Override
    public String toString() {
        return "marker '" + title + "' at " + position + " rotation " + rotation + " alpha " + alpha
                + " icon " + (icon != null ? icon : "default pin");
    }
}
