package com.privatix.sophy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.event.ProgramCompletedEvent;
import com.privatix.sophy.app.event.ProgramSessionSentEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.fragment.ProgramCompletedDialogFragment;
import com.privatix.sophy.app.loader.ProgramApi;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.model.ProgramGoal;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.SAProgressBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The pain level activity is used to collect feedback from the patient at the conclusion
 * of the session.  Things like program goal question and pain level are provided by the
 * user in this activity.  When all of the feedback is collected, then a program session
 * is sent to the server (along with the exercise feedback).
 */
public class PainLevelActivity extends FragmentActivity {
    public static final String EXTRA_KEY_PROGRAM_ID = "programId";
    public static final String PROGRAM_COMPLETED_DIALOG_TAG = "programCompleted";

    private SeekBar painLevelSeekBar;
    private TextView painLevelIndicator;
    private boolean detailledFeedback;
    /**
     * Replaced in onCreate by the list passed in the intent extras.
     */
    ArrayList<ExerciseSessionDetail> exerciseFeedbackList = new ArrayList<ExerciseSessionDetail>();
    ArrayList<Integer> exerciseFeedbackIdList = new ArrayList<Integer>();
    ArrayList<String> exerciseFeedbackRepsList = new ArrayList<String>();
    ArrayList<String> exerciseFeedbackWeightList = new ArrayList<String>();
    private int programId;
    private SAProgressBar progressBar;

    private Button okButton;
    private TextView programFeedbackTextView;

    private TextView questionTextView;
    private TextView redTextView;
    private TextView greenTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_pain_level);
        // Callers must pass extras holding the program id and a serializable "list".
        // initializeFeedbackLists reads the list's size, so that list must be present.
        programId = getIntent().getExtras().getInt(EXTRA_KEY_PROGRAM_ID);
        exerciseFeedbackList = (ArrayList<ExerciseSessionDetail>) getIntent().getExtras().getSerializable("list");
        detailledFeedback = getIntent().getBooleanExtra("detailledFeedback", false);

        initializeFeedbackLists();

        programFeedbackTextView = (TextView) findViewById(R.id.program_feedback_comment);

        okButton = (Button) findViewById(R.id.okButton);
        questionTextView = (TextView) findViewById(R.id.questionTextView);
        redTextView = (TextView) findViewById(R.id.redLabel);
        greenTextView = (TextView) findViewById(R.id.greenLabel);
        progressBar = (SAProgressBar) findViewById(R.id.progressBar);
        painLevelSeekBar = (SeekBar) findViewById(R.id.seekBar);
        painLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                painLevelIndicator.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        painLevelIndicator = (TextView) findViewById(R.id.painLevelIndicator);
        // Shows the starting bar value, since the listener fires only on later changes.
        painLevelIndicator.setText(String.valueOf(painLevelSeekBar.getProgress()));

        setupLabels();
    }

    /**
     * Loop through the exercise feedback list and organize the id, repeats, and weight into different lists.
     */
    private void initializeFeedbackLists() {
        // The three lists stay index-aligned: entry i of each comes from feedback entry i.
        for (int i = 0; i < exerciseFeedbackList.size(); i++) {
            exerciseFeedbackIdList.add(exerciseFeedbackList.get(i).getExerciseId());
            exerciseFeedbackRepsList.add(exerciseFeedbackList.get(i).getReps());
            exerciseFeedbackWeightList.add(exerciseFeedbackList.get(i).getWeight());
        }
    }

    /**
     * Get the program for this session and then display the program goal question along with
     * the red and green labels.
     */
    private void setupLabels() {
        // Goal 1 is used when the program is missing or its goal is empty or not all digits.
        int programGoalValue = 1;
        if (ProgramManager.programExists(programId)) {
            LocalProgram localProgram = ProgramManager.getLocalProgram(programId);
            if (!TextUtils.isEmpty(localProgram.getGoal()) && TextUtils.isDigitsOnly(localProgram.getGoal())) {
                programGoalValue = Integer.parseInt(localProgram.getGoal());
            }
        }
        questionTextView.setText(ProgramGoal.getProgramGoalQuestion(programGoalValue));
        redTextView.setText(ProgramGoal.getProgramGoalRedLabel(programGoalValue));
        greenTextView.setText(ProgramGoal.getProgramGoalGreenLabel(programGoalValue));
    }

    /**
     * Send the program session to the server.
     *
     * @param view the button clicked to trigger this method.
     */
    public void sendFeedback(View view) {
        sendFeedback();
    }

    /**
     * Disable the content of the activity and then send the program session.
     */
    private void sendFeedback() {
        // Controls stay disabled until the server answers. Failure re-enables them; success closes
        // the activity or shows the completed dialog.
        progressBar.spin();
        okButton.setEnabled(false);
        painLevelSeekBar.setEnabled(false);
        // The indicator fades out over 300 ms; enableContent fades it back in.
        painLevelIndicator.animate().alpha(0f).setDuration(300).start();
        // send the feedback to the server
        ProgramApi.sendProgramSession(programId, painLevelSeekBar.getProgress(), programFeedbackTextView.getText().toString(), exerciseFeedbackIdList, exerciseFeedbackRepsList, exerciseFeedbackWeightList, detailledFeedback);
    }

    /**
     * Enable the content of the activity again.
     */
    public void enableContent() {
        progressBar.stopSpinning();
        okButton.setEnabled(true);
        painLevelSeekBar.setEnabled(true);
        painLevelIndicator.animate().alpha(1f).setDuration(300).start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Session replies are received only while the activity is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Triggered when there is an error sending the session to the server.
     *
     * @param event the request failed event.
     */
    @Subscribe
    public void onRequestFailure(RequestFailureEvent event) {
        // Re-enables the controls so the patient can send again.
        Toast.makeText(getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
        enableContent();
    }

    /**
     * Triggered when a session is sent to the server.  Depending on the progress of the program, then either
     * close this activity or show the program completed dialog.
     *
     * @param event the program session sent event.
     */
    @Subscribe
    public void onProgramSessionSent(ProgramSessionSentEvent event) {
        // A progress of 100 means the program is finished. Closing then waits for
        // ProgramCompletedEvent instead of happening here.
        if (ProgramManager.getCurrentProgress(ProgramManager.getLocalProgram(programId)) == 100) {
            showProgramCompletedDialog();
        } else { // not completed
            finishActivity();
        }
    }

    /**
     * Closes the activity and starts the main activity.
     */
    private void finishActivity() {
        Intent intent = new Intent(PainLevelActivity.this, MainActivity.class);
        // CLEAR_TOP returns to the existing MainActivity and drops activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Must follow finish so the exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out, R.anim.slide_out_finish);
    }

    /**
     * Cancel the feedback and close the activity.
     *
     * @param view button that triggers this method.
     */
    public void cancel(View view) {
        // Closes without sending; no session reaches the server.
        finish();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_out_finish);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_out_finish);
    }

    /**
     * Show the program completed dialog fragment.
     */
    private void showProgramCompletedDialog() {
        // Removes any earlier dialog with this tag first, so only one completion dialog is shown.
        ProgramCompletedDialogFragment dialog = (ProgramCompletedDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRAM_COMPLETED_DIALOG_TAG);
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        }
        getSupportFragmentManager().beginTransaction().add(ProgramCompletedDialogFragment.newInstance(programId), PROGRAM_COMPLETED_DIALOG_TAG).commit();
    }

    /**
     * Triggered by a program completed event.  Close this activity.
     *
     * @param programCompletedEvent the program completed event - NOT USED HERE.
     */
    @Subscribe
    public void onProgramCompletedEvent(ProgramCompletedEvent programCompletedEvent) {
        finishActivity();
    }
}
