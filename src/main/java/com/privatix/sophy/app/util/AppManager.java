/*
 * Keeps app-wide settings and session state in the default SharedPreferences, through static
 * methods that all go through one instance created by init. init must run before any other call,
 * because each accessor dereferences the static instance and would otherwise throw a
 * NullPointerException. Locale and country code are cached in fields loaded lazily from
 * preferences and are cleared or refreshed together when the language changes. The stored reminder
 * time and notification flag drive a single daily alarm to MyReceiver, which is scheduled by
 * overrideAlarmManager and cancelled by updateNotifications.
 */
package com.privatix.sophy.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.privatix.sophy.app.MyReceiver;
import com.privatix.sophy.app.model.Language;
import com.privatix.sophy.app.model.Patient;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppManager {

    private static AppManager instance;

    private static final String APP_OPPENED_FIRST_TIME = "appOppenedfirstTime";
    private static final String APP_TOUR_SHOWED = "appTourShowed";
    private static final String NOTIFICATION_ACTIVATED = "notificationSet";
    private static final String LOCK_CONTENT_KEY = "lockContent";
    private static final String PATIENT_KEY = "patient";
    private static final String FALLBACK_COUNTRY_CODE = "en";
    private static final String[] SUPPORTED_COUNTRY_CODES = new String[]{"it", "de"};
    private static final String COUNTRY_CODE_KEY = "countryCode";
    private static final String PATIENT_EMAIL = "email";
    private static final String NOTIFICATION_TIME_H = "notificationTimeHour";
    private static final String NOTIFICATION_TIME_M = "notificationTimeMinute";

    private Context context;
    private TimeZone timezone;
    private Locale locale;
    private String countryCode;

    /**
     * Only the first call creates the instance; later calls keep the first context even if a
     * different one is passed.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
    }

    public AppManager(Context context) {
        this.context = context;
    }

    public static Context getContext() {
        return instance.context;
    }

    /**
     * Lazily fixes the zone to Europe/London, unlike the overload below, which ignores its
     * argument and returns the device default.
     */
    public static TimeZone getTimezone() {
        if (instance.timezone == null) {
            instance.timezone = TimeZone.getTimeZone("Europe/London");
        }

        return instance.timezone;
    }

    /**
     * Writes the code to preferences first, so a failed Locale construction clears the cache and
     * the next getLocale rebuilds it from the stored code.
     */
    private static void setLocale(String countryCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTRY_CODE_KEY, countryCode);
        editor.commit();
        try {
            instance.locale = new Locale(countryCode);
        } catch (Exception e) {
            instance.locale = null;
        }
    }

    /**
     * Builds the Locale from the stored code, or from the device-derived fallback when nothing is
     * stored, and caches it until cleared.
     */
    public static Locale getLocale() {
        if (instance.locale == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            instance.locale = new Locale(prefs.getString(COUNTRY_CODE_KEY, getFallbackCountryCode()));
        }

        return instance.locale;
    }

    /**
     * Clears both caches and the stored code, so the next getLocale and getCountryCode fall back
     * to the device-derived code.
     */
    public static void clearLocaleAndCountryCode() {
        if (instance.countryCode != null) {
            instance.countryCode = null;
        }

        if (instance.locale != null) {
            instance.locale = null;
        }

        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(COUNTRY_CODE_KEY).commit();
    }

    /**
     * Uses the device country, not its language: country "IT" becomes "it" and is kept, while "US"
     * becomes "us", is not supported, and gives "en".
     */
    private static String getFallbackCountryCode() {
        String deviceCountry = Resources.getSystem().getConfiguration().locale.getCountry().toLowerCase();
        if (Arrays.asList(SUPPORTED_COUNTRY_CODES).contains(deviceCountry)) {
            return deviceCountry;
        }
        return FALLBACK_COUNTRY_CODE;
    }

    /**
     * Cached separately from the locale, so it has to be refreshed alongside it when the language
     * changes.
     */
    public static String getCountryCode() {
        if (instance.countryCode == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            instance.countryCode = prefs.getString(COUNTRY_CODE_KEY, getFallbackCountryCode());
        }

        return instance.countryCode;
    }

    public static TimeZone getTimezone(Context applicationContext) {
        return TimeZone.getDefault();
    }

    /**
     * Read-and-clear: the first call ever returns true and stores false, so every later call
     * returns false.
     */
    public static boolean isAppOppenedFirstTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isOppenedFirstTime = prefs.getBoolean(APP_OPPENED_FIRST_TIME, true);
        if (isOppenedFirstTime) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(APP_OPPENED_FIRST_TIME, false);
            editor.commit();
        }

        return isOppenedFirstTime;
    }

    /**
     * The inverse pattern: returns false once and stores true, so the tour is reported as shown
     * from the second call on.
     */
    public static boolean appTourShowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean appTourShowed = prefs.getBoolean(APP_TOUR_SHOWED, false);
        if (!appTourShowed) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(APP_TOUR_SHOWED, true);
            editor.commit();
        }

        return appTourShowed;
    }

    private static void saveEmail(String email) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PATIENT_EMAIL, email);
        editor.commit();
    }

    /**
     * Returns null when no email has been saved; the email outlives logoutPatient and is removed
     * only by removeSavedEmailAddress.
     */
    public static String getPreviousLoggedEmail() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getString(PATIENT_EMAIL, null);
    }

    /**
     * The email is stored under its own key only when non-empty, so saving a patient without one
     * keeps the previously remembered address.
     */
    public static void savePatient(Patient patient) {
        if (!TextUtils.isEmpty(patient.email)) {
            saveEmail(patient.email);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PATIENT_KEY, new Gson().toJson(patient));
        editor.commit();
    }

    /**
     * Deserializes the stored JSON with Gson and returns null when no patient is stored, for
     * example after logoutPatient.
     */
    public static Patient getPatient() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.contains(PATIENT_KEY)) {
            return new Gson().fromJson(prefs.getString(PATIENT_KEY, null), Patient.class);
        }
        return null;
    }

    public static void logoutPatient() {
        // Program history is deleted before the patient record is removed; the saved email key is
        // left untouched.
        ProgramManager.deleteUserHistory();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PATIENT_KEY);
        editor.commit();
    }

    public static void removeSavedEmailAddress() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PATIENT_EMAIL);
        editor.commit();
    }

    /**
     * Content counts as locked until setLockedState stores otherwise.
     */
    public static boolean contentIsLocked() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean(LOCK_CONTENT_KEY, true);
    }

    public static void setLockedState(boolean isLocked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOCK_CONTENT_KEY, isLocked);
        editor.commit();
    }

    /**
     * Persists and caches the new locale.
     */
    public static void updateCurrentLanguage(Language language) {
        setLocale(language.code);
        // The country code cache is updated only when it is already loaded; when it is null,
        // getCountryCode reads the newly stored code anyway.
        if (instance.countryCode != null) {
            instance.countryCode = language.code;
        }
    }

    /**
     * Row 0 turns reminders on and reschedules the daily alarm; any other row turns them off.
     */
    public static void updateNotifications(int selectedRow) {
        if (selectedRow == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(NOTIFICATION_ACTIVATED, true);
            overrideAlarmManager();
            editor.commit();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(NOTIFICATION_ACTIVATED, false);
            editor.commit();
            // Cancelling works because this intent and request code 101 match the PendingIntent
            // created in overrideAlarmManager.
            Intent intent = new Intent(getContext(), MyReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(getContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            Log.i("cancelled", "test_canceled");
        }
    }

    /**
     * Returns true only when the stored flag, which defaults to true, is set and at least one
     * local program has time left; an empty program list gives false.
     */
    public static boolean checkNotifications() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean activated = prefs.getBoolean(NOTIFICATION_ACTIVATED, true);
        Boolean showNotifications = false;

        for (int i = 0; i < ProgramManager.getLocalProgramList().size(); i++) {
            if (ProgramManager.getTimeLeft(ProgramManager.getLocalProgramList().get(i)) > 0) {
                showNotifications = true;
            }
        }

        if (showNotifications && activated) {
            Log.i("true", "checkNotifications");
            return true;
        } else {
            Log.i("false", "checkNotifications");
            return false;
        }
    }

    /**
     * Applies the cached or stored locale both as the JVM default and to the context's resource
     * configuration, so strings loaded afterwards use it.
     */
    public static void setLocale() {
        Locale locale = AppManager.getLocale();
        Locale.setDefault(locale);
        Resources res = AppManager.getContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, null);
    }

    /**
     * Stores both values before rescheduling, because overrideAlarmManager reads the time back
     * from preferences.
     */
    public static void setReminderTime(int hour, int minute) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NOTIFICATION_TIME_H, hour);
        editor.putInt(NOTIFICATION_TIME_M, minute);
        editor.commit();
        Log.i("testlogSET", Integer.toString(hour));
        overrideAlarmManager();
    }

    /**
     * "hour" returns the stored hour; any other unit returns the minute, so overrideAlarmManager's
     * "minutes" works. With nothing stored, this gives 19:00.
     */
    public static int getReminderTime(String unit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        int hours = prefs.getInt(NOTIFICATION_TIME_H, 19);
        Log.i("testLogGet", Integer.toString(hours));
        if ("hour".equals(unit)) {
            return prefs.getInt(NOTIFICATION_TIME_H, 19);
        } else {
            return prefs.getInt(NOTIFICATION_TIME_M, 0);
        }
    }

    /**
     * Schedules a daily RTC_WAKEUP alarm at the reminder time, tomorrow when it has already passed
     * today. Request code 101 with FLAG_UPDATE_CURRENT replaces an earlier alarm from here rather
     * than adding a second one.
     */
    public static void overrideAlarmManager() {
        // Starts from the current moment, so the seconds and milliseconds of now are carried into
        // the alarm time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, AppManager.getReminderTime("hour"));
        calendar.set(Calendar.MINUTE, AppManager.getReminderTime("minutes"));
        // At 20:15 with a 19:00 reminder, today's 19:00 is not after now, so the alarm starts at
        // 19:00 tomorrow; at 18:00 it fires today.
        if (!calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        Intent intentAlarm = new Intent(AppManager.getContext(), MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppManager.getContext(), 101, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) AppManager.getContext().getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.i("overriden", "overriden");
    }
}
