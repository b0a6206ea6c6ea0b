/*
 * Plays the video of one exercise. It reads the exercise id from the launching intent, looks the
 * exercise up through ProgramManager and hands its video to the player view. Callers must pass
 * EXTRA_EXERCISE_ID: getExtras() returns null when the intent has no extras, and a missing key
 * reads as 0.
 */
package com.privatix.sophy.app;

import android.app.Activity;
import android.os.Bundle;

import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.SVideoPlayer;

public class VideoActivity extends Activity {

    public static final String EXTRA_EXERCISE_ID = "exerciseId";

    private SVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        int exerciseId = getIntent().getExtras().getInt(EXTRA_EXERCISE_ID);
        LocalExercise exercise = ProgramManager.getExercise(exerciseId);
        videoPlayer = (SVideoPlayer) findViewById(R.id.videoPlayer);
        videoPlayer.playVideo(exercise.getVideo());
    }
}
