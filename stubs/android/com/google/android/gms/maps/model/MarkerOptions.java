// Stands in for the Google Maps MarkerOptions. A plain stand-in, not the real library.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker needs to place a marker: its position.
 */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
