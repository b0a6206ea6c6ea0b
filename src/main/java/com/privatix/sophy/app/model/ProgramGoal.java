/*
 * Defines numeric goal ids 1 through 7 and maps each id to localized text drawn from four parallel
 * string-array resources: a label, a question, a green label and a red label. All four lookups
 * apply the same index rule, so each array has to list its entries in goal-id order for the texts
 * of one goal to line up.
 */
package com.privatix.sophy.app.model;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.util.AppManager;

public class ProgramGoal {
    public static final int RELIEF_OF_PAIN = 1;
    public static final int STRENGTHENING = 2;
    public static final int AGILITY = 3;
    public static final int COORDINATION = 4;
    public static final int PREVENTION = 5;
    public static final int RELAXATION = 6;
    public static final int ENDURANCE = 7;

    /**
     * Reads the array from the app context on every call and converts the 1-based id to a 0-based
     * index.
     */
    public static final String getProgramGoalLabel(int id){
        String [] labels = AppManager.getContext().getResources().getStringArray(R.array.goal_labels);

        // Out-of-range ids return an empty string instead of throwing; id 1 yields labels[0],
        // while id 0 gives index -1 and returns an empty string.
        if (id-1 >= 0 && id-1 < labels.length){
            return labels[id-1];
        } else {
            return "";
        }
    }

    public static final String getProgramGoalQuestion(int id){
        String [] labels = AppManager.getContext().getResources().getStringArray(R.array.goal_questions);

        if (id-1 >= 0 && id-1 < labels.length){
            return labels[id-1];
        } else {
            return "";
        }
    }

    public static final String getProgramGoalGreenLabel(int id){
        String [] labels = AppManager.getContext().getResources().getStringArray(R.array.goal_green_labels);

        if (id-1 >= 0 && id-1 < labels.length){
            return labels[id-1];
        } else {
            return "";
        }
    }

    public static final String getProgramGoalRedLabel(int id){
        String [] labels = AppManager.getContext().getResources().getStringArray(R.array.goal_red_labels);

        if (id-1 >= 0 && id-1 < labels.length){
            return labels[id-1];
        } else {
            return "";
        }
    }
}
