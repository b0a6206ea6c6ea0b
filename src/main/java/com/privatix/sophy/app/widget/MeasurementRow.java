/*
 * Shows one saved measurement as a row with its extension and flexion angles, its day and hour,
 * and a delete button. The constructor inflates the row layout and keeps its child views;
 * setDetails then fills them. The delete button does not remove anything itself: it posts a
 * DeleteMeasurementEvent carrying the measurement id on the app's event bus.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.Measurement;
import com.privatix.sophy.app.event.DeleteMeasurementEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.STimeUtils;
import com.privatix.sophy.app.util.TextFormatUtils;

/**
 * Draw a single measurement row.
 */
public class MeasurementRow extends RelativeLayout {

  private TextView minimumAngleTextView;
  private TextView maximumAngleTextView;
  private TextView dayTextView;
  private TextView hourTextView;
  private ImageButton deleteButton;

  public MeasurementRow(Context context) {
    this(context, null);
  }

  public MeasurementRow(Context context, AttributeSet attr) {
    super(context, attr);
    LayoutInflater.from(context).inflate(R.layout.measurement_row, this);
    dayTextView = (TextView) findViewById(R.id.dayTextView);
    hourTextView = (TextView) findViewById(R.id.hourTextView);
    minimumAngleTextView = (TextView) findViewById(R.id.minimumAngleTextView);
    maximumAngleTextView = (TextView) findViewById(R.id.maximumAngleTextView);
    deleteButton = (ImageButton) findViewById(R.id.deleteButton);
  }

  /**
   * Both angles must be non-null because intValue is called on them, and each call replaces the
   * delete listener with one bound to this measurement.
   */
  public void setDetails(final Measurement measurement) {
    minimumAngleTextView.setText(getContext().getString(R.string.extension_num_stretch_9C_10C,
        TextFormatUtils.getMeasureAngle(measurement.getMinimum_angle().intValue())));
    maximumAngleTextView.setText(getContext().getString(R.string.flexion_num_flexion_9D_10D,
        TextFormatUtils.getMeasureAngle(measurement.getMaximum_angle().intValue())));
    dayTextView.setText(STimeUtils.getSimpleDateFormat().format(measurement.getDate()));
    hourTextView.setText(STimeUtils.getHourDateFormatWithoutTimezone().format(measurement.getDate()));
    deleteButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        BusProvider.getInstance().post(new DeleteMeasurementEvent(measurement.getId()));
      }
    });
  }
}
