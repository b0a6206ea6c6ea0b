/*
 * Shows the live angle of a running measurement in one text field. setCurrentAngle writes the
 * angle as formatted by TextFormatUtils, and showCalibration puts "!" there instead until the next
 * angle arrives.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.util.TextFormatUtils;

/**
 * Widget displaying data about the on-going
 * measurement session.
 */
public class ExperimentalMeasureView extends LinearLayout {

    private TextView angleTextView;

    public ExperimentalMeasureView(Context context) {
        this(context, null);
    }

    public ExperimentalMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_experimental_measuring, this);
        // Orientation is set in code, so the content stacks vertically however the view is
        // created.
        setOrientation(VERTICAL);
        angleTextView = (TextView) findViewById(R.id.angleValueTextView);
    }

    public void setCurrentAngle(int angle) {
        angleTextView.setText(TextFormatUtils.getMeasureAngle(angle));
    }

    public void showCalibration() {
        angleTextView.setText("!");
    }
}
