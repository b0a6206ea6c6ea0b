/*
 * Checks the nearby-clinics map and list shown to a patient without a physio, and the distance
 * text of ClinicsAdapter. The long test opens the physios row, grants fine location, and feeds
 * simulated fixes through the LocationManager shadow. It drives the map's private marker,
 * info-window and click listeners, read by reflection, then switches to the list, checks that the
 * rows are sorted by distance, and checks they re-sort after a pause and resume. The second test
 * builds the adapter directly with two clinics, and near picks a marker by latitude.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.privatix.sophy.app.adapter.ClinicsAdapter;
import com.privatix.sophy.app.dao.LocalAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PhysiosMapTest extends AppTestCase {

    /** Ben has no physio, so his Physios row shows the clinics nearby. */
    @Test
    public void physiosNearbyClusterTheClinicsAndListThemByDistance() throws Exception {
        signIn("ben@example.com", "ben12345");
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept so the activity can be paused and resumed near the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentByTag("menuFragment").getView();
        menu.performItemClick(null, MainActivity.PHYSIOS_POSITION, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The map and its marker list are private fields read by reflection; the wait below polls
        // this same list reference until markers arrive.
        GoogleMap map = ReflectionHelpers.getField(fragment, "googleMap");
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        waitFor(() -> !markers.isEmpty());
        assertEquals("the whole world: one group", 1, markers.size());
        // "Allow" on the fragment's request turns on the my-location layer of the map that is there.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // The first fix centres the camera on Manchester; at that zoom only London's three share a marker.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.48);
        here.setLongitude(-2.24);
        // simulateLocation delivers the fix to the registered listeners, and idling the looper
        // lets the map redraw its markers at the new camera position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, markers.size());
        GoogleMap.OnMarkerClickListener markerClicks = ReflectionHelpers.getField(map, "markerClickListener");
        // Clicking through the map's stored listener is how a tap on the marker is mimicked.
        Marker berlin = near(markers, 52.53);
        markerClicks.onMarkerClick(berlin);
        View window = ((GoogleMap.InfoWindowAdapter) ReflectionHelpers.getField(map, "infoWindowAdapter")).getInfoWindow(berlin);
        assertEquals("Physio Mitte", ((TextView) window.findViewById(R.id.nameTextView)).getText().toString());
        ((GoogleMap.OnInfoWindowClickListener) ReflectionHelpers.getField(map, "infoWindowClickListener")).onInfoWindowClick(berlin);
        // Tapping the info window starts the details for account 14.
        assertEquals(14, shadowOf(activity).getNextStartedActivity().getIntExtra("accountId", 0));

        // The marker near latitude 51.52 is the group of three, so its click opens a dialog that
        // lists them.
        markerClicks.onMarkerClick(near(markers, 51.52));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is added to the fragment's child manager, not the activity's, under the tag
        // cluster.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("cluster");
        ListView clinics = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(3, clinics.getCount());
        // 11 has a PREMIUM licence: its person stays hidden; 12 (SMALL) shows its person.
        assertEquals(View.INVISIBLE, clinics.getAdapter().getView(0, null, clinics).findViewById(R.id.therapistNameTextView).getVisibility());
        TextView person = clinics.getAdapter().getView(1, null, clinics).findViewById(R.id.therapistNameTextView);
        assertEquals("Oliver Grant", person.getText().toString());
        // Clicking position 2 opens details for the third clinic in the dialog, account 13.
        clinics.performItemClick(null, 2, 2);
        assertEquals(13, shadowOf(activity).getNextStartedActivity().getIntExtra("accountId", 0));

        // With several clinics, the options menu offers the switch between map and list.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_switch));
        shadowOf(activity).clickMenuItem(R.id.menu_switch);
        ListView list = fragment.getView().findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows are sorted by ascending distance from the fix set above, each distance shown with
        // two decimals and km; the first entry, at 0.47 km, is the one nearest that fix.
        String[] expected = {"Northern Quarter Physio 0.47 km", "Dorset Square Therapy 259.50 km",
                "Marylebone Physio 259.92 km", "Regent Sports Clinic 259.98 km", "Physio Mitte 1051.85 km",
                "Fisio Navigli 1214.47 km"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.nameTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.distanceTextView)).getText());
        }
        // Row 0, the nearest clinic, opens account 16.
        list.performItemClick(null, 0, 0);
        assertEquals(16, shadowOf(activity).getNextStartedActivity().getIntExtra("accountId", 0));

        // Back from the clinic's details (which reloads the clinics), the fixes from Milan sort the list again.
        controller.pause().resume();
        here.setLatitude(45.45);
        here.setLongitude(9.18);
        // waitFor sends the new fix again on every poll, so the check passes as soon as any fix
        // reaches the reloaded list and re-sorts it.
        waitFor(() -> {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nameTextView)).getText().toString().equals("Fisio Navigli");
        });
    }

    /** Without a fix, or for a clinic with a 0 coordinate, no distance shows; such a clinic is sorted by it all the same. */
    @Test
    public void aClinicWithAZeroCoordinateShowsNoDistance() {
        // Two clinics: one with latitude 0 and one close to the fix used below.
        List<LocalAccount> clinics = new ArrayList<>();
        for (float[] place : new float[][] {{0, 10}, {51.5f, -0.1f}}) {
            LocalAccount clinic = new LocalAccount();
            clinic.setLatitude(place[0]);
            clinic.setLongitude(place[1]);
            clinics.add(clinic);
        }
        ClinicsAdapter adapter = new ClinicsAdapter();
        adapter.setClinicList(clinics);
        // No fix yet: the user's place is unknown, so no distance shows.
        assertEquals("", ((TextView) adapter.getView(1, null, null).findViewById(R.id.distanceTextView)).getText().toString());
        Location here = new Location("");
        here.setLatitude(51.51);
        here.setLongitude(-0.1);
        // After the fix, the second clinic is 0.01 degrees of latitude away, about 1.11 km, so it
        // moves to index 0. The zero-latitude clinic is far away, so it drops to index 1 and shows
        // no distance text.
        adapter.updateUserLocation(here);
        assertEquals("1.11 km", ((TextView) adapter.getView(0, null, null).findViewById(R.id.distanceTextView)).getText().toString());
        assertEquals("", ((TextView) adapter.getView(1, null, null).findViewById(R.id.distanceTextView)).getText().toString());
    }

    /**
     * Returns the first marker within 0.05 degrees of the given latitude, ignoring longitude. It
     * throws AssertionError so that a missing marker fails the test with its latitude in the
     * message.
     */
    private static Marker near(List<Marker> markers, double latitude) {
        for (Marker marker : markers) {
            if (Math.abs(marker.getPosition().latitude - latitude) < 0.05) {
                return marker;
            }
        }
        throw new AssertionError("no marker at latitude " + latitude);
    }
}
