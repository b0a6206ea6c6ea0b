package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.privatix.sophy.app.model.Language;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstLaunchListsTheLanguagesOfTheAsset() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ListAdapter languages = ((ListView) activity.findViewById(R.id.languageListView)).getAdapter();
        assertEquals(3, languages.getCount());
        assertEquals("de", ((Language) languages.getItem(1)).code);
    }
}
