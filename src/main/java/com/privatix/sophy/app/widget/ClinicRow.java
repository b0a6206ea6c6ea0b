/*
 * Shows one clinic as a row of three text fields for name, address and distance, inflated into
 * this layout when it is built. Callers fill it through the three setters, each of which clears
 * its field on null or empty text, so a reused row keeps no stale value.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;

/**
 * Widget displaying details of a clinic on a row.
 */
public class ClinicRow extends RelativeLayout {

    private TextView nameTextView;
    private TextView addressTextView;
    private TextView distanceTextView;

    public ClinicRow(Context context) {
        this(context, null);
    }

    public ClinicRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_clinic_row, this);
        // The background is set in code after inflation, so it applies whether the row comes from
        // XML or from the one-argument constructor.
        setBackgroundResource(R.drawable.default_button_bg);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        distanceTextView = (TextView) findViewById(R.id.distanceTextView);
    }

    public void setClinicName(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setText(name);
        } else {
            nameTextView.setText("");
        }
    }

    public void setClinicAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            addressTextView.setText(address);
        } else {
            addressTextView.setText("");
        }
    }

    public void setDistance(String distance) {
        if (TextUtils.isEmpty(distance)) {
            distanceTextView.setText("");
        } else {
            // Only the distance goes through a format resource, with the raw text as its argument.
            distanceTextView.setText(getContext().getString(R.string.km, distance));
        }
    }
}
