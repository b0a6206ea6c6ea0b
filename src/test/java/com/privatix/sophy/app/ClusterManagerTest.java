/*
 * Checks ClusterManager against a Robolectric map. Three items are added along the equator and
 * clustered, and the test reads the fake map's markers. Group markers answer clicks with their
 * items and get no info window, while lone markers use the collection's adapter. A camera move at
 * the same zoom keeps the marker objects, and a zoom change regroups them.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.privatix.sophy.app.clustering.Cluster;
import com.privatix.sophy.app.clustering.ClusterItem;
import com.privatix.sophy.app.clustering.ClusterManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ClusterManagerTest extends AppTestCase {

    /**
     * At zoom 2 the world is 1024 dp wide, so 64 dp is 22.5 degrees of longitude: 0 and 22 share a
     * marker, 23 is too far from the group's first item 0 and stands alone.
     */
    @Test
    public void groupsItemsWithinTheDistanceOfTheFirstAndRegroupsOnZoomOnly() {
        Context context = RuntimeEnvironment.getApplication();
        List<GoogleMap> ready = new ArrayList<>();
        // getMapAsync only queues its callback, so the main looper must idle before ready holds
        // the map.
        new MapView(context).getMapAsync(ready::add);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ready.get(0);
        ClusterManager<ClusterItem> manager = new ClusterManager<>(context, map);
        // The manager listens to camera changes itself, which is what makes the animateCamera
        // calls below recluster.
        map.setOnCameraChangeListener(manager);
        List<Cluster<ClusterItem>> clicked = new ArrayList<>();
        manager.setOnClusterClickListener(cluster -> clicked.add(cluster));
        View window = new View(context);
        // The adapter is set on the marker collection only, so only lone item markers should use
        // it.
        manager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return window;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return window;
            }
        });
        for (double longitude : new double[] {0, 22, 23}) {
            manager.addItem(() -> new LatLng(0, longitude));
        }
        manager.cluster();

        // The fake map keeps the markers it drew in a private list. Reading it by reflection shows
        // what the manager drew, in drawing order.
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(2, markers.size());
        Marker group = markers.get(0), lone = markers.get(1);
        // A group sits at the mean of its items: (0 + 22) / 2 = 11.
        assertEquals(11, group.getPosition().longitude, 1e-9);
        assertEquals(23, lone.getPosition().longitude, 1e-9);
        // true means the manager used up the click, and the listener got the two-item group.
        assertTrue(manager.onMarkerClick(group));
        assertEquals(2, clicked.get(0).getItems().size());
        assertNull(manager.getMarkerManager().getInfoWindow(group));
        assertSame(window, manager.getMarkerManager().getInfoWindow(lone));

        // A pan keeps the groups; zooming out to 1 puts all three together.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 10), 2)), 0, null);
        // Panning at the same zoom 2 leaves the very same marker object in place rather than a
        // redrawn one.
        assertSame(group, markers.get(0));
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 10), 1)), 0, null);
        // At zoom 1 the world is 512 dp wide, so 64 dp is 45 degrees of longitude. Both 22 and 23
        // lie within 45 degrees of 0.
        assertEquals(1, markers.size());
        // The one marker is at the mean of all three: (0 + 22 + 23) / 3 = 15.
        assertEquals(15, markers.get(0).getPosition().longitude, 1e-9);
    }
}
