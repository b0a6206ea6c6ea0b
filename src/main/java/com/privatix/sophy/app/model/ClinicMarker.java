/*
 * Wraps a locally stored clinic account as a map clustering item, and computes its map position
 * once, at construction, from the account's stored latitude and longitude.
 */
package com.privatix.sophy.app.model;

import com.google.android.gms.maps.model.LatLng;
import com.privatix.sophy.app.clustering.ClusterItem;
import com.privatix.sophy.app.dao.LocalAccount;

public class ClinicMarker implements ClusterItem {
    private final LatLng position;
    private final LocalAccount clinic;

    public ClinicMarker(LocalAccount clinic) {
        this.clinic = clinic;
        // Both coordinates must be non-null, and each is narrowed to float before it goes into the
        // LatLng.
        position = new LatLng(clinic.getLatitude().floatValue(), clinic.getLongitude().floatValue());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public LocalAccount getClinic() {
        return clinic;
    }
}
