/*
 * Shows the saved measurements in a list and deletes one when a delete event arrives on the shared
 * bus. onCreate wires a MeasurementsAdapter to the ListView and loads the data through
 * setupMeasurements. The activity is registered on the bus only between onStart and onStop, so it
 * handles no delete events while stopped. After each delete, the whole list is read again, and
 * that read also decides whether the empty-state text shows.
 */
package com.privatix.sophy.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privatix.sophy.app.adapter.MeasurementsAdapter;
import com.privatix.sophy.app.dao.Measurement;
import com.privatix.sophy.app.event.DeleteMeasurementEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Displays a list of saved measurements.
 * This activity enables deleting saved measurements.
 */
public class MeasurementResultsActivity extends SecondaryActivity {
    private MeasurementsAdapter adapter;
    private ListView listView;
    private TextView noMeasurementsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.measurements_10A));
        setContentView(R.layout.activity_measurement_results);

        noMeasurementsTextView = (TextView) findViewById(R.id.noMeasurementsTextView);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter must exist before setupMeasurements runs, because that method hands the
        // loaded list to it.
        adapter = new MeasurementsAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        setupMeasurements();
    }

    /**
     * Show or hide the no measurements text view and pass in the
     * measurements list.
     */
    private void setupMeasurements() {
        List<Measurement> measurements = DaoManager.getMeasurementList();
        adapter.setMeasurementList(measurements);

        // With no rows left, for example after the last one is deleted, the empty-state text is
        // shown in place of the blank list.
        if (measurements.size() == 0) {
            noMeasurementsTextView.setVisibility(View.VISIBLE);
        } else {
            noMeasurementsTextView.setVisibility(View.GONE);
        }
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

    /**
     * Delete the measurement with the event's id and refresh the list.
     *
     * @param deleteMeasurementEvent contains the measurement id.
     */
    @Subscribe
    public void onDeleteMeasurementEvent(DeleteMeasurementEvent deleteMeasurementEvent) {
        // The row is removed before the reload, so the re-read list no longer contains it.
        DaoManager.getDaoSession().getMeasurementDao().deleteByKey(deleteMeasurementEvent.measurementId);
        setupMeasurements();
    }
}
