/*
 * Drives the pain-level screen that closes an exercise session. The tests sign in against a
 * started backend and open the screen either from a program's details or from a hand-built intent.
 * They submit a level and comment through send, then check both the app's local program state and
 * the session the backend recorded. One test follows a completed program to the completion dialog
 * and back to MainActivity; the other covers cancel, a normal send and a send the server refuses.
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
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.loader.ProgramApi;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.backend.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PainLevelTest extends AppTestCase {

    private static final String PROGRAMS = "en/v2/token-anna/programs";

    /**
     * Starts the backend before logging in, since PatientApi.login talks to it, and returns it so
     * a test can read its recorded state. Login is asynchronous, hence the wait for a patient.
     */
    private StubServer signInAnna() throws Exception {
        StubServer server = startBackend();
        PatientApi.login("anna@example.com", "anna1234");
        waitFor(() -> AppManager.getPatient() != null);
        return server;
    }

    /**
     * Sets the slider and the comment before tapping OK, because the click submits whatever the
     * views hold at that moment.
     */
    private static PainLevelActivity send(PainLevelActivity pain, int level, String comment) {
        ((SeekBar) pain.findViewById(R.id.seekBar)).setProgress(level);
        ((TextView) pain.findViewById(R.id.program_feedback_comment)).setText(comment);
        pain.findViewById(R.id.okButton).performClick();
        return pain;
    }

    @Test
    public void aSessionWithSetsCompletesTheProgram() throws Exception {
        StubServer server = signInAnna();
        ProgramDetailsActivity details = ProgramDetailsTest.openDetails(0, 102, 2);
        // Fills two sets of the opened program: the first with reps 10 and an empty weight, the
        // second with reps 8 and weight 2.
        ProgramDetailsTest.fill(ProgramDetailsTest.addSet(details, 0), "10", "");
        ProgramDetailsTest.fill(ProgramDetailsTest.addSet(details, 1), "8", "2");
        // Finishing the program starts the pain screen; its intent is taken from the shadow and
        // used to build that screen.
        details.findViewById(R.id.finishProgramButton).performClick();
        Intent painIntent = shadowOf(details).getNextStartedActivity();
        PainLevelActivity pain = send(Robolectric.buildActivity(PainLevelActivity.class, painIntent).setup().get(), 7, "Much better");
        assertEquals("7", ((TextView) pain.findViewById(R.id.painLevelIndicator)).getText().toString());
        // OK is disabled right after the tap, while the request is in flight.
        assertFalse(pain.findViewById(R.id.okButton).isEnabled());

        waitFor(() -> pain.getSupportFragmentManager().findFragmentByTag("programCompleted") != null);
        // The completion dialog appears only after the send, and by then the local program counts
        // as fully done.
        assertEquals(100, ProgramManager.getCurrentProgress(ProgramManager.getLocalProgram(102)));
        // The stand-in keeps the comment out of its JSON: read its state.
        List<?> programs = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "data"), "programs");
        List<?> sessions = ReflectionHelpers.getField(programs.get(1), "sessions");
        assertEquals(7, (int) ReflectionHelpers.getField(sessions.get(2), "pain_level"));
        assertEquals("Much better", ReflectionHelpers.getField(sessions.get(2), "program_feedback"));
        // Polls until the backend holds the first set's details, reps 10 with an empty weight.
        waitFor(() -> new Gson().toJson((Object) ReflectionHelpers.getField(server, "details")).contains("\"exercise_id\":1004,\"reps\":\"10\",\"weight\":\"\""));
        // A set without a weight keeps the next set's weight off it.
        assertTrue(new Gson().toJson((Object) ReflectionHelpers.getField(server, "details")).contains("\"exercise_id\":1005,\"reps\":\"8\",\"weight\":\"2\""));

        DialogFragment completed = (DialogFragment) pain.getSupportFragmentManager().findFragmentByTag("programCompleted");
        ((AlertDialog) completed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's click work before the test checks which
        // activity started next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(pain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pain.isFinishing());
    }

    @Test
    public void cancelSendsNothingAndAServerErrorLetsThePatientRetry() throws Exception {
        signInAnna();
        // Loads the program list so that program 101 exists locally; a bare intent with an empty
        // set list then opens the pain screen without going through the details screen.
        ProgramApi.getProgramesList();
        waitFor(() -> ProgramManager.programExists(101));
        Intent intent = new Intent().putExtra("programId", 101).putExtra("list", new ArrayList<ExerciseSessionDetail>());

        PainLevelActivity cancelled = Robolectric.buildActivity(PainLevelActivity.class, intent).setup().get();
        ((ViewGroup) cancelled.findViewById(R.id.okButton).getParent()).getChildAt(0).performClick();
        assertTrue(cancelled.isFinishing());

        PainLevelActivity sent = send(Robolectric.buildActivity(PainLevelActivity.class, intent).setup().get(), 3, "");
        waitFor(sent::isFinishing);
        Intent main = shadowOf(sent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on getFlags means CLEAR_TOP is the only flag set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // After a successful send the program holds three sessions locally.
        assertEquals(3, ProgramManager.getProgramSessions(101).size());

        // Another device removed the program: the server refuses the session.
        MyProgramsTest.call("DELETE", PROGRAMS + "/101", null);
        PainLevelActivity refused = send(Robolectric.buildActivity(PainLevelActivity.class, intent).setup().get(), 5, "");
        // OK is enabled again only once the refusal arrives, so this wait marks the end of the
        // failed request.
        waitFor(() -> refused.findViewById(R.id.okButton).isEnabled());
        assertEquals("Program not found", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.findViewById(R.id.seekBar).isEnabled());
        // The screen stays open with its controls enabled, so the patient can send again.
        assertFalse(refused.isFinishing());
    }
}
