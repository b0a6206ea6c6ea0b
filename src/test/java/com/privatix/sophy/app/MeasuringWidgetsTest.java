/*
 * Covers knee angle measuring: the stored measurements list with its delete buttons,
 * ExperimentalView fed by RotationSensor from a shadowed rotation-vector sensor, and the full path
 * from Settings' knee mobility row. tilt builds sensor events for a given pitch. Each reading is
 * shown as twice the pitch, clamped to [-10, 160], after a calibration period of looper time. The
 * finished measurement is saved through DaoManager and listed by MeasurementResultsActivity.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privatix.sophy.app.event.ShowMeasurementResultsEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.widget.ExperimentalView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class MeasuringWidgetsTest extends AppTestCase {

    /**
     * Counts ShowMeasurementResultsEvent posts that reach this test once it registers on the bus.
     */
    private int resultsShown;

    /**
     * Otto calls this for each ShowMeasurementResultsEvent posted while the test is registered.
     */
    @Subscribe
    public void onShowResults(ShowMeasurementResultsEvent event) {
        resultsShown++;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void storedMeasurementsAreListedNewestFirstAndDeleted() throws Exception {
        DaoManager.addMeasurement(10, 120);
        // The pause keeps the two entries' times apart, so the newest-first order is fixed: (5,
        // 130) lists before (10, 120).
        Thread.sleep(5);
        DaoManager.addMeasurement(5, 130);
        MeasurementResultsActivity activity = Robolectric.buildActivity(MeasurementResultsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View empty = activity.findViewById(R.id.noMeasurementsTextView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Extension: 5°", text(list.getChildAt(0), R.id.minimumAngleTextView));
        // The second row is the older entry, whose maximum was 120.
        assertEquals("Flexion: 120°", text(list.getChildAt(1), R.id.maximumAngleTextView));

        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the newest row leaves only the older one, now in the first row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Extension: 10°", text(list.getChildAt(0), R.id.minimumAngleTextView));
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(0, DaoManager.getMeasurementList().size());
        // With no measurements left, the list gives way to the empty-text view.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void rotationReadingsReachTheViewAfterCalibration() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is added before RotationSensor is built, so the sensor manager can hand it
        // out.
        shadowOf(sensors).addSensor(rotation);
        ExperimentalView view = new ExperimentalView(app);
        RotationSensor sensor = new RotationSensor(app);
        sensor.setListener(view::showAngle);
        view.showMeasuring();
        sensor.start();

        tilt(sensors, rotation, 30);
        // Readings sent before calibration time passes show "!" instead of an angle.
        assertEquals("!", text(view, R.id.angleValueTextView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pitch in degrees, doubled and clamped to [-10, 160].
        int[][] pitchToShown = {{30, 60}, {85, 160}, {-20, -10}, {-4, -8}};
        for (int[] reading : pitchToShown) {
            tilt(sensors, rotation, reading[0]);
            assertEquals(reading[1] + "°", text(view, R.id.angleValueTextView));
        }

        // showResults swaps the measuring view for the results, labelling the maximum as flexion.
        view.showResults(-8, 150);
        assertEquals(View.GONE, view.findViewById(R.id.measureView).getVisibility());
        assertEquals("Flexion: 150°", text(view, R.id.maximumAngleTextView));
        // Registered only now, so no earlier post is counted. resetStatics clears the bus
        // afterwards.
        BusProvider.getInstance().register(this);
        view.findViewById(R.id.resultsButton).performClick();
        assertEquals(1, resultsShown);
    }

    /** Measuring as the user reaches it: Settings' knee mobility row measures, saves and lists. */
    @Test
    public void kneeMobilityFromSettingsMeasuresSavesAndListsTheAngles() throws Exception {
        // A patient with no programs is enough here, since only Settings is used.
        signIn("ben@example.com", "ben12345");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("menuFragment").getView();
        // Clicks the settings row directly, without opening the menu first.
        menu.performItemClick(null, MainActivity.SETTINGS_POSITION, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView settings = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.listView);
        // Row 6 of Settings' list is the knee mobility entry the test taps.
        assertEquals("Knee mobility", settings.getAdapter().getItem(6));
        shadowOf(settings).performItemClick(6);
        // The measuring screen is built from the intent MainActivity started, as the app would
        // launch it.
        ExperimentalActivity measuring = Robolectric.buildActivity(ExperimentalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Two seconds of looper time end the calibration period, so readings show angles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int pitch : new int[] {20, 55, 5}) {
            tilt(sensors, rotation, pitch);
            assertEquals(2 * pitch + "°", text(measuring.getWindow().getDecorView(), R.id.angleValueTextView));
        }
        // Eight more seconds end the measurement, which then shows and saves its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The minimum and maximum come from the shown readings: 2 × 5 = 10 and 2 × 55 = 110.
        assertEquals("Extension: 10°", text(measuring.getWindow().getDecorView(), R.id.minimumAngleTextView));
        assertEquals("Flexion: 110°", text(measuring.getWindow().getDecorView(), R.id.maximumAngleTextView));
        assertEquals(110, (int) DaoManager.getMeasurementList().get(0).getMaximum_angle());

        measuring.findViewById(R.id.resultsButton).performClick();
        // The results button starts MeasurementResultsActivity, whose intent is then used to build
        // that screen.
        Intent results = shadowOf(measuring).getNextStartedActivity();
        assertEquals(MeasurementResultsActivity.class.getName(), results.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(MeasurementResultsActivity.class, results).setup().get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Extension: 10°", text(list.getChildAt(0), R.id.minimumAngleTextView));
    }

    /** A rotation-vector reading of the device pitched by the given degrees. */
    private static void tilt(SensorManager sensors, Sensor rotation, double pitch) {
        // A rotation vector for an angle θ about the x axis is (sin θ/2, 0, 0, cos θ/2). The angle
        // is negated so the app reads a positive pitch. For pitch 30, half is -15° and the values
        // are about (-0.259, 0, 0, 0.966).
        float half = (float) Math.toRadians(-pitch / 2);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half)}).build());
    }
}
