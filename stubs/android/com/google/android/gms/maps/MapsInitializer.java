// Stands in for the Google Maps MapsInitializer. A plain stand-in, not the real library: the
// stand-in map draws nothing, so there is nothing to load.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

/**
 * Prepares the maps classes before a map is used.
 */
public final class MapsInitializer {

    private static final String TAG = "MapsInitializer";

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "maps stand-in: no map tiles or services to load");
    }
}
