/*
 * Draws a pain-level line chart for a program's sessions, with the pain scale 0 to 10 on the Y
 * axis and days since the first session on the X axis. setChartData stores the program length and
 * sessions, then computes each session's day offset, the point colours and the line path before
 * asking for a redraw. onSizeChanged rebuilds the gradient and the path, because every point
 * position depends on the view's width and height. onDraw draws the axis labels, then shifts the
 * canvas right by LEFT_OFFSET and draws the grid, dates, filled line and session circles.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.util.ColorUtils;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.STimeUtils;
import com.privatix.sophy.app.util.STypeFaceProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Draw a view showing the patient pain level for the given program.
 */
public class LineChartView extends View {

  private static final int PAIN_MAX_LEVEL = 10;
  /**
   * The pixel sizes below are taken from the system display density once, when the class loads,
   * not from this view's context.
   */
  private static final int BOTTOM_DATES_HEIGHT = (int) (20 * Resources.getSystem().getDisplayMetrics().density);
  private static final int LEFT_OFFSET = (int) (20 * Resources.getSystem().getDisplayMetrics().density);
  private static final int CIRCLE_RADIUS = (int) (4 * Resources.getSystem().getDisplayMetrics().density);
  private static final int TOP_OFFSET = (int) (9 * Resources.getSystem().getDisplayMetrics().density);
  private int programDuration;
  private int programFrequency;

  private Path path;
  private List<LocalProgramSession> sessionList = new ArrayList<LocalProgramSession>();

  private Paint paint = new Paint();
  private int[] colorsArray;
  private LinearGradient whiteGradient;
  /**
   * Maps each session index to its day offset from the first session, and is filled by
   * setChartData.
   */
  private SparseIntArray datesPositionsOnXAxis;

  private int[] viewCoords = new int[2];
  private final PathMeasure pathMeasure = new PathMeasure();
  private SimpleDateFormat simpleDateFormat = STimeUtils.getSimpleDateFormat();
  private SimpleDateFormat dayMonthFormat = STimeUtils.getDayMonthFormat();


  public LineChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupPaint();
  }

  private void setupPaint() {
    paint.reset();
    paint.setShader(null);
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStyle(Style.STROKE);
    paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_xs));
    paint.setTypeface(STypeFaceProvider.getTypeFace(STypeFaceProvider.FONTS.LIGHT));
  }

  /**
   * The fields must be set before the positions and path are built, since both read them; a path
   * built before layout uses a zero size and is rebuilt once onSizeChanged runs.
   */
  public void setChartData(final int duration, final int frequency, final List<LocalProgramSession> sessionList) {
    this.programDuration = duration;
    this.programFrequency = frequency;
    this.sessionList = sessionList;
    datesPositionsOnXAxis = generateXPositionsBasedOnDayDifference();
    colorsArray = ColorUtils.getColorArrayForProgress(getCurrentProgress());
    generatePath();
    invalidate();
  }

  /**
   * All sessions are going to be shown based on its position from the date of the first session.
   *
   * @return SparseIntArray containing the day difference from the first session for each session index.
   */

  private SparseIntArray generateXPositionsBasedOnDayDifference() {
    // A null or empty list gives an empty array, so no points are drawn.
    if (sessionList == null || sessionList.size() == 0) {
      return (new SparseIntArray());
    }
    SparseIntArray daysDifference = new SparseIntArray(sessionList.size());
    final Date firstSessionDate = sessionList.get(0).getDate_created();

    for (int i = 0; i < sessionList.size(); i++) {
      final LocalProgramSession session = sessionList.get(i);
      daysDifference.put(i, STimeUtils.getDaysDifference(simpleDateFormat, firstSessionDate, session.getDate_created()));
    }
    return daysDifference;
  }

  /**
   * @return An integer representing the current program progress.
   */
  public int getCurrentProgress() {
    // Sessions done as a percentage of the program total, cut to an int; for example 6 sessions
    // out of a total of 24 gives 25.
    return (int) ((float) sessionList.size() / ProgramManager.getProgramTotalProgress(programDuration, programFrequency) * 100);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    super.onSizeChanged(width, height, oldw, oldh);
    getLocationOnScreen(viewCoords);
    final double viewHeight = getHeight();
    // Fades from translucent white at the top to transparent at two thirds of the view height, and
    // is used to fill the area under the line.
    whiteGradient =
        new LinearGradient(0, 0, 0, (int) (viewHeight / 1.5), getResources().getColor(R.color.translucent_white),
            getResources().getColor(android.R.color.transparent), Shader.TileMode.CLAMP);
    generatePath();
  }

  private void generatePath() {
    // The path is kept as is when there are no sessions, and onDraw then skips drawing it.
    if (sessionList != null && sessionList.size() > 0) {
      path = createPath(sessionList);
      pathMeasure.setPath(path, false);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The labels are drawn before the translate so they stay at x 0, left of the chart area.
    drawLeftLabels(canvas);

    canvas.translate(LEFT_OFFSET, 0);

    drawBackground(canvas);

    if (sessionList != null && sessionList.size() > 0) {
      drawLineChart(canvas);
      drawCircles(canvas);
    }

  }

  private void drawCircles(Canvas canvas) {
    // The paint style and colour are set again for each circle: a filled dot coloured by pain
    // level, then a white outline of the same radius.
    paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.chart_stroke_width));
    for (int i = 0; i < sessionList.size(); i++) {
      final float xPos = getXPos(datesPositionsOnXAxis.get(i));
      final float yPos = getYPos(sessionList.get(i).getPain_level());
      paint.setStyle(Style.FILL);
      paint.setAntiAlias(true);
      paint.setColor(getColorForPainLevel(sessionList.get(i).getPain_level()));
      canvas.drawCircle(xPos, yPos, CIRCLE_RADIUS, paint);
      paint.setStyle(Style.STROKE);
      paint.setColor(Color.WHITE);
      canvas.drawCircle(xPos, yPos, CIRCLE_RADIUS, paint);
    }
  }

  private int getColorForPainLevel(int painLevel) {
    int color;
    // Pain levels below 4 take the colour at index 2 of the progress colours, and all others take
    // index 1.
    if (painLevel < 4) {
      color = colorsArray[2];
    } else {
      color = colorsArray[1];
    }
    return color;
  }

  private void drawLeftLabels(Canvas canvas) {
    // The paint is reset first so that the shader and text alignment left by an earlier draw do
    // not carry over.
    setupPaint();
    paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.chart_stroke_width));
    // "10" sits at the top with its baseline one small font height down, and "0" sits by the
    // bottom axis line, half that height below it.
    canvas.drawText(String.valueOf(PAIN_MAX_LEVEL), 0, getResources().getDimensionPixelSize(R.dimen.font_size_s), paint);

    canvas.drawText(String.valueOf(0), 0, getHeight() - BOTTOM_DATES_HEIGHT + getResources().getDimensionPixelSize(R.dimen.font_size_s) / 2,
        paint);
  }

  private void drawBackground(Canvas canvas) {
    setupPaint();
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.chart_stroke_width));
    // Dashed midline at half of the height above the top offset; the integer division rounds down.
    paint.setPathEffect(new DashPathEffect(new float[] {3, 6}, 0));
    final Path dottedLinePath = new Path();
    dottedLinePath.moveTo(0, (getHeight() - TOP_OFFSET) / 2);
    dottedLinePath.lineTo(getWidth() - CIRCLE_RADIUS * 2 - LEFT_OFFSET, (getHeight() - TOP_OFFSET) / 2);
    canvas.drawPath(dottedLinePath, paint);
    paint.setPathEffect(null);
    paint.setStyle(Style.FILL);
    paint.setTextAlign(Align.CENTER);
    // Solid lines mark the top of the scale at TOP_OFFSET and the bottom just above the date
    // strip, and they span the same width as the X positions.
    canvas.drawLine(0, TOP_OFFSET, getWidth() - CIRCLE_RADIUS * 2 - LEFT_OFFSET, TOP_OFFSET, paint);
    canvas.drawLine(0, getHeight() - BOTTOM_DATES_HEIGHT, getWidth() - CIRCLE_RADIUS * 2 - LEFT_OFFSET, getHeight() - BOTTOM_DATES_HEIGHT,
        paint);
    drawBottomDates(canvas);
  }


  private void drawBottomDates(Canvas canvas) {
    // With no sessions the dates start from today; otherwise they start from the first session's
    // date. The end date is the start plus the program length in days, drawn right-aligned at the
    // last X position so its text ends at the chart's right edge.
    if (sessionList == null || sessionList.size() == 0) {
      paint.setTextAlign(Align.LEFT);
      Calendar cal = STimeUtils.getCurrentDay();
      drawDateAtPosition(canvas, cal.getTime(), 0);
      paint.setTextAlign(Align.RIGHT);
      cal.add(Calendar.DATE, getProgramDurationInDays());
      drawDateAtPosition(canvas, cal.getTime(), getProgramDurationInDays());
    } else {
      final Date firstSessionDate = sessionList.get(0).getDate_created();
      final Calendar cal = STimeUtils.getCurrentDay();
      cal.setTime(firstSessionDate);
      paint.setTextAlign(Align.LEFT);
      drawDateAtPosition(canvas, cal.getTime(), 0);
      cal.add(Calendar.DATE, getProgramDurationInDays());
      paint.setTextAlign(Align.RIGHT);
      drawDateAtPosition(canvas, cal.getTime(), getProgramDurationInDays());
    }
  }


  private int getProgramDurationInDays() {
    return ProgramManager.getProgramDurationInDays(programDuration);
  }

  private void drawDateAtPosition(Canvas canvas, Date date, int position) {
    // The baseline is a quarter of the extra-small font size above the bottom of the view.
    canvas.drawText(dayMonthFormat.format(date), getXPos(position), getHeight() - getResources().getDimensionPixelSize(R.dimen.font_size_xs) / 4,
        paint);

  }

  private void drawLineChart(Canvas canvas) {
    drawLinePath(canvas, sessionList.get(0).getPain_level(), path);
  }

  private void drawLinePath(Canvas canvas, float pain, Path path) {
    Path fillPath = new Path(path);

    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.chart_stroke_width));
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    canvas.drawPath(path, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setShader(whiteGradient);
    // The copy of the line is closed into an area by going down from the last session's point,
    // back along the bottom to day 0 and up to the first pain level, then filled with the
    // gradient.
    fillPath.lineTo(getXPos(datesPositionsOnXAxis.get(sessionList.size() - 1)), getBottom());
    fillPath.lineTo(getXPos(0), getBottom());
    fillPath.lineTo(getXPos(0), getYPos(pain));
    canvas.drawPath(fillPath, paint);

    // Reset clears the gradient shader so it does not tint the circles drawn next.
    paint.reset();
  }

  private Path createPath(List<LocalProgramSession> list) {
    Path path = new Path();
    // The path starts at day 0 at the first session's pain level and then joins each session's
    // point in list order.
    path.moveTo(getXPos(0), getYPos(list.get(0).getPain_level()));
    for (int i = 0; i < list.size(); i++) {
      final int painValue = list.get(i).getPain_level();
      final float xPos = getXPos(datesPositionsOnXAxis.get(i));
      final float yPos = getYPos(painValue);
      path.lineTo(xPos, yPos);
    }
    return path;
  }

  private float getYPos(float pain) {
    // Pain 0 maps to the bottom of the plot area and pain 10 to TOP_OFFSET below the top padding;
    // for example with height 200, no padding, a 40 px date strip and an 18 px top offset, pain 5
    // gives 160 - 0.5 * 142 = 89.
    final float maxHeight = getHeight() - getPaddingTop() - getPaddingBottom() - BOTTOM_DATES_HEIGHT;
    return maxHeight - ((pain / PAIN_MAX_LEVEL) * (maxHeight - TOP_OFFSET)) + getPaddingTop();
  }

  private float getXPos(float day) {
    // Days are scaled over the program length; for example with width 300, an 8 px radius and a 40
    // px left offset the usable width is 244, so day 14 of 28 lands at 122.
    final float maxWidth = getWidth() - CIRCLE_RADIUS * 2 - LEFT_OFFSET;
    return ((day / getProgramDurationInDays()) * maxWidth) + getPaddingLeft();
  }
}
