/*
 * Groups items and gives the group one map position, the plain mean of their latitudes and
 * longitudes.
 */
package com.privatix.sophy.app.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Items that lie close together at the map's zoom. Its position is the mean of theirs.
 */
public class Cluster<T extends ClusterItem> {
    private final List<T> items;
    private final LatLng position;

    Cluster(List<T> items) {
        this.items = items;
        double latitude = 0, longitude = 0;
        for (T item : items) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        // Example: items at (10, 20) and (12, 24) give (11, 22); an empty list divides zero by
        // zero and gives NaN.
        position = new LatLng(latitude / items.size(), longitude / items.size());
    }

    public Collection<T> getItems() {
        // A read-only view of the same list, not a copy.
        return Collections.unmodifiableList(items);
    }

    public LatLng getPosition() {
        return position;
    }
}
