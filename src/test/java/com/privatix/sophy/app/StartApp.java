package com.privatix.sophy.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app against the stand-in back end (stubs/server, StubServer): its launcher,
 * SplashActivity, under Robolectric, and prints the texts its first screen shows. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false (mvn test leaves it out).
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        System.out.println("Back end: StubServer at " + startBackend().url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the screen's fade-in animations run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
