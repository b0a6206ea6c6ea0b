// Stands in for the Google Maps MapView. A plain stand-in, not the real library: an empty frame
// that hands out one GoogleMap, which draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map view for layouts. Its host forwards onCreate, onResume, onPause, onDestroy and
 * onSaveInstanceState; the camera survives through the saved state.
 */
public class MapView extends FrameLayout {

    private static final String CAMERA_LATITUDE = "cameraLatitude";
    private static final String CAMERA_LONGITUDE = "cameraLongitude";
    private static final String CAMERA_ZOOM = "cameraZoom";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Where a new map's camera starts: the whole world, unless a saved state says otherwise. */
    private CameraPosition startCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private GoogleMap map;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CAMERA_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(CAMERA_LATITUDE),
                    savedInstanceState.getDouble(CAMERA_LONGITUDE));
            startCamera = new CameraPosition(target, savedInstanceState.getFloat(CAMERA_ZOOM));
        }
    }

    public void onResume() {
        resumed = true;
        if (map != null) {
            map.setResumed(true);
        }
    }

    public void onPause() {
        resumed = false;
        if (map != null) {
            map.setResumed(false);
        }
    }

    /**
     * Drops the map, its markers and its location updates; a later getMapAsync gets a new map.
     */
    public void onDestroy() {
        if (map != null) {
            map.clear();
            map.setMyLocationEnabled(false);
            map = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map != null ? map.getCameraPosition() : startCamera;
        outState.putDouble(CAMERA_LATITUDE, camera.target.latitude);
        outState.putDouble(CAMERA_LONGITUDE, camera.target.longitude);
        outState.putFloat(CAMERA_ZOOM, camera.zoom);
    }

    /**
     * Hands this view's one map to the callback on the main thread, posted, never synchronously.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getContext(), startCamera);
            map.setResumed(resumed);
        }
        final GoogleMap readyMap = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A view destroyed in the meantime hands out nothing.
                if (map == readyMap) {
                    callback.onMapReady(readyMap);
                }
            }
        });
    }
}
