package com.privatix.sophy.app.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Something a ClusterManager places on the map.
 */
public interface ClusterItem {
    LatLng getPosition();
}
