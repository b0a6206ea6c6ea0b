/*
 * Tests My programs in MainActivity against StubServer. The static helpers here open the list, tap
 * rows, open a program and call the server directly, and DownloadTest uses them too. One test
 * loses the server at launch and brings it back, then refreshes and deletes a program. Another
 * opens an ended program and reads its alert.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.event.ConnectionEvent;
import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DownloaderUtils;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.SAProgressBar;
import com.privatix.sophy.backend.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

public class MyProgramsTest extends AppTestCase {

    /** Opens MainActivity, which starts on My programs, and waits until it lists count programs. */
    static ListView openMyPrograms(int count) throws Exception {
        // setup builds MainActivity, whose first screen is My programs, holding R.id.listView.
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
        // The programs arrive asynchronously, so the list is polled until it holds the expected
        // count.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    static void tap(ListView list, int position) {
        // Lays out the rows, so getChildAt returns views for them.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the program's videos on the device, so a tap downloads it at once, and opens it. */
    static Intent openProgram(ListView list, int position, int programId) throws Exception {
        // Empty files at each exercise's local video path make the app treat every video as
        // already downloaded.
        for (LocalExercise exercise : ProgramManager.getExerciseList(programId)) {
            File video = DownloaderUtils.getLocalVideoFile(exercise.getVideo());
            video.getParentFile().mkdirs();
            video.createNewFile();
        }
        // The first tap downloads at once because the files exist, and the second opens the
        // program.
        tap(list, position);
        tap(list, position);
        // Returns null when the second tap started no activity, as with an ended program.
        return shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
    }

    /** Calls the stand-in server as another device of the patient would; returns the body. */
    static String call(String method, String path, String form) throws Exception {
        // The base URL comes from the property startBackend set, so a StubServer must be running.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sophy.base_url") + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole body one token. An empty body has no token and gives
        // "".
        Scanner body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return body.hasNext() ? body.next() : "";
    }

    @Test
    public void listsRefetchesRefreshesAndDeletesPrograms() throws Exception {
        StubServer server = startBackend();
        PatientApi.login("anna@example.com", "anna1234");
        waitFor(() -> AppManager.getPatient() != null);
        // The patient is signed in before the server stops, so only the programs fetch at launch
        // fails.
        server.stop();
        // Offline at launch: the fetch fails and the list stays empty.
        ListView list = openMyPrograms(0);
        // The spinner sits two parents above the list, beside the swipe layout.
        SAProgressBar spinner = (SAProgressBar) ((View) list.getParent().getParent()).findViewById(R.id.centerProgressBar);
        waitFor(() -> !spinner.isSpinning());
        // Back online: the empty list fetches again.
        StubServer again = StubServer.start(URI.create(server.url()).getPort());
        try {
            // A connectivity event makes the empty list fetch again.
            BusProvider.getInstance().post(new ConnectionEvent(true));
            waitFor(() -> list.getAdapter().getCount() == 2);
            shadowOf(list).populateItems();
            assertEquals("Knee strength", ((TextView) list.getChildAt(1).findViewById(R.id.programNameTextView)).getText().toString());

            // Pull to refresh brings a session recorded elsewhere.
            call("POST", "en/v2/token-anna/program_session", "program_session[program_id]=101&program_session[pain_level]=3");
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
            // The refresh listener is invoked by reflection, as no swipe gesture is made.
            // Refreshing is set first so waitFor can see it end.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            waitFor(() -> !swipe.isRefreshing());
            // Program 101 ends up with three sessions, counting the one just recorded.
            assertEquals(3, ProgramManager.getProgramSessions(101).size());

            // Delete 101 with its row's button and the confirmation.
            list.getChildAt(1).findViewById(R.id.contentNotDownloadedView).findViewById(R.id.deleteButton).performClick();
            // The delete button opens a confirmation dialog, which a looper idle brings up.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment myPrograms = ((MainActivity) list.getContext()).getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The dialog lives in My programs' child fragment manager under the tag
            // "deleteProgram".
            DialogFragment confirm = (DialogFragment) myPrograms.getChildFragmentManager().findFragmentByTag("deleteProgram");
            ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ProgramManager.programExists(101));
            // The local program and its row go at once, while the server side is checked after.
            assertEquals(1, list.getAdapter().getCount());
            // The server's delete is asynchronous, so its program list is polled until 101 is
            // gone.
            waitFor(() -> !call("GET", "en/v2/token-anna/programs", null).contains("\"id\":101"));
        } finally {
            // The restarted server is stopped here, because resetStatics only stops the first one.
            again.stop();
        }
    }

    @Test
    public void anEndedProgramShowsItsEndDate() throws Exception {
        // This patient has a single program, 103, which has ended.
        signIn("clara@example.com", "clara123");
        ListView list = openMyPrograms(1);
        // Opening the ended program starts no activity and shows an alert instead.
        assertEquals(null, openProgram(list, 0, 103));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The alert names the end date as two-digit day and month and a four-digit year.
        assertTrue(message, message.matches("This program ended on \\d\\d\\.\\d\\d\\.\\d{4} and can no longer be done\\."));
    }
}
