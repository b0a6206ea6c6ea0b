/*
 * Drives MainActivity's sliding menu after a sign-in against StubServer. Each tap opens the menu
 * through the action bar's home view, clicks a row, and waits for the content fragment to change.
 * Checks which fragment fills android.R.id.content and what the action bar shows for patients with
 * and without programs. Also checks that logout and a token the server rejects both clear the
 * patient and restart LoginActivity on a cleared task.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privatix.sophy.app.fragment.MyProgramsFragment;
import com.privatix.sophy.app.fragment.PhysioDetailsFragment;
import com.privatix.sophy.app.fragment.PhysiosMapFragment;
import com.privatix.sophy.app.fragment.SettingsFragment;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestCase {

    private MainActivity main;

    /**
     * The menu fragment, found by its tag, has a ListView as its root view.
     */
    private ListView menu() {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("menuFragment").getView();
    }

    /** Opens the sliding menu with the action bar's home view and taps a row. */
    private Fragment tap(int row) {
        // The home view itself may not take clicks, so the loop climbs to its first clickable
        // ancestor.
        View home = main.findViewById(android.R.id.home);
        while (!home.isClickable()) {
            home = (View) home.getParent();
        }
        home.performClick();
        assertTrue("the menu opens", menu().isShown());
        // The row index serves as both position and id.
        menu().performItemClick(menu().getChildAt(row), row, row);
        // A second of looper time lets the menu close and the fragment transaction commit before
        // content is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String rowTitle(int row) {
        return ((TextView) menu().getChildAt(row).findViewById(R.id.titleTextView)).getText().toString();
    }

    private void assertLoggedOut() {
        assertNull(AppManager.getPatient());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so that Back cannot return to the signed-out main
        // screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogout() throws Exception {
        signIn("anna@example.com", "anna1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyProgramsFragment);
        // Once the programs are in, the row names the patient's own physio.
        waitFor(() -> rowTitle(1).equals("My physio"));
        assertEquals("Logout", rowTitle(3));

        assertTrue(tap(1) instanceof PhysioDetailsFragment);
        assertEquals("My PHYSIOTHERAPEUT", main.getActionBar().getTitle().toString());
        assertTrue(tap(2) instanceof SettingsFragment);
        assertEquals("Settings", main.getActionBar().getTitle().toString());
        assertTrue(tap(0) instanceof MyProgramsFragment);
        // The logout row's screen is not checked, since only the sign-out matters.
        tap(3);
        assertLoggedOut();
    }

    @Test
    public void withoutAPhysioThePhysiosRowShowsTheMap() throws Exception {
        // This patient has no programs and so no physio, which sends the physios row to the map.
        signIn("ben@example.com", "ben12345");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(tap(1) instanceof PhysiosMapFragment);
        assertEquals("Physios nearby", main.getActionBar().getTitle().toString());
    }

    @Test
    public void anUnknownTokenLogsOut() throws Exception {
        Patient patient = signIn("anna@example.com", "anna1234");
        patient.access_token = "expired";
        // Saving the altered patient makes MainActivity's first fetch send the token the server
        // does not know.
        AppManager.savePatient(patient);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refusal clears the patient asynchronously once the fetch answers.
        waitFor(() -> AppManager.getPatient() == null);
        assertEquals("Invalid access token", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }
}
