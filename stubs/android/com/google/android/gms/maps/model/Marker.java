// Stands in for the Google Maps Marker. A plain stand-in, not the real library: nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker kept on a map. GoogleMap.addMarker makes it; remove() takes it off that map again.
 */
public final class Marker {

    private final Collection<Marker> mapMarkers;
    private final LatLng position;

    /**
     * @param mapMarkers the markers of the map this one is added to, so remove() can leave it
     */
    public Marker(Collection<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
