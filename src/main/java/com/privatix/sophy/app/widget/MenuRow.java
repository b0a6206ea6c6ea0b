/*
 * Shows one menu entry as a list row of fixed height with a single title, whose background marks
 * whether the row is selected.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;

/**
 * Draw a single menu cell row.
 */
public class MenuRow extends RelativeLayout {

  private TextView titleTextView;

  public MenuRow(Context ctx) {
    this(ctx, null);
  }

  public MenuRow(Context ctx, AttributeSet attr) {
    super(ctx, attr);
    LayoutInflater.from(ctx).inflate(R.layout.menu_row, this);
    // Uses list-view layout parameters, so the row is sized for use as an AbsListView item, with
    // the height taken from the menu cell dimension.
    setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
        .getDimensionPixelSize(R.dimen.menu_cell_height)));
    titleTextView = (TextView) findViewById(R.id.titleTextView);

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * Selection changes only the background: the divider colour when selected, transparent
   * otherwise.
   */
  @Override
  public void setSelected(boolean selected) {
    if (selected) {
      setBackgroundResource(R.color.menu_divider);
    } else {
      setBackgroundResource(android.R.color.transparent);
    }
  }

  public void setTitle(String title) {
    titleTextView.setText(title);
  }

}
