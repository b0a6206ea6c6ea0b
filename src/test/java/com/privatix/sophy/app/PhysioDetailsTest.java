/*
 * Checks the physio and clinic detail screens. For a patient with a physio, the main menu's
 * physios row is opened, each contact control is tapped, and the intent it starts is read back
 * from the activity shadow. The address then opens the single-clinic map, which asks for fine
 * location before placing its marker. A second test pauses that map screen before its map is
 * ready, and a third opens clinic details for an account whose phone was blanked in the local
 * database to check which rows show.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.loader.ClinicApi;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.ProgramManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class PhysioDetailsTest extends AppTestCase {

    /** Anna's physio (her newest program's, 14, a MEDIUM licence) with its contact actions and map. */
    @Test
    public void myPhysioShowsTheContactsAndTheClinicOnItsMap() throws Exception {
        signIn("anna@example.com", "anna1234");
        // setup runs the whole create-to-resume lifecycle; the wait then lets the programs load
        // until the therapist id is 14.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ProgramManager.getTherapystId() == 14);
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentByTag("menuFragment").getView();
        menu.performItemClick(null, MainActivity.PHYSIOS_POSITION, 0);
        // Runs the main-looper tasks due within the next 500 ms, so the fragment swap and its
        // loading finish before the content fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View details = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("Physio Mitte", ((TextView) details.findViewById(R.id.therapistTextView)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.clinicTextView).getVisibility());
        ShadowActivity shadow = shadowOf(activity);
        // Each tap starts one activity, and getNextStartedActivity consumes it, so every check
        // reads the intent of the tap just before it.
        details.findViewById(R.id.phoneButton).performClick();
        assertEquals("tel:+49 30 5550 1414", shadow.getNextStartedActivity().getDataString());
        details.findViewById(R.id.messageButton).performClick();
        assertEquals("sms:+49 30 5550 1414", shadow.getNextStartedActivity().getDataString());
        // Email goes through a chooser, so chosen unwraps the inner intent to read its address.
        details.findViewById(R.id.emailLayout).performClick();
        assertEquals("jonas@physio-mitte.example", chosen(shadow).getData().getSchemeSpecificPart());
        details.findViewById(R.id.websiteLayout).performClick();
        assertEquals("http://physio-mitte.example", shadow.getNextStartedActivity().getDataString());
        details.findViewById(R.id.recommendButton).performClick();
        // The recommendation text is cast to Spanned so its link spans can be inspected below.
        Spanned recommendation = (Spanned) chosen(shadow).getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(recommendation.toString().contains("Jonas Weber"));
        // The physio's address is a mail link.
        assertEquals("mailto:jonas@physio-mitte.example", recommendation.getSpans(0, recommendation.length(), URLSpan.class)[0].getURL());
        details.findViewById(R.id.addressLayout).performClick();

        // The single clinic's map asks for the location permission first.
        PhysioMapActivity map = Robolectric.buildActivity(PhysioMapActivity.class, shadow.getNextStartedActivity())
                .setup().get();
        String[] fineLocation = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(fineLocation, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fineLocation);
        // The permission is granted in the shadow first, so any check the callback makes sees it
        // as granted.
        map.onRequestPermissionsResult(99, fineLocation, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The map and its markers are read from private fields by reflection.
        GoogleMap googleMap = ReflectionHelpers.getField(
                map.getSupportFragmentManager().findFragmentByTag("mapFragment"), "googleMap");
        List<Marker> markers = ReflectionHelpers.getField(googleMap, "markers");
        assertEquals(1, markers.size());
        assertEquals(52.5298, markers.get(0).getPosition().latitude, 1e-4);
        // The camera target matches the marker, so the map is centred on the only clinic.
        assertEquals(52.5298, googleMap.getCameraPosition().target.latitude, 1e-4);
        // A single clinic's map has no switch item in its options menu.
        assertNull(shadowOf(map).getOptionsMenu().findItem(R.id.menu_switch));
    }

    /** Left before its map arrives, the single clinic's screen pauses without a crash. */
    @Test
    public void theMapScreenPausesBeforeItsMapArrives() throws Exception {
        signIn("anna@example.com", "anna1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted before the activity starts, so no request interrupts it.
        // Create-start-resume-pause leaves out the visible step that setup would run, and the test
        // passes if pause throws nothing.
        Robolectric.buildActivity(PhysioMapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhysioMapActivity.class).putExtra("accountId", 14)).create().start().resume().pause();
    }

    /** A FREE licence shows the person and the clinic; rows without a value and an unset recommend are hidden. */
    @Test
    public void clinicDetailsShowThePersonAndOnlyTheRowsWithValues() throws Exception {
        signIn("ben@example.com", "ben12345");
        // Loads the clinics so that account 16 is stored locally before it is edited.
        ClinicApi.getClinics();
        waitFor(() -> ProgramManager.getAccount(16) != null);
        LocalAccount account = ProgramManager.getAccount(16);
        // Blanking the phone and saving it through the DAO makes the details screen read an empty
        // value, which should hide the phone row.
        account.setPhone("");
        DaoManager.getDaoSession().getLocalAccountDao().update(account);

        ClinicDetailsActivity activity = Robolectric.buildActivity(ClinicDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClinicDetailsActivity.class).putExtra("accountId", 16))
                .setup().get();
        // The action bar title is the person's name, the same as the therapist row.
        assertEquals("Liam Walsh", activity.getActionBar().getTitle().toString());
        assertEquals("Liam Walsh", ((TextView) activity.findViewById(R.id.therapistTextView)).getText().toString());
        assertEquals("Northern Quarter Physio", ((TextView) activity.findViewById(R.id.clinicTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.phoneLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recommendButton).getVisibility());
    }

    /**
     * Returns the intent wrapped in EXTRA_INTENT of the next started chooser. It consumes that
     * started intent, so it is called once per tap.
     */
    private static Intent chosen(ShadowActivity shadow) {
        return shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
