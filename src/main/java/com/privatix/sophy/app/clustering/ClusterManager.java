package com.privatix.sophy.app.clustering;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts items on a map as markers, one per lone item and one per group of items that lie within
 * CLUSTER_DISTANCE_DP of each other on screen at the camera's zoom. The map must hand its camera
 * changes, marker clicks, info-window clicks and info windows (getMarkerManager) to this manager.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /**
     * The markers of lone items, with the adapter that draws their info windows.
     */
    public class MarkerCollection {
        private final Map<Marker, T> itemMarkers = new HashMap<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }

    /** Items closer than this on screen, in density-independent pixels, share one marker. */
    private static final double CLUSTER_DISTANCE_DP = 64;
    /** Width of the whole Web-Mercator world at zoom 0, in density-independent pixels. */
    private static final double WORLD_SIZE_DP = 256;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private final MarkerCollection markerCollection = new MarkerCollection();
    /** The zoom of the last cluster() run; NaN before the first. */
    private float clusteredZoom = Float.NaN;

    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    /**
     * Answers for lone items' markers with the collection's adapter; other markers get null, the
     * map's default window.
     */
    private final GoogleMap.InfoWindowAdapter markerManager = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            GoogleMap.InfoWindowAdapter adapter = adapterFor(marker);
            return adapter == null ? null : adapter.getInfoWindow(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            GoogleMap.InfoWindowAdapter adapter = adapterFor(marker);
            return adapter == null ? null : adapter.getInfoContents(marker);
        }
    };

    /**
     * The context is not needed: distances are measured in density-independent pixels.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Replaces this manager's markers with new ones grouped at the camera's current zoom.
     */
    public void cluster() {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerCollection.itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        markerCollection.itemMarkers.clear();

        clusteredZoom = map.getCameraPosition().zoom;
        for (Cluster<T> cluster : group(clusteredZoom)) {
            Marker marker = map.addMarker(new MarkerOptions().position(cluster.getPosition()));
            if (cluster.getItems().size() > 1) {
                clusterMarkers.put(marker, cluster);
            } else {
                markerCollection.itemMarkers.put(marker, cluster.getItems().iterator().next());
            }
        }
    }

    /**
     * Takes each ungrouped item in turn and groups with it every ungrouped item within
     * CLUSTER_DISTANCE_DP of it at this zoom.
     */
    private List<Cluster<T>> group(float zoom) {
        double worldSize = WORLD_SIZE_DP * Math.pow(2, zoom);
        int count = items.size();
        double[][] points = new double[count][];
        for (int i = 0; i < count; i++) {
            points[i] = toScreenPoint(items.get(i), worldSize);
        }
        boolean[] grouped = new boolean[count];
        List<Cluster<T>> clusters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (grouped[i]) {
                continue;
            }
            List<T> members = new ArrayList<>();
            members.add(items.get(i));
            for (int j = i + 1; j < count; j++) {
                if (!grouped[j] && Math.hypot(points[j][0] - points[i][0], points[j][1] - points[i][1])
                        <= CLUSTER_DISTANCE_DP) {
                    grouped[j] = true;
                    members.add(items.get(j));
                }
            }
            clusters.add(new Cluster<>(members));
        }
        return clusters;
    }

    /**
     * The item's Web-Mercator position in a world worldSize pixels wide, as {x, y}.
     */
    private static double[] toScreenPoint(ClusterItem item, double worldSize) {
        double x = (item.getPosition().longitude / 360 + 0.5) * worldSize;
        // The projection reaches infinity at the poles; the map stops at about 85 degrees.
        double sinLatitude = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(item.getPosition().latitude))));
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;
        return new double[] {x, y};
    }

    private GoogleMap.InfoWindowAdapter adapterFor(Marker marker) {
        return markerCollection.itemMarkers.containsKey(marker) ? markerCollection.infoWindowAdapter : null;
    }

    public MarkerCollection getMarkerCollection() {
        return markerCollection;
    }

    /**
     * The info-window adapter to hand to the map.
     */
    public GoogleMap.InfoWindowAdapter getMarkerManager() {
        return markerManager;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /**
     * Regroups when the zoom changed; a pan alone keeps the groups.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    /**
     * Returns what the matching listener returns: true when it handled the click itself.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = markerCollection.itemMarkers.get(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        }
        T item = markerCollection.itemMarkers.get(marker);
        if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}
