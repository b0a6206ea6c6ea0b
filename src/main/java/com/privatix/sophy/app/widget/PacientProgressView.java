/*
 * Shows one program's progress card with its name, goal label, percent complete, a progress bar, a
 * pain chart and a delete button. setDetails drives everything: it stores the program, loads its
 * sessions through ProgramManager, and passes the count and program length to the text, the bar
 * and the LineChartView. The delete button posts a DeleteProgramDialogEvent on the event bus
 * rather than deleting anything. The program must be set before showProgressChart and setGoalLabel
 * run, since both read it.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.event.DeleteProgramDialogEvent;
import com.privatix.sophy.app.model.ProgramGoal;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ProgramManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw a view to show pacient progress for a given program.
 */
public class PacientProgressView extends RelativeLayout {

  private TextView goalLabelTextView;
  private ImageButton deleteProgramButton;

  private TextView titleTextView;
  private TextView progressTextView;
  private LineChartView lineChartView;
  private PercentageProgressBar progressBar;
  private LocalProgram program;
  private List<LocalProgramSession> sessionList;

  public PacientProgressView(Context context) {
    this(context, null);
  }

  public PacientProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.view_pacient_progress, this);
    // Descendants are blocked from taking focus, so the delete button and other children cannot
    // take focus from this view.
    setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    lineChartView = (LineChartView) findViewById(R.id.lineChartView);
    titleTextView = (TextView) findViewById(R.id.titleTextView);
    goalLabelTextView = (TextView) findViewById(R.id.goalLabelTextView);
    progressTextView = (TextView) findViewById(R.id.progressTextView);
    progressBar = (PercentageProgressBar) findViewById(R.id.progressBar);
    deleteProgramButton = (ImageButton) findViewById(R.id.deleteButton);
    sessionList = new ArrayList<LocalProgramSession>();
  }

  public void setDetails(final LocalProgram program) {
    this.program = program;
    titleTextView.setText(program.getName());
    sessionList = ProgramManager.getProgramSessions(program.getProgram_id().intValue());
    showProgressChart(sessionList);
    deleteProgramButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The id is read from the field when the click happens, so after a later setDetails call
        // the button deletes the newest program.
        BusProvider.getInstance().post(new DeleteProgramDialogEvent(PacientProgressView.this.program.getProgram_id()));
      }
    });
    setGoalLabel();
  }

  private void setGoalLabel() {
    final int goalInt;
    // An empty or non-numeric goal falls back to relief of pain; for example "2" gives goal 2
    // while "abc" gives the default.
    if (TextUtils.isEmpty(program.getGoal()) || !TextUtils.isDigitsOnly(program.getGoal())) {
      goalInt = ProgramGoal.RELIEF_OF_PAIN;
    } else {
      goalInt = Integer.parseInt(program.getGoal());
    }
    goalLabelTextView.setText(ProgramGoal.getProgramGoalLabel(goalInt));
  }

  public int getCurrentProgress() {
    // Same formula as the chart's progress: for example 6 sessions out of a total of 24 gives 25
    // percent, cut to an int.
    return (int) ((float) sessionList.size() / ProgramManager.getProgramTotalProgress(program.getDuration(), program.getFrequency()) * 100);
  }

  private void showProgressChart(final List<LocalProgramSession> sessionList) {
    progressTextView.setText(getResources().getString(R.string.my_progress_num_5E, getCurrentProgress()));
    progressBar.setProgress(getCurrentProgress());
    lineChartView.setChartData(program.getDuration(), program.getFrequency(), sessionList);
  }
}
