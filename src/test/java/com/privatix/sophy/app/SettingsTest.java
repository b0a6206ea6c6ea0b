/*
 * Tests the Settings list in MainActivity, the language screen and the app tour. openSettings
 * builds MainActivity with the extra LanguageActivity sends, drains the main looper so the
 * fragment transaction runs, and checks that SettingsFragment fills the content view. SCREENS maps
 * row indexes to the activities they should start, with null for the row that opens a mail intent.
 * The language test shows that a choice switches the app's strings at once and that the reopened
 * Settings list already uses them.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privatix.sophy.app.fragment.SettingsFragment;
import com.privatix.sophy.app.util.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class SettingsTest extends AppTestCase {

    /**
     * Ordered as the list rows: row 2 is the contact row, and the seventh row is not in this list.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(ProfileActivity.class, LanguageActivity.class, null,
            AboutActivity.class, AppTourActivity.class, NotificationActivity.class);

    /** MainActivity as LanguageActivity reopens it: on Settings. */
    private static ListView openSettings(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the pending fragment commits so the fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the container it was added to, android.R.id.content.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof SettingsFragment);
        return (ListView) shown.getView().findViewById(R.id.listView);
    }

    private static Intent settingsIntent() {
        // The extra that makes MainActivity open on Settings, the same one LanguageActivity's
        // restart relies on.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.CHANGE_LANGUAGE_EXTRA_KEY, true);
    }

    @Test
    public void eachRowOpensItsScreenOrTheContactMail() throws Exception {
        signIn("anna@example.com", "anna1234");
        ListView list = openSettings(settingsIntent());
        // The last row, knee mobility, is followed in MeasuringWidgetsTest.
        assertEquals(7, list.getAdapter().getCount());
        for (int row = 0; row < SCREENS.size(); row++) {
            shadowOf(list).performItemClick(row);
            // Starts are recorded on the application shadow and popped one per call, so each
            // click's intent is read before the next click.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (SCREENS.get(row) == null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("mailto", started.getData().getScheme());
                // The subject is read from the list's own context, so it follows the current
                // language.
                assertEquals(started.getStringExtra(Intent.EXTRA_SUBJECT),
                        list.getContext().getString(R.string.help_support_21C));
            } else {
                assertEquals(SCREENS.get(row).getName(), started.getComponent().getClassName());
                // Building the started screen shows that its intent is enough for it to open
                // without finishing.
                Activity screen = Robolectric.buildActivity(SCREENS.get(row), started).setup().get();
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void choosingALanguageSwitchesTheStringsAndReopensSettings() throws Exception {
        signIn("ben@example.com", "ben12345");
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = ((com.emilsjolander.components.stickylistheaders.StickyListHeadersListView)
                activity.findViewById(R.id.listView)).getWrappedList();
        // The current language's row is checked on opening.
        assertEquals(0, list.getCheckedItemPosition());

        // Row 2 is Italian, so the stored code becomes it.
        shadowOf(list).performItemClick(2);
        assertEquals("it", AppManager.getCountryCode());
        // Strings read through the application resources change at once.
        assertEquals("Impostazioni", RuntimeEnvironment.getApplication().getString(R.string.settings_6E));
        // The screen finishes itself and starts MainActivity with the Settings extra.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        ListView settings = openSettings(started);
        // Row 1 is the language row, now labelled in Italian.
        assertEquals("Lingua", ((TextView) settings.getAdapter().getView(1, null, settings)).getText().toString());
    }

    @Test
    public void swipingThroughTheTourEndsOnTheLastSlide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppTourActivity.class)
                .putExtra(AppTourActivity.EXTRA_FROM_LOGIN, true);
        AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
        int last = pager.getAdapter().getCount() - 1;
        for (int page = 1; page <= last; page++) {
            // Jumps without a smooth scroll, and idling after each page lets the page change and
            // its fades run.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View current = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Only the page on screen starts at the pager's current scroll position.
            boolean shown = child.getLeft() == pager.getScrollX();
            // The slide swiped past has faded out; only the last slide shows the end button.
            assertEquals(shown ? 1f : 0f, child.findViewById(R.id.titleTextView).getAlpha(), 0f);
            assertEquals(shown ? View.VISIBLE : View.GONE, child.findViewById(R.id.endTourButton).getVisibility());
            if (shown) {
                current = child;
            }
        }
        // The end button of the last slide finishes the tour and starts MainActivity.
        current.findViewById(R.id.endTourButton).performClick();
        assertTrue(tour.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
