/*
 * Lists one program's exercises between a header and a footer, lets the user log sets for each
 * exercise, and passes the logged sets to the pain-level screen. If ProgramManager has no program
 * for the intent's id, the activity finishes at once. Tapping an exercise row wires its play image
 * to the video screen and its title to add a set row. Set rows are inflated into a per-row layout
 * found by id, tracked in feedbackViews and numbered from setCounter. The finish button reads
 * every row into exerciseFeedbackDetails and sends them serialized to PainLevelActivity.
 */
package com.privatix.sophy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.adapter.ExercisesAdapter;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.fragment.PhysioDetailsFragment;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.ProgramListHeader;

import java.util.ArrayList;

public class ProgramDetailsActivity extends SecondaryActivity implements FeedbackInterface {

	public static final String EXTRA_KEY_PROGRAM_ID = "programId";
	private ExercisesAdapter adapter;
	private LinearLayout parentLayout;
	/**
	 * Incremented by each createFeedbackField call and used both as the hint suffix and as the new
	 * field's view id.
	 */
	private int rowNr = 0;
	private Button finishProgramButton;
	private TextView bottomLabelTextView;

	private LocalProgram program;
	private int programId;

	/**
	 * Rebuilt from feedbackViews on each finish tap and sent as the "list" extra.
	 */
	ArrayList<ExerciseSessionDetail> exerciseFeedbackDetails = new ArrayList<>();
	// Every set row still shown, of any exercise, in the order added.
	private ArrayList<View> feedbackViews = new ArrayList<>();

	/**
	 * Holds one count per adapter item, indexed by list position minus one because the header
	 * occupies position 0.
	 */
	private int[] setCounter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_details);

		// The intent must carry extras. A missing key yields 0, which then goes through the
		// programExists check.
		programId = getIntent().getExtras().getInt(EXTRA_KEY_PROGRAM_ID);

		if (!ProgramManager.programExists(programId)) {
			finish();
			// Returning here skips the rest of setup, which would otherwise dereference the
			// missing program.
			return;
		}
		program = ProgramManager.getLocalProgram(programId);
		setTitleBar(getResources().getQuantityString(R.plurals.program_frequency, program.getFrequency(), program.getFrequency()));
		adapter = new ExercisesAdapter(getApplicationContext(), this);

		ListView listView = (ListView) findViewById(R.id.listView);
		ProgramListHeader programHeader = new ProgramListHeader(getApplicationContext());
		programHeader.setDetails(program);
		listView.addHeaderView(programHeader);
		View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.program_list_footer, listView, false);
		listView.addFooterView(footer);

		finishProgramButton = (Button) findViewById(R.id.finishProgramButton);
		finishProgramButton.setOnClickListener(finishProgramClickListener);
		bottomLabelTextView = (TextView) findViewById(R.id.bottomLabelTextView);
		Button clinicDetailsButton = (Button) findViewById(R.id.clinicDetailsButton);
		clinicDetailsButton.setOnClickListener(goToClinicDetailsClickListener);

		// The exercises must be set before initializeSetCounterList, which sizes the array from
		// adapter.getCount().
		setExercises(programId);
		listView.setAdapter(adapter);
		initializeSetCounterList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Position 0 is the header and position count+1 is the footer, so only positions 1
				// to count are exercises, mapped to item position-1. For example, with 3
				// exercises, positions 1 to 3 are rows and 4 is the footer.
				if (position != 0 && position <= adapter.getCount()) {
					ImageView play_imageview = (ImageView) view.findViewById(R.id.imageView);
					// The image and title listeners are attached only when the row is tapped, so
					// they respond only after the first tap on that row; each later tap replaces
					// them.
					play_imageview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final int exercise_id = adapter.getItem(position-1).getExercise_id();
							Intent videoIntent = new Intent(ProgramDetailsActivity.this, VideoActivity.class);
							videoIntent.putExtra(VideoActivity.EXTRA_EXERCISE_ID, exercise_id);
							LocalExercise l = ProgramManager.getExercise(adapter.getItem(position - 1).getExercise_id());
							// Exercises whose video path contains ".jpg", ".png" or ".gif" do not
							// open the video screen.
							if(!l.getVideo().contains(".jpg") && !l.getVideo().contains(".png")&& !l.getVideo().contains(".gif")) {
								startActivity(videoIntent);
							}
						}
					});
					TextView t = (TextView)view.findViewById(R.id.titleTextView);
					t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("Position: ", Integer.toString(position));
							Log.i("TitleclickedFirst", Integer.toString(position));
							addFeedbackView(position);
							Log.i("TitleclickedSecond", Integer.toString(position));
						}
					});
				}
			}
		});
		checkIfProgramIsCompleted();
	}

	private void initializeSetCounterList(){
		// A new int array already starts at zero, so this loop only restates the default.
		setCounter = new int[adapter.getCount()];
		for(int i = 0; i < adapter.getCount(); i++){
			setCounter[i] = 0;
		}
	}

	private View.OnClickListener goToClinicDetailsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent= new Intent(ProgramDetailsActivity.this, ClinicDetailsActivity.class);
			intent.putExtra(PhysioDetailsFragment.ACCOUNT_ID_KEY, program.getAccount_id());
			ProgramDetailsActivity.this.startActivity(intent);
		}
	};

	private void checkIfProgramIsCompleted(){
		// The program counts as finished when progress is 100, or when at least one session exists
		// and the time left is negative. The weekly limit is checked next, then the daily one, so
		// the finished message takes priority over both.
		if(ProgramManager.getCurrentProgress(program) == 100 || ((ProgramManager.getProgramSessions(programId).size() > 0) && ProgramManager.getTimeLeft(program) < 0)){
			showBottomLabel(true);
			bottomLabelTextView.setText(R.string.program_finished_15F);
		}else if(!ProgramManager.canPerformSessionsForWeek(program)){
			showBottomLabel(true);
			bottomLabelTextView.setText(R.string.exercise_done_for_this_week);
		}else if(!ProgramManager.canPerformNewSessionForDay(program)){
			showBottomLabel(true);
			bottomLabelTextView.setText(R.string.exercise_done_for_today);
		}else{
			showBottomLabel(false);
		}
	}

	private void showBottomLabel(boolean showLabel){
		if(showLabel){
			finishProgramButton.setVisibility(View.GONE);
			bottomLabelTextView.setVisibility(View.VISIBLE);
		}else{
			finishProgramButton.setVisibility(View.VISIBLE);
			bottomLabelTextView.setVisibility(View.GONE);
		}
	}

	private void setExercises(int programId) {
		adapter.setExercises(ProgramManager.getExerciseList(programId));
	}

	private View.OnClickListener finishProgramClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean validSession = checkIfValidAndRead();
			Intent painIntent= new Intent(ProgramDetailsActivity.this, PainLevelActivity.class);
			painIntent.putExtra(EXTRA_KEY_PROGRAM_ID, programId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", exerciseFeedbackDetails);
			// True once any set row has been added on this screen, even if all rows were later
			// removed or none has reps.
			painIntent.putExtra("detailledFeedback", validSession);
			painIntent.putExtras(bundle);
			ProgramDetailsActivity.this.startActivity(painIntent);
		}
	};
	private int numberOfLines = 1;

	/**
	 * Adds the field to parentLayout, so addFeedbackView must have set parentLayout first.
	 */
	protected void createFeedbackField() {
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.setMargins(0, 10, 0, 10);
		EditText editText = new EditText(parentLayout.getContext());
		rowNr++;
		editText.setHint("editText" + rowNr);
		editText.setLayoutParams(lparams);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18 );
		editText.setId(rowNr);
		// Limits the input to five characters.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		parentLayout.addView(editText);
	}

	@Override
	public void addFeedbackView(final int position) {
		Log.i("insideAddFeedbackView","insideAddFV");
		if (position != 0) {
			Log.i("ClickedPosition: ", Integer.toString(position));
			// The post-increment logs the old count and stores the new one, which becomes this
			// set's number. For example, a first tap logs 0, stores 1, and the row shows 1.
			Log.i("CurrentCounter: ", Integer.toString(setCounter[position-1]++ ));
			Log.i("CurrentCounter: ", Integer.toString(setCounter[position-1] ));
			// Get parent layout and add feedback layout to it:
			parentLayout = (LinearLayout) findViewById(position + 10000);
			Log.i("parentLayout",Integer.toString(parentLayout.getId()));
			//Inflate exercise feedback layout:
			final View feedbackView = getLayoutInflater().inflate(R.layout.activity_exercise_feedback, null, false);
			//Set counter of new set:
			Log.i("SetCounter:", Integer.toString(setCounter[position - 1]));
			((TextView) feedbackView.findViewById(R.id.set_number)).setText(Integer.toString(setCounter[position-1]));
			EditText repsView = (EditText) feedbackView.findViewById(R.id.edit_reps);
			// The tag holds the exercise id, which checkIfValidAndRead parses to tie each set to
			// its exercise.
			repsView.setTag(adapter.getItem(position - 1).getExercise_id());
			EditText WeightView = (EditText) feedbackView.findViewById(R.id.edit_weight);
			//Set Tag according to exercise id
			WeightView.setTag(adapter.getItem(position - 1).getExercise_id());
			Log.i("Valid", WeightView.getTag().toString());
			ImageView delete_imageview = (ImageView) feedbackView.findViewById(R.id.image_remove_feedback);
			delete_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFeedbackView(feedbackView);
				}
			});
			parentLayout.addView(feedbackView);
			feedbackViews.add(feedbackView);
		}
	}

	private void removeFeedbackView(View view){
		// Dropping the row from feedbackViews keeps it out of the next read. setCounter is not
		// decremented, so later sets keep counting upward.
		feedbackViews.remove(view);
		((ViewGroup) view.getParent()).removeView(view);
	}

	/**
	 * Reads every set row of every exercise. Each row must contain edit_reps and edit_weight.
	 * Rows without reps are skipped, and weight is optional.
	 */
	private boolean checkIfValidAndRead(){

		Log.i("Valid","line1");
		// Cleared first, so repeated finish taps do not duplicate sets.
		exerciseFeedbackDetails.clear();
		// Stays false if no set row was ever added, because parentLayout is set only in
		// addFeedbackView.
		boolean valid = false;
		Log.i("Valid","line2");
		if(parentLayout != null) {
			valid = true;
			for (View viewLayout : feedbackViews) {
				EditText repsall = (EditText) viewLayout.findViewById(R.id.edit_reps);
				EditText weightall = (EditText) viewLayout.findViewById(R.id.edit_weight);
				ExerciseSessionDetail sessionSet = new ExerciseSessionDetail();
				if(!repsall.getText().toString().equals("")){
					sessionSet.setReps(repsall.getText().toString());
					sessionSet.setExerciseId(Integer.parseInt(repsall.getTag().toString()));
					// An empty weight stays "" (not null), so the sent weights keep in step with the reps.
					sessionSet.setWeight(weightall.getText().toString());
					exerciseFeedbackDetails.add(sessionSet);
				}
			}
		}
			return valid;
	}
}
