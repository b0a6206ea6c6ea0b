// Stands in for the Google Maps OnMapReadyCallback. A plain stand-in, not the real library.
package com.google.android.gms.maps;

/**
 * Receives the GoogleMap that MapView.getMapAsync hands out.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
