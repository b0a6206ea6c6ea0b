/*
 * Carries the reps and weight recorded for one exercise in a session, kept as strings, in a
 * Serializable object.
 */
package com.privatix.sophy.app.model;

import java.io.Serializable;

public class ExerciseSessionDetail implements Serializable {
    public int id;
    public int exercise_id;
    public String reps;
    public String weight;

    public ExerciseSessionDetail() {
    }

    /**
     * Leaves id at its default of 0; reps and weight are stored exactly as given, with no numeric
     * parsing.
     */
    public ExerciseSessionDetail(int exercise_id, String reps, String weight) {
        this.exercise_id = exercise_id;
        this.reps = reps;
        this.weight = weight;
    }

    public String getReps() {
        return reps;
    }

    public int getExerciseId() {
        return exercise_id;
    }

    public String getWeight() {
        return weight;
    }

    public void setReps(String reps) {
        this.reps = reps;
    }

    public void setExerciseId(int exercise_id) {
        this.exercise_id = exercise_id;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
