// Stands in for the Google Maps GoogleMap. A plain stand-in, not the real library: it draws
// nothing, but keeps its markers, camera and listeners so the app's map code runs.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map a MapView hands out. Marker taps and info windows never happen, as nothing is shown;
 * the listeners for them are kept all the same.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private boolean resumed, myLocationEnabled;
    /** The device's fix not yet handed to the my-location listener. */
    private Location pendingLocation;

    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Runnable deliverLocation = new Runnable() {
        @Override
        public void run() {
            if (resumed && myLocationEnabled && pendingLocation != null && myLocationChangeListener != null) {
                Location location = pendingLocation;
                pendingLocation = null;
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    /** The device's later fixes, handed on as they come, like the real layer's. */
    private final LocationListener locationUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            pendingLocation = location;
            deliverLocation.run();
        }
    };

    GoogleMap(Context context, CameraPosition cameraPosition) {
        this.context = context.getApplicationContext();
        this.cameraPosition = cameraPosition;
    }

    /**
     * Follows its MapView's onResume/onPause: a paused map holds the location fix until resumed.
     */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        handler.post(deliverLocation);
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Moves the camera at once (there is no animation to wait for), tells the camera listener,
     * then the callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Enabling the layer hands the device's last known location to the my-location listener,
     * posted on the main thread, so a listener set right after this call still gets it, and then
     * each new fix from LocationManager. Like the real layer, it needs the location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        pendingLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationUpdates);
        if (enabled) {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (pendingLocation == null) {
                    pendingLocation = location;
                }
                locationManager.requestLocationUpdates(provider, 0, 0, locationUpdates, Looper.getMainLooper());
            }
        }
        handler.post(deliverLocation);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        handler.post(deliverLocation);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
