/*
 * Renders one exercise: thumbnail, numbered title, prescription, steps and note, all filled by
 * setDetails from a LocalExercise. Steps that contain the delimiter become a bulleted list with
 * indented wrapped lines, built by setDescription through getFormattedExerciseSteps and
 * getIndentSpan. setDetails also renumbers the feedback list's id from the exercise order.
 * addFeedbackRow appends extra text inputs to the row.
 */
package com.privatix.sophy.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.util.AppConstants;
import com.squareup.picasso.Picasso;

/**
 * Widget displaying details of an exercise on a row.
 */
public class ExerciseRow extends RelativeLayout {

    private TextView exerciseNameTextView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView noteTextView;
    private EditText exerciseFeedbackTextView;
    private LinearLayout exerciseFeedback;

    private ImageView imageView;

    public ExerciseRow(Context context) {
        this(context, null);
    }

    public ExerciseRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exercise_row, this);
        exerciseNameTextView = (TextView) findViewById(R.id.exerciseNameTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        noteTextView = (TextView) findViewById(R.id.noteTextView);
        exerciseFeedback = (LinearLayout) findViewById(R.id.feedback_list);
        imageView = (ImageView) findViewById(R.id.imageView);

    }

    /**
     * Each call adds a new text input directly to this RelativeLayout, aligned to the parent's
     * left with 10-pixel top and bottom margins and a hint ending in the given number. Nothing
     * removes earlier inputs.
     */
    public void addFeedbackRow(int i) {
        android.widget.RelativeLayout.LayoutParams lparams = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lparams.setMargins(0, 10, 0, 10);

        EditText rowTextView = new EditText(getContext());

        rowTextView.setHint("editText" + i);
        rowTextView.setLayoutParams(lparams);
        rowTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(rowTextView);

    }

    @SuppressLint("StringFormatMatches")
    public void setDetails(int currentExerciseOrder, LocalExercise exercise) {

        // With no thumbnail URL, Picasso is not called and the image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(exercise.getThumbnail())) {
            Picasso.with(getContext())
                    .load(exercise.getThumbnail())
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
        // Without a name, only the order number is formatted in. With a name, order and name are
        // formatted together and the result is parsed as HTML, so markup is rendered.
        if (TextUtils.isEmpty(exercise.getName())) {
            String exerciseName = getResources().getString(R.string.exercise_num_15D, currentExerciseOrder);
            exerciseNameTextView.setText(exerciseName);
        } else {
            String exerciseName = getResources().getString(R.string.exercise_name, currentExerciseOrder,
                    exercise.getName());
            exerciseNameTextView.setText(Html.fromHtml(exerciseName));
        }

        if (!TextUtils.isEmpty(exercise.getPrescription())) {
            // The prescription is parsed as HTML and then turned back into a plain string, so tags
            // are stripped and no styling is kept.
            titleTextView.setText(Html.fromHtml(exercise.getPrescription()).toString());
        } else {
            titleTextView.setText("");
        }

        if (!TextUtils.isEmpty(exercise.getSteps())) {
            String description = exercise.getSteps();
            setDescription(description);
        } else {
            descriptionTextView.setText("");
        }

        if (!TextUtils.isEmpty(exercise.getNote())) {
            String note = "Notiz: " + exercise.getNote();
            noteTextView.setText(note);

        } else {
            noteTextView.setText("");
        }
        // Give the feedback list a unique id per exercise
        int i = 10000 + currentExerciseOrder;
        Log.i("Feedbacknr:", Integer.toString(i));
        // For order 3 the id becomes 10003. After this, the list can no longer be found in this
        // row by R.id.feedback_list.
        exerciseFeedback.setId(i);
    }

    private void setDescription(String description) {
        // Make list of steps
        if (description.contains(AppConstants.DELIMITER)) {
            // The caret is escaped because split takes a regular expression. "Stand^Bend^Hold"
            // gives three steps; split drops trailing empty pieces but keeps leading ones.
            String[] steps = description.split("\\^");
            // Steps of only "^" split into no steps at all.
            if (steps.length > 0) {
                Log.i(steps[0], steps[0]);
            }
            SpannableStringBuilder stringBuilder = getFormattedExerciseSteps(steps);
            descriptionTextView.setText(stringBuilder);
        } else {
            descriptionTextView.setText(description);
        }
    }

    /**
     * Each step becomes a bullet, a space and the step text, followed by a newline. Its indent
     * span covers the bullet and text but not the newline. For ["Stand", "Bend"] the spans cover 0
     * to 7 and 8 to 14, since currentStart moves past each newline.
     */
    private SpannableStringBuilder getFormattedExerciseSteps(String[] steps) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        if (steps == null || steps.length == 0) {
            return stringBuilder;
        }

        int currentStart = 0;

        for (String step : steps) {
            stringBuilder.append("\u2022 ").append(step);
            // A fresh span is made for each step, because setting the same span object again would
            // move it rather than add a second one.
            stringBuilder.setSpan(getIndentSpan(),
                    currentStart,
                    stringBuilder.length(),
                    0);
            stringBuilder.append("\n");
            currentStart = stringBuilder.length();
        }
        return stringBuilder;
    }

    private LeadingMarginSpan.Standard getIndentSpan() {
        int indentSize = getContext().getResources().getDimensionPixelSize(R.dimen.exercise_text_indent);
        // The first-line margin is zero and the other lines get the dimension, so wrapped lines of
        // a step are indented while the bullet line is not.
        return new LeadingMarginSpan.Standard(0, indentSize);
    }


}
