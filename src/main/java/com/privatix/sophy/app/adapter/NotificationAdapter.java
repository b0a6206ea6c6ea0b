/*
 * Supplies two fixed rows, made from the set and unset labels, to a StickyListHeadersListView,
 * with both under one daily_reminder_header header. Rows reuse the language_row layout as
 * CheckedTextViews, so the list's checked state can mark the current choice.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.privatix.sophy.app.R;

/**
 * The two reminder choices under one header: row 0 turns reminders on, row 1 turns them off.
 */
public class NotificationAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private String[] labels;

    public NotificationAdapter(Context context, String setLabel, String unsetLabel) {
        this.context = context;
        // The order matters: index 0 is the set label and index 1 the unset label, and callers
        // pick a choice by position.
        labels = new String[]{setLabel, unsetLabel};
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView rowTextView;
        if (convertView == null) {
            // The root of language_row must be a CheckedTextView, or this cast throws.
            rowTextView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.language_row, parent, false);
        } else {
            rowTextView = (CheckedTextView) convertView;
        }
        rowTextView.setText(getItem(position));
        return rowTextView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView headerView;
        if (convertView == null) {
            headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.header_row, parent, false);
        } else {
            headerView = (TextView) convertView;
        }
        // The header text is the same at every position, so reusing a header view needs no other
        // change.
        headerView.setText(context.getString(R.string.daily_reminder_header));
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Both rows share one header.
        return 0;
    }
}
