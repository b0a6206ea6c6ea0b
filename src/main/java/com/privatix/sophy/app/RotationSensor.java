/*
 * Turns rotation-vector sensor readings into one clamped angle and hands it to a listener. Each
 * event becomes a rotation matrix and then three orientation angles in degrees. Only the pitch is
 * used: it is doubled, rounded, clamped to -10..160 and reported. start() opens a two-second
 * calibration window, and events in that window are computed but not reported. stop() unregisters
 * the sensor and cancels the timer. The listener must be set before calibration ends, because it
 * is called without a null check.
 */
package com.privatix.sophy.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

public class RotationSensor implements SensorEventListener {
    private final float[] mRotationMatrix = new float[16];
    private final static int UPPER_THRESHOLD = 160;
    private final static int LOWER_THRESHOLD = -10;
    private SensorListener listener;
    private SensorManager sensorManager;
    private Sensor mRotationVectorSensor;
    private final float[] orientationVals = new float[3];
    private boolean isCalibrating = true;
    /**
     * Runs for 2000 ms, ticking every 1000 ms. The ticks do nothing; only onFinish matters,
     * because it ends calibration.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long l) {
        }
        @Override
        public void onFinish() {
            isCalibrating = false;
        }
    };
    public RotationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // getRotationMatrixFromVector overwrites this 16-element array on every event, so these
        // starting values are replaced before getOrientation reads them.
        mRotationMatrix[0] = 1;
        mRotationMatrix[4] = 1;
        mRotationMatrix[8] = 1;
        mRotationMatrix[12] = 1;
    }

    public void setListener(SensorListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
        // Reset on every start, so each restart waits a fresh two seconds before reporting.
        isCalibrating = true;
        // The rate argument is a delay in microseconds: 10000 µs asks for about one event every 10
        // ms.
        sensorManager.registerListener(this, mRotationVectorSensor, 10000);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(
                    mRotationMatrix, event.values);

            // getOrientation fills azimuth, pitch and roll in radians, and each is converted to
            // degrees in place.
            SensorManager.getOrientation(mRotationMatrix, orientationVals);
            orientationVals[0] = (float) Math.toDegrees(orientationVals[0]);
            orientationVals[1] = (float) Math.toDegrees(orientationVals[1]);
            orientationVals[2] = (float) Math.toDegrees(orientationVals[2]);
            if(isCalibrating) {
                return;
            }
            // Pitch is doubled before clamping. For example, 30.4° gives 60.8, reported as 61; 90°
            // gives 180, clamped to 160; -20° gives -40, clamped to -10.
            int newHeadDegree = (Math.min(UPPER_THRESHOLD, Math.max(LOWER_THRESHOLD, Math.round(orientationVals[1] * 2))));
            listener.onValuesChanged(newHeadDegree);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public interface SensorListener {
        public void onValuesChanged(int angle);
    }
}
