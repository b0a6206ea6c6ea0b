/*
 * Checks that the news screen lists the signed-in patient's news from the server. A NewsFragment
 * is hosted in a bare FragmentActivity, the test polls until its list adapter holds three items,
 * and then it reads the first row's title, message and date through the text helper.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privatix.sophy.app.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsTest extends AppTestCase {

    /**
     * Finds the child view with the given id in a row and returns its text as a plain String, so
     * it can be compared with assertEquals.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void thePatientsNewsFromTheServerAreListed() throws Exception {
        signIn("anna@example.com", "anna1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsFragment fragment = new NewsFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The empty-list message is hidden once items are present.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.noProgramsTextView).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Longer opening hours", text(row, R.id.titleTextView));
        assertEquals("Marylebone Physio now opens at 7am on weekdays.", text(row, R.id.messageTextView));
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        // The first row's expected date is 86400000 ms (24 hours) before now, formatted as a
        // London calendar day with English month names.
        assertEquals(day.format(new Date(System.currentTimeMillis() - 86400000L)), text(row, R.id.dateTextView));
    }
}
