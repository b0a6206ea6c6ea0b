/*
 * Shows a measurement's outcome as two lines of text: the minimum angle under the extension label
 * and the maximum under the flexion label. Each setter formats its angle with TextFormatUtils and
 * passes the string into its own format resource. The setters are independent, so a caller sets
 * both.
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
 * Displays the measure results.
 */
public class ExperimentalResultsView extends LinearLayout {

    private TextView minimumAngleTextView;
    private TextView maximumAngleTextView;

    public ExperimentalResultsView(Context context) {
        this(context, null);
    }

    public ExperimentalResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_experimental_results, this);
        setOrientation(VERTICAL);

        minimumAngleTextView = (TextView) findViewById(R.id.minimumAngleTextView);
        maximumAngleTextView = (TextView) findViewById(R.id.maximumAngleTextView);
    }

    public void setMinimumAngle(int angle) {
        String minAngleStr = TextFormatUtils.getMeasureAngle(angle).toString();
        // The minimum fills the extension string and the maximum fills the flexion string, so
        // swapping the setters' arguments would swap the labels.
        String minText = getContext().getString(R.string.extension_num_stretch_9C_10C, minAngleStr);
        minimumAngleTextView.setText(minText);
    }

    public void setMaximumAngle(int angle) {
        String maxAngleStr = TextFormatUtils.getMeasureAngle(angle).toString();
        String maxText = getContext().getString(R.string.flexion_num_flexion_9D_10D, maxAngleStr);
        maximumAngleTextView.setText(maxText);
    }
}
