/*
 * Tests the launcher. On a first launch it lists the languages from an asset, and after a choice,
 * or on a later launch, it shows the welcome overlay. With a stored patient it starts MainActivity
 * at once. launch idles the main looper for two seconds so the fade animations end before views
 * are read, and the language chosen in the first test is still stored when the same test launches
 * again.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privatix.sophy.app.model.Language;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTestCase {

    private static SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds lets the fade-ins reach their final alpha and visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void firstLaunchListsTheLanguagesOfTheAsset() {
        SplashActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.languageListView);
        ListAdapter languages = list.getAdapter();
        // The asset lists three languages, and row 1 is German.
        assertEquals(3, languages.getCount());
        assertEquals("de", ((Language) languages.getItem(1)).code);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.languageContainer).getVisibility());

        // Choosing German stores it, switches the strings and fades in the welcome screen.
        shadowOf(list).performItemClick(1);
        // Gives the swap to the welcome screen time to fade in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("de", AppManager.getCountryCode());
        // The login button's text switches right after the choice.
        assertEquals("Anmelden", ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.languageContainer).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.overlayLayout).getAlpha(), 0f);
        // Its button opens the login screen, in German too.
        activity.findViewById(R.id.loginButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The login screen is built from the intent the button started, so it shows what that
        // screen reads.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Anmelden", ((Button) login.findViewById(R.id.loginButton)).getText().toString());

        // A later launch shows the welcome screen.
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.languageContainer).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.overlayLayout).getAlpha(), 0f);
    }

    @Test
    public void storedPatientGoesStraightToMain() {
        // An empty Patient is enough: only its being stored is checked.
        AppManager.savePatient(new Patient());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No idling is needed, because the start happens during setup.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
