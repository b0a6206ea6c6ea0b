/*
 * Supplies the settings list's rows as plain TextViews. Each row's text is a TITLES string
 * resource, resolved when the row is bound.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privatix.sophy.app.R;

/**
 * The settings rows. Their order is the one SettingsFragment's position constants expect:
 * profile, language, contact, about, tour, notifications, knee measuring.
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * Seven entries at positions 0 to 6; inserting one shifts every later position by one, so the
     * fragment's constants must move with it.
     */
    private static final int[] TITLES = {R.string.profile_19A, R.string.settings_language,
            R.string.settings_contact, R.string.settings_about, R.string.settings_tour,
            R.string.reminder_1, R.string.knee_mobility_9A};

    private Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public String getItem(int position) {
        // Resolved on each call, so the text follows the context's current locale.
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rowTextView;
        if (convertView == null) {
            // The root of settings_row must be a TextView, or this cast throws.
            rowTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.settings_row, parent, false);
        } else {
            rowTextView = (TextView) convertView;
        }
        rowTextView.setText(getItem(position));
        return rowTextView;
    }
}
