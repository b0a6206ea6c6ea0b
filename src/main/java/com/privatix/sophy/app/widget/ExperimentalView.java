/*
 * Hosts a measurement screen that switches between a live measuring panel and a results panel,
 * changing title and subtitle to match. The owner calls showMeasuring to start, showAngle or
 * showCalibration for each update, and showResults with the minimum and maximum angles at the end.
 * The results button only posts a ShowMeasurementResultsEvent on the shared bus and does not
 * switch panels itself.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.ShowMeasurementResultsEvent;
import com.privatix.sophy.app.util.BusProvider;

/**
 * Widget for experimental feature.
 */
public class ExperimentalView extends RelativeLayout {

    private TextView titleTextView;
    private TextView subtitleTextView;

    private ExperimentalMeasureView measureView;
    private ExperimentalResultsView resultsView;
    private Button resultsButton;

    public ExperimentalView(Context context) {
        this(context, null);
    }

    public ExperimentalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_experimental, this);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);

        measureView = (ExperimentalMeasureView) findViewById(R.id.measureView);
        resultsView = (ExperimentalResultsView) findViewById(R.id.resultsView);
        resultsButton = (Button) findViewById(R.id.resultsButton);

        resultsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new ShowMeasurementResultsEvent());
            }
        });
    }

    /**
     * Resets the measure panel to the calibration marker, so an angle from an earlier session is
     * not shown when measuring restarts.
     */
    public void showMeasuring() {
        resultsView.setVisibility(GONE);
        measureView.setVisibility(VISIBLE);
        measureView.showCalibration();
        titleTextView.setText(R.string.measurement_in_progress_8A);
        subtitleTextView.setText(R.string.process_stops_automatically_8B);
    }

    public void showResults(int minAngle, int maxAngle) {
        resultsView.setVisibility(VISIBLE);
        measureView.setVisibility(GONE);
        titleTextView.setText(R.string.knee_mobility_9A);
        subtitleTextView.setText(R.string.measurement_completed_9B);
        resultsView.setMinimumAngle(minAngle);
        resultsView.setMaximumAngle(maxAngle);
    }

    /**
     * Changes only the measure panel's text, not its visibility, so after showResults a new angle
     * stays hidden until showMeasuring is called.
     */
    public void showAngle(int angle) {
        measureView.setCurrentAngle(angle);
    }

    public void showCalibration() {
        measureView.showCalibration();
    }
}
