/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (Play services is not
 * available here; see README): a marker in GoogleMap's marker list. Equality is identity.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Collection<Marker> map;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; map is the map's marker list. */
    public Marker(LatLng position, String title, Collection<Marker> map) {
        this.position = position;
        this.title = title;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Test hook: the icon last set, null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Takes the marker off the map. */
    public void remove() {
        map.remove(this);
    }
}
