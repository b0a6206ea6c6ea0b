/*
 * Draws a horizontal bar split into four coloured quarters, with a white bar on top whose length
 * is the progress percent. onDraw first fills the padded bounds with black, insets one shared
 * RectF by the stroke width, then moves that rect across the width for each segment and finally
 * for the white bar. Rounded rectangles give the outer ends round corners, and plain rectangles
 * drawn over their inner ends make the joins square. setProgress stores the value and asks for a
 * redraw; the default of 100 fills the whole bar.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privatix.sophy.app.R;

/**
 * View that shows a progress bar with different colors according to the completed percentage.
 */
public class PercentageProgressBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * A single rect is reused by every draw step, so each step relies on the edges left by the one
   * before.
   */
  private final RectF rect = new RectF();
  private int progress = 100;
  private int cornerRadius = getResources().getDimensionPixelSize(R.dimen.cell_corner_radius);
  private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.chart_stroke_width);

  public PercentageProgressBar(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public PercentageProgressBar(Context context) {
    this(context, null);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    getBoundsRect();
  }

  private void getBoundsRect() {
    rect.left = getPaddingLeft();
    rect.top = getPaddingTop();
    rect.right = getWidth() - getPaddingRight();
    rect.bottom = getHeight() - getPaddingBottom();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawBg(canvas);
    drawProgressSegments(canvas);
    drawProgress(canvas);
  }

  private void drawBg(Canvas canvas) {
    getBoundsRect();
    paint.setColor(Color.BLACK);
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    setInnerPadding();
  }

  /**
   * Only left, top and bottom are inset; each segment sets its own right edge.
   */
  private void setInnerPadding() {
    rect.left = strokeWidth;
    rect.top = strokeWidth;
    rect.bottom = getHeight() - strokeWidth;
  }

  private void drawProgressSegments(Canvas canvas) {
    paint.setColor(getResources().getColor(R.color.yellow_start));
    // Each segment is a quarter of the width; for example with width 200 and stroke 4 they span 4
    // to 50, 50 to 96, 96 to 142 and 142 to 196.
    rect.right = getWidth() / 4;
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    // The square patch over the last cornerRadius pixels removes the rounding on the yellow
    // segment's right end.
    rect.left = rect.right - cornerRadius;
    canvas.drawRect(rect, paint);

    paint.setColor(getResources().getColor(R.color.gray_start));
    rect.left = rect.right;
    rect.right += getWidth() / 4 - strokeWidth;
    canvas.drawRect(rect, paint);

    paint.setColor(getResources().getColor(R.color.blue_start));
    rect.left = rect.right;
    rect.right += getWidth() / 4 - strokeWidth;
    canvas.drawRect(rect, paint);

    paint.setColor(getResources().getColor(R.color.green_start));
    rect.left = rect.right;
    rect.right = getWidth() - strokeWidth;
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    // Moving only the right edge squares the green segment's left end while its rounded right end
    // stays.
    rect.right -= cornerRadius;
    canvas.drawRect(rect, paint);
  }

  private void drawProgress(Canvas canvas) {
    paint.setColor(Color.WHITE);
    rect.left = strokeWidth;
    // Integer arithmetic; for example progress 50 with width 200 and stroke 4 gives a right edge
    // of 96.
    rect.right = progress * getWidth() / 100 - strokeWidth;
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    rect.left = rect.right - cornerRadius;
    // The square patch is skipped near the end so the full bar keeps its rounded right corner;
    // with width 200, stroke 4 and radius 8, a right edge of 196 is not below 188, so no patch is
    // drawn.
    if (rect.right < getWidth() - cornerRadius - strokeWidth) {
      canvas.drawRect(rect, paint);
    }
  }

  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }
}
