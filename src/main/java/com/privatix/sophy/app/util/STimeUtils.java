/*
 * Builds date formatters and calendars bound to the app's time zone, and compares dates by
 * calendar day. Each getter returns a new SimpleDateFormat, so no instance is shared between
 * callers. ProgramManager formats and re-parses dates with the yyyy-MM-dd formatter to truncate
 * instants to midnight.
 */
package com.privatix.sophy.app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class STimeUtils {

    public static SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(AppManager.getTimezone());
        return simpleDateFormat;
    }

    public static SimpleDateFormat getDefaultDateFormat() {
        SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        defaultDateFormat.setTimeZone(AppManager.getTimezone());
        return defaultDateFormat;
    }

    public static SimpleDateFormat getHourDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        simpleDateFormat.setTimeZone(AppManager.getTimezone());
        return simpleDateFormat;
    }

    /**
     * Uses the device's default time zone, unlike the other formatters here.
     */
    public static SimpleDateFormat getHourDateFormatWithoutTimezone() {
        return new SimpleDateFormat("HH:mm");
    }

    public static SimpleDateFormat getDayMonthFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd", AppManager.getLocale());
        simpleDateFormat.setTimeZone(AppManager.getTimezone());
        return simpleDateFormat;
    }

    public static SimpleDateFormat getDayFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", AppManager.getLocale());
        simpleDateFormat.setTimeZone(AppManager.getTimezone());
        return simpleDateFormat;
    }

    public static SimpleDateFormat getProgramCreateDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", AppManager.getLocale());
        simpleDateFormat.setTimeZone(AppManager.getTimezone());
        return simpleDateFormat;
    }

    /**
     * Current instant with fields read in the app time zone; callers often overwrite the time and
     * keep the calendar only for its zone.
     */
    public static Calendar getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(AppManager.getTimezone());
        return calendar;
    }

    /**
     * Returns to − from in whole days, negative when to is earlier, and 0 if either formatted date
     * fails to parse.
     */
    public static int getDaysDifference(SimpleDateFormat simpleDateFormat, Date from, Date to) {
        long days;
        try {
            // both dates are truncated to whole days by the format before subtracting
            long endInstant = simpleDateFormat.parse(simpleDateFormat.format(to)).getTime();
            long startInstant = simpleDateFormat.parse(simpleDateFormat.format(from)).getTime();
            // Whole days: 10:00 on one day to 09:00 the next gives 1, because only the dates are
            // compared. Rounded, as a day across a clock change lasts 23 or 25 hours.
            days = Math.round((endInstant - startInstant) / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        return (int) days;
    }

    /**
     * True only when cal1's day is later than cal2's, comparing era, then year, then day of year,
     * so the same day gives false. Each calendar's fields are read in its own time zone, and a
     * null argument throws IllegalArgumentException.
     */
    public static boolean isAfterDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        } else if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) {
            return false;
        } else if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) {
            return true;
        } else if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
            return false;
        } else if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
            return true;
        } else {
            return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
        }
    }
}
