/*
 * Adapter that fills one MeasurementRow per measurement through setDetails. setMeasurementList
 * swaps in the given list and refreshes. Rows span the full width and take a fixed height from a
 * dimension resource.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.Measurement;
import com.privatix.sophy.app.widget.MeasurementRow;

import java.util.ArrayList;
import java.util.List;

public class MeasurementsAdapter extends BaseAdapter {
    private Context context;
    private List<Measurement> measurementsList;

    public MeasurementsAdapter(Context context) {
        measurementsList = new ArrayList<>();
        this.context = context;
    }

    public void setMeasurementList(List<Measurement> measurementsList) {
        // The caller's list itself is kept, so later changes to it appear after the next refresh.
        this.measurementsList = measurementsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return measurementsList.size();
    }

    @Override
    public Measurement getItem(int i) {
        return measurementsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MeasurementRow row;
        if (view == null) {
            row = new MeasurementRow(context);
            view = row;
        } else {
            row = (MeasurementRow) view;
        }
        row.setDetails(getItem(position));

        // Only new rows lack layout params. Recycled rows keep theirs, so the full width and fixed
        // height are set once per view.
        if (row.getLayoutParams() == null) {
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.measurement_row_height)));
        }
        return view;
    }
}
