/*
 * Backs a list view with LocalProgram items, reusing ProgramRow views and filling each one through
 * setDetails.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.widget.ProgramRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the patient's local programs, one ProgramRow each.
 */
public class MyProgramsAdapter extends BaseAdapter {
    private Context context;
    private List<LocalProgram> programList;

    public MyProgramsAdapter(Context context) {
        this.context = context;
        programList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list, not a copy, and redraws the rows.
     */
    public void setPrograms(List<LocalProgram> programs) {
        // programs must not be null, since getCount calls size on it; later changes the caller
        // makes to the list show only after another notify.
        programList = programs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public LocalProgram getItem(int position) {
        return programList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when setPrograms swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramRow row;
        if (convertView == null) {
            row = new ProgramRow(context);
        } else {
            // A reused view is cast to ProgramRow, which holds while this adapter creates every
            // row; setDetails then overwrites its content.
            row = (ProgramRow) convertView;
        }
        row.setDetails(getItem(position));
        return row;
    }
}
