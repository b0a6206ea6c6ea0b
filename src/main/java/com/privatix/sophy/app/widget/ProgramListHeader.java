/*
 * Fills a header view for one program with its title, a progress percentage, a remaining-days
 * line, a button that opens the program description, and a button naming who created the program
 * and when. The constructor inflates the layout and caches the child views; setDetails then sets
 * up both buttons before filling the text fields. Progress and time left come from ProgramManager,
 * and the program's session list decides between the not-started state and the progress state.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatix.sophy.app.ProgramDescriptionActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.STimeUtils;
import com.privatix.sophy.app.util.TextFormatUtils;

import java.util.List;

public class ProgramListHeader extends LinearLayout {

    private TextView programTitleTextView;
    private TextView programProgressTextView;
    private TextView programEndDateTextView;
    private Button programDescriptionButton;
    /**
     * Reloaded from ProgramManager on every setDetails call; only its emptiness is checked here.
     */
    private List<LocalProgramSession> sessionsList;
    private Button clinicDetailButton;

    public ProgramListHeader(Context context) {
        this(context, null);
    }

    public ProgramListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this LinearLayout attaches the layout's children to it, so this must run
        // before the findViewById lookups below or they would find nothing.
        LayoutInflater.from(context).inflate(R.layout.program_list_header, this);

        programTitleTextView = (TextView) findViewById(R.id.programTitleTextView);
        programProgressTextView = (TextView) findViewById(R.id.programProgressTextView);
        programEndDateTextView = (TextView) findViewById(R.id.programEndDateTextView);
        programDescriptionButton = (Button) findViewById(R.id.programDescriptionButton);
        clinicDetailButton = (Button) findViewById(R.id.clinicDetailsButton);
    }

    public void setDetails(LocalProgram program) {
        setClinicDetailsButton(program);
        setupProgramDescriptionButton(program.getName(), program.getDescription());

        programTitleTextView.setText(program.getName());
        // The program id must be non-null here, because intValue unboxes it.
        sessionsList = ProgramManager.getProgramSessions(program.getProgram_id().intValue());
        // A null or empty session list counts as not started, so the view shows 0% and the
        // not-started text without asking ProgramManager for progress.
        if (sessionsList == null || sessionsList.size() == 0) {
            // the empty state
            programProgressTextView.setText("0%");
            programEndDateTextView.setText(R.string.program_not_started);
        } else {
            programProgressTextView.setText(ProgramManager.getCurrentProgress(program)+"%");
            // The end line is hidden when progress is exactly 100 or the time left is negative.
            // Progress and time left are fetched again here rather than reused from the call
            // above.
            if (ProgramManager.getCurrentProgress(program) == 100 || ProgramManager.getTimeLeft(program) < 0) {
                programEndDateTextView.setVisibility(INVISIBLE);
            } else {
                int timeLeft = ProgramManager.getTimeLeft(program);
                // Zero days left has its own string. Any other value picks the plural form and is
                // also the format argument, so 3 gives the quantity string for three days.
                if (timeLeft == 0) {
                    programEndDateTextView.setText(R.string.your_assignment_ends_in_num_15B_zero);
                } else {
                    programEndDateTextView.setText(getResources().getQuantityString(R.plurals.program_end_days, timeLeft, timeLeft));
                }
            }
        }
    }

    private void setupProgramDescriptionButton(final String programName, final String programDescription) {
        // TextUtils.isEmpty is true for both null and "", so either one hides the button.
        if (TextUtils.isEmpty(programDescription)) {
            programDescriptionButton.setVisibility(GONE);
        } else {
            programDescriptionButton.setVisibility(VISIBLE);
            programDescriptionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ProgramDescriptionActivity.class);
                    // A context that is not an Activity can only start an activity with
                    // FLAG_ACTIVITY_NEW_TASK. The two extra keys are the names the description
                    // screen has to read.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("programName", programName);
                    intent.putExtra("programDescription", programDescription);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void setClinicDetailsButton(LocalProgram program) {
        // With a null account id the button is hidden. With an id whose account is not found, the
        // button's visibility is left as it was.
        if (program.getAccount_id() != null) {
            LocalAccount programOwner = ProgramManager.getAccount(program.getAccount_id());
            if (programOwner != null) {
                String creator = TextFormatUtils.getProgramCreator(programOwner);
                String timeStamp = STimeUtils.getProgramCreateDateFormat().format(program.getDate_created());
                clinicDetailButton.setVisibility(VISIBLE);
                // The string resource takes two arguments: the creator text, then the creation
                // date formatted by STimeUtils.
                clinicDetailButton.setText(getContext().getString(R.string.created_by_on_num_num_15C, creator, timeStamp));
            }
        } else {
            clinicDetailButton.setVisibility(View.GONE);
        }
    }
}
