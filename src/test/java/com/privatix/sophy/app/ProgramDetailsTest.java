/*
 * Drives the program details screen under Robolectric: progress and end-date texts, the buttons
 * that start the description and clinic screens, adding and removing exercise sets, and what
 * finishing hands to the pain level screen. openDetails reaches the screen through
 * MyProgramsTest's helpers and is reused by other tests. addSet and fill work only on rows the
 * ListView has built after populateItems. The second test edits the local exercise table before
 * opening screens by program id, so what it checks is whatever the DAO holds at that moment.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.ProgramManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class ProgramDetailsTest extends AppTestCase {

    /** MainActivity's My programs, a tap on the program, then its details screen. */
    static ProgramDetailsActivity openDetails(int position, int programId, int programs) throws Exception {
        // openMyPrograms gets the program count to expect, and openProgram taps the given row and
        // returns the intent that tap started.
        Intent intent = MyProgramsTest.openProgram(MyProgramsTest.openMyPrograms(programs), position, programId);
        assertEquals(ProgramDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the list and texts are filled before the
        // activity is returned.
        return Robolectric.buildActivity(ProgramDetailsActivity.class, intent).setup().get();
    }

    /** Taps the title of the exercise at index (0-based) in the details list: that adds a set. */
    static ViewGroup addSet(ProgramDetailsActivity details, int index) {
        ListView list = details.findViewById(R.id.listView);
        // Without this the ListView has no child rows and getChildAt returns null.
        shadowOf(list).populateItems();
        // Child 0 is the list header, so exercise index 0 is child 1.
        View row = list.getChildAt(index + 1);
        row.findViewById(R.id.titleTextView).performClick();
        // Each exercise's set container is looked up by 10001 plus its index, so exercise 0 uses
        // 10001 and exercise 1 uses 10002.
        ViewGroup sets = row.findViewById(10001 + index);
        // The set just added is the container's last child.
        return (ViewGroup) sets.getChildAt(sets.getChildCount() - 1);
    }

    static void fill(ViewGroup set, String reps, String weight) {
        ((EditText) set.findViewById(R.id.edit_reps)).setText(reps);
        ((EditText) set.findViewById(R.id.edit_weight)).setText(weight);
    }

    @Test
    public void showsTheProgramAndRecordsSetsBeforePainLevel() throws Exception {
        signIn("anna@example.com", "anna1234");
        // Row 1 of a two-program list, which must open program 101.
        ProgramDetailsActivity details = openDetails(1, 101, 2);
        ShadowActivity shadow = shadowOf(details);
        // 2 of 12 sessions done; the first was 8 days ago, so 27 - 8 days are left.
        assertEquals("16%", ((TextView) details.findViewById(R.id.programProgressTextView)).getText().toString());
        assertEquals("Your assignment ends in 19 days", ((TextView) details.findViewById(R.id.programEndDateTextView)).getText().toString());
        details.findViewById(R.id.programDescriptionButton).performClick();
        Intent description = shadow.getNextStartedActivity();
        assertEquals(ProgramDescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertTrue(description.getStringExtra("programDescription").startsWith("Four weeks"));
        details.findViewById(R.id.clinicDetailsButton).performClick();
        Intent clinic = shadow.getNextStartedActivity();
        assertEquals(ClinicDetailsActivity.class.getName(), clinic.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing as 0.
        assertEquals(11, clinic.getIntExtra("accountId", -1));

        // Two sets on the first exercise and one on the second, each view kept for the steps
        // below.
        ViewGroup first = addSet(details, 0);
        ViewGroup second = addSet(details, 0);
        ViewGroup lunge = addSet(details, 1);
        assertEquals("2", ((TextView) second.findViewById(R.id.set_number)).getText().toString());
        first.findViewById(R.id.image_remove_feedback).performClick();
        // After the first set is removed, its container holds only the second set.
        assertEquals(1, ((ViewGroup) second.getParent()).getChildCount());
        fill(second, "12", "20");
        fill(lunge, "10", "");

        details.findViewById(R.id.finishProgramButton).performClick();
        Intent pain = shadow.getNextStartedActivity();
        assertEquals(PainLevelActivity.class.getName(), pain.getComponent().getClassName());
        assertEquals(101, pain.getIntExtra("programId", 0));
        List<ExerciseSessionDetail> sets = (List<ExerciseSessionDetail>) pain.getSerializableExtra("list");
        // Only the two sets still on screen are sent; the removed one is not.
        assertEquals(2, sets.size());
        // 1001 and 1002 are the ids of the first and second exercise rows.
        assertEquals(1001, sets.get(0).getExerciseId());
        assertEquals("12", sets.get(0).getReps());
        assertEquals("20", sets.get(0).getWeight());
        assertEquals(1002, sets.get(1).getExerciseId());
        // No weight entered: an empty one, which keeps the sent weights in step with the reps.
        assertEquals("", sets.get(1).getWeight());
    }

    /** A program without exercises opens, and steps made only of separators show no steps. */
    @Test
    public void opensAProgramWithoutExercisesAndStepsWithoutText() throws Exception {
        signIn("anna@example.com", "anna1234");
        MyProgramsTest.openMyPrograms(2);
        // Clears every local exercise of program 102, so its list is empty.
        DaoManager.getDaoSession().getLocalExerciseDao().deleteInTx(ProgramManager.getExerciseList(102));
        LocalExercise squat = ProgramManager.getExerciseList(101).get(0);
        squat.setSteps("^^");
        // update writes the changed steps back, so the screen opened below reads them.
        DaoManager.getDaoSession().getLocalExerciseDao().update(squat);
        assertEquals("header and footer", 2, ((ListView) open(102).findViewById(R.id.listView)).getCount());
        ListView exercises = open(101).findViewById(R.id.listView);
        shadowOf(exercises).populateItems();
        // Child 1 is the first exercise row after the header.
        assertEquals("", ((TextView) exercises.getChildAt(1).findViewById(R.id.descriptionTextView)).getText().toString());
    }

    /**
     * Opens by program id alone, without My programs; this works only after openMyPrograms has
     * stored the programs locally.
     */
    private static ProgramDetailsActivity open(int programId) {
        return Robolectric.buildActivity(ProgramDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProgramDetailsActivity.class).putExtra("programId", programId)).setup().get();
    }
}
