/*
 * Checks two static AppManager behaviours: appTourShowed answers false on its first call and true
 * afterwards, and getCountryCode gives "it" with the Italian resources for an Italian device but
 * "en" for a French one.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privatix.sophy.app.util.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class AppManagerTest extends AppTestCase {

    @Test
    public void theTourIsDueOnlyOnce() {
        assertFalse(AppManager.appTourShowed());
        // The first call has already recorded the tour, so a second call in the same app answers
        // true.
        assertTrue(AppManager.appTourShowed());
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void aDeviceInASupportedCountryStartsInItsLanguage() {
        assertEquals("it", AppManager.getCountryCode());
        assertEquals("Impostazioni", RuntimeEnvironment.getApplication().getString(R.string.settings_6E));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void anyOtherDeviceStartsInEnglish() {
        assertEquals("en", AppManager.getCountryCode());
    }
}
