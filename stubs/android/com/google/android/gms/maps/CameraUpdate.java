// Stands in for the Google Maps CameraUpdate. A plain stand-in, not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move for GoogleMap.animateCamera: the position the camera ends at.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
