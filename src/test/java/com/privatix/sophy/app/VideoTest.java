package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

public class VideoTest extends AppTestCase {

    /** Lets ms pass in frames of 20 ms. */
    private static void after(int ms) {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The button shows the icon, and the word on it names the same state. */
    private static void assertIcon(int icon, String word, ImageButton button) {
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(word, ((TextView) ((View) button.getParent()).findViewById(R.id.pauseTextView)).getText().toString());
    }

    private static VideoActivity play(Intent intent) {
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheDownloadedVideoElseItsUrlWithPauseAndReplay() throws Exception {
        signIn("anna@example.com", "anna1234");
        ListView exercises = ProgramDetailsTest.openDetails(1, 101, 2).findViewById(R.id.listView);
        shadowOf(exercises).populateItems();
        exercises.getChildAt(1).findViewById(R.id.imageView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Animations advance only with the clock, as the user's taps are spaced in time. Paused
        // frames hold the main looper's messages until the clock moves, so this starts here.
        ShadowChoreographer.setPaused(true);
        VideoActivity video = play(intent);
        VideoView view = video.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(view);
        File squat = new File(player.getVideoPath());
        assertEquals("squat.mp4", squat.getName());
        assertTrue(squat.exists());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        ImageButton button = video.findViewById(R.id.pauseButton);
        player.getOnPreparedListener().onPrepared(null);
        after(1000);
        assertEquals(View.GONE, video.findViewById(R.id.loadingOverlay).getVisibility());
        assertIcon(R.drawable.pause_icon, "Pause", button);
        // The first tap shows the hidden controls, the next pauses, the next plays on.
        button.performClick();
        after(1000);
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertIcon(R.drawable.play_icon, "Play", button);
        after(1000);
        button.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // At its end a VideoView no longer plays; the shadow has no such state, so pause it.
        view.pause();
        player.getOnCompletionListener().onCompletion(null);
        after(1000);
        assertIcon(R.drawable.replay_icon, "Replay", button);
        button.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0, view.getCurrentPosition());
        assertIcon(R.drawable.pause_icon, "Pause", button);

        // Without the downloaded file the video streams from its URL.
        assertTrue(squat.delete());
        ShadowVideoView streaming = shadowOf((VideoView) play(intent).findViewById(R.id.videoView));
        assertEquals(System.getProperty("sophy.base_url") + "media/squat.mp4", streaming.getVideoURIString());
    }
}
