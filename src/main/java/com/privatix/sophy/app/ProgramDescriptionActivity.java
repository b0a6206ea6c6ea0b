/*
 * Shows a program's description text, titled with the program's name when one is passed. Both
 * values come from string extras of the launching intent. An empty or missing name skips
 * setTitleBar.
 */
package com.privatix.sophy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class ProgramDescriptionActivity extends SecondaryActivity {

	public static final String EXTRA_KEY_PROGRAM_DESCRIPTION = "programDescription";
	public static final String EXTRA_KEY_PROGRAM_NAME = "programName";
	private TextView descriptionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_description);
		descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
		String programName = getIntent().getStringExtra(EXTRA_KEY_PROGRAM_NAME);
		String programDescription = getIntent().getStringExtra(EXTRA_KEY_PROGRAM_DESCRIPTION);

		// A missing description extra is null, which TextView shows as empty text.
		descriptionTextView.setText(programDescription);
		if(!TextUtils.isEmpty(programName)){
			setTitleBar(programName);
		}
	}
}
