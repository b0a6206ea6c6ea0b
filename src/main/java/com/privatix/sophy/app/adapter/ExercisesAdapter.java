/*
 * Adapter for a program's exercises, showing each one as an ExerciseRow numbered from 1. Each
 * position has its own view type, so a row view is only reused for its own position. The row bound
 * at each position is recorded, so addFeedbackRow(position, id) can reach it later. Tapping the
 * image opens VideoActivity for that exercise unless its video is a still image. Tapping the title
 * tells ProgramDetailsActivity, when that is the context, and then the feedback interface, with
 * the one-based number.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.privatix.sophy.app.FeedbackInterface;
import com.privatix.sophy.app.ProgramDetailsActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.VideoActivity;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.ExerciseRow;

import java.util.ArrayList;
import java.util.List;

public class ExercisesAdapter extends BaseAdapter {


    private Context context;
    private List<LocalExercise> exerciseList;
    private FeedbackInterface feedbackInterface;
    private List<EditText> editTextFields;
    private List<ExerciseSessionDetail> exerciseSessionDetails;
    private List<ExerciseRow> exerciseRows;

    public ExercisesAdapter(Context context, FeedbackInterface feedbackInterface) {
        this.context = context;
        exerciseList = new ArrayList<>();
        exerciseSessionDetails = new ArrayList<>();
        exerciseRows = new ArrayList<>();
        this.feedbackInterface = feedbackInterface;
    }

    public void setExercises(List<LocalExercise> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Appends to the list rather than replacing it, so calling this twice with the same list
        // shows every exercise twice.
        exerciseList.addAll(list);
        notifyDataSetChanged();
    }
    public void addFeedbackRow(int position, int id){
        // getView must already have bound this position; otherwise the index is out of range or
        // the slot is null.
        exerciseRows.get(position).addFeedbackRow(id);
    }

    @Override
    public int getCount() {
        return exerciseList.size();
    }
    public int getCountOfSessions() {
        return exerciseSessionDetails.size();
    }

    @Override
    public LocalExercise getItem(int i) {
        return exerciseList.get(i);
    }

    public ExerciseSessionDetail getItemOfSession(int i) {
        return exerciseSessionDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position gets its own view type, so a recycled row only comes back for the same
     * position. An empty list still has the one type a list needs.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ExerciseRow row;

        Log.i("Getview called", Integer.toString(position));
        if (view == null) {
            row = new ExerciseRow(context);
            view = row;
        } else {
            row = (ExerciseRow) view;
        }
        // Rows are kept by position for addFeedbackRow.
        while (exerciseRows.size() <= position) {
            // Pads with nulls so set works even when positions arrive out of order. For example,
            // binding position 3 first gives [null, null, null, row].
            exerciseRows.add(null);
        }
        exerciseRows.set(position, row);
        // The displayed number is one-based: position 0 shows as 1.
        row.setDetails(position + 1, getItem(position));
        ImageView youtubeImageView = (ImageView) view.findViewById(R.id.imageView);

        Log.i("Position in adapter:", Integer.toString(position));

        // Listeners are reattached on every bind so the callbacks use the position this view is
        // bound to now.
        youtubeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VideoActivity.class);
                //Load exercise id from position
                intent.putExtra(VideoActivity.EXTRA_EXERCISE_ID, getItem(position).getExercise_id());
                LocalExercise localExercise = ProgramManager.getExercise(getItem(position).getExercise_id());
                // A video path containing .jpg, .png or .gif is treated as a still image, and
                // tapping it opens nothing.
                if (!localExercise.getVideo().contains(".jpg") && !localExercise.getVideo().contains(".png") && !localExercise.getVideo().contains(".gif")) {
                    // The adapter's context may not be an Activity, and starting an activity from
                    // a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.titleTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Position: ", Integer.toString(position));
                Log.i("TitleclickedFirst", Integer.toString(position));
                if (context instanceof ProgramDetailsActivity){
                    ((ProgramDetailsActivity)context).addFeedbackView(position);
                } else {
                    Log.i("Nope","Nope");
                }
                Log.i("TitleclickedSecond", Integer.toString(position));
                // Passes the one-based number, matching the row label, while addFeedbackView above
                // receives the zero-based position.
                feedbackInterface.addFeedbackView(position+1);
            }
        });

        return view;
    }

}
