/*
 * Holds one exercise as it arrives in a program payload and converts it into a LocalExercise row
 * for a given program. The nested source object supplies video and thumbnail links, body region,
 * difficulty, goal and steps, and buildLocalExercise flattens these onto the row. Dates arrive as
 * strings and are parsed with the formatter the caller passes in.
 */
package com.privatix.sophy.app.model;

import android.text.TextUtils;

import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.util.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Exercise {
    public int id;
    public String name;
    public String prescription;
    public String note;
    public boolean favorite;
    public ExerciseSource source;
    public String created_at;
    public String updated_at;

    /**
     * Requires exercise.source to be non-null, because every source field is read without a check.
     */
    public static LocalExercise buildLocalExercise(SimpleDateFormat sdf, int program_id, Exercise exercise) {
        LocalExercise localExercise = new LocalExercise();

        localExercise.setExercise_id(exercise.id);
        localExercise.setProgram_id(program_id);

        localExercise.setName(exercise.name);
        localExercise.setVideo(exercise.source.video_url);
        localExercise.setThumbnail(exercise.source.thumb_url);
        localExercise.setBody_region(exercise.source.body_region);
        localExercise.setDifficulty(exercise.source.difficulty);
        localExercise.setGoal(exercise.source.goal);
        localExercise.setFavorite(exercise.favorite);
        localExercise.setPrescription(exercise.prescription);
        localExercise.setNote(exercise.note);

        // Steps are stored as one string joined by AppConstants.DELIMITER, so ["Sit", "Lift"]
        // becomes Sit, the delimiter, then Lift; a null or empty array leaves the steps unset.
        if (exercise.source.steps != null &&
                exercise.source.steps.length > 0) {
            localExercise.setSteps(TextUtils.join(AppConstants.DELIMITER, exercise.source.steps));
        }

        // If created_at fails to parse, the modified date is skipped as well, and the row is still
        // returned with neither date.
        try {
            localExercise.setDate_created(sdf.parse(exercise.created_at));
            localExercise.setDate_modified(sdf.parse(exercise.updated_at));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localExercise;
    }

    private static class ExerciseSource {
        public String body_region;
        public String difficulty;
        public String goal;
        public String thumb_url;
        public String video_url;
        public String[] steps;
    }
}
