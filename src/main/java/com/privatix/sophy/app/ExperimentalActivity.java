package com.privatix.sophy.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.privatix.sophy.app.event.ShowMeasurementResultsEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.widget.ExperimentalView;
import com.squareup.otto.Subscribe;

/**
 * Measures the knee's mobility: the RotationSensor's angles are shown while measuring, which stops
 * by itself after MEASURING_TIME. The lowest and highest angle seen are then saved and shown.
 */
public class ExperimentalActivity extends SecondaryActivity {
    /**
     * Milliseconds from the start of the measuring (its calibration included) to its end.
     */
    private static final int MEASURING_TIME = 10000;

    private ExperimentalView experimentalView;
    private RotationSensor rotationSensor;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Integer lowestAngle, highestAngle;
    private boolean measured;

    private final Runnable finishMeasuring = new Runnable() {
        @Override
        public void run() {
            rotationSensor.stop();
            measured = true;
            // Without a single reading there is nothing to save.
            if (lowestAngle == null) {
                finish();
                return;
            }
            DaoManager.addMeasurement(lowestAngle, highestAngle);
            experimentalView.showResults(lowestAngle, highestAngle);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.knee_mobility_9A));
        setContentView(R.layout.activity_experimental);

        experimentalView = (ExperimentalView) findViewById(R.id.experimentalView);
        rotationSensor = new RotationSensor(this);
        rotationSensor.setListener(new RotationSensor.SensorListener() {
            @Override
            public void onValuesChanged(int angle) {
                experimentalView.showAngle(angle);
                lowestAngle = lowestAngle == null ? angle : Math.min(lowestAngle, angle);
                highestAngle = highestAngle == null ? angle : Math.max(highestAngle, angle);
            }
        });
    }

    /**
     * A measuring that the user left before its end starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!measured) {
            lowestAngle = null;
            highestAngle = null;
            experimentalView.showMeasuring();
            rotationSensor.start();
            handler.postDelayed(finishMeasuring, MEASURING_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(finishMeasuring);
        rotationSensor.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onShowMeasurementResults(ShowMeasurementResultsEvent event) {
        startActivity(new Intent(this, MeasurementResultsActivity.class));
    }
}
