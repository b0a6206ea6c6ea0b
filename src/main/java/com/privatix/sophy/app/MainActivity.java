package com.privatix.sophy.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.event.SelectPositionEvent;
import com.privatix.sophy.app.event.UnauthorizedUserEvent;
import com.privatix.sophy.app.fragment.MenuFragment;
import com.privatix.sophy.app.fragment.MyProgramsFragment;
import com.privatix.sophy.app.fragment.PhysioDetailsFragment;
import com.privatix.sophy.app.fragment.PhysiosMapFragment;
import com.privatix.sophy.app.fragment.SettingsFragment;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.DownloaderUtils;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.slidingmenu.SlidingMenu;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

/**
 * The main activity class of the app.
 * This activity supports a sliding menu, with the menu being the {@link com.privatix.sophy.app.fragment.MenuFragment}.
 * This class is responsible for integrating the menu, and implementing the correct actions for each
 * menu selection.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code for location permission requests; permission results are matched against this
     * value.
     */
    public static final int TAG_CODE_PERMISSION_LOCATION = 99;

    private static final String SELECTED_POSITION_KEY = "selectedPosition";
    private static final String MENU_FRAGMENT_TAG = "menuFragment";
    public static final String CHANGE_LANGUAGE_EXTRA_KEY = "changeLanguage";

    /**
     * Menu positions arrive in SelectPositionEvent and are saved under SELECTED_POSITION_KEY. Any
     * value outside 0 to 3 leaves the content unchanged in replaceFragmentForPosition.
     */
    public static final int MY_PROGRAMS_POSITION = 0;
    public static final int PHYSIOS_POSITION = 1;
    public static final int SETTINGS_POSITION = 2;
    public static final int LOGOUT_POSITION = 3;

    /**
     * Milliseconds to wait before swapping content, so the drawer finishes closing first.
     */
    private static final int CLOSE_DRAWER_DELAY = 400;

    /**
     * Handler used for adding delay to the closing of the drawer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The currently selected menu item position in the sliding menu.
     */
    private int selectedPosition;

    /**
     * The FirebaseAnalytics instance.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    //reminders:
    private PendingIntent pendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The change-language extra opens on Settings. A saved state, read next, overrides it, so
        // a recreated activity keeps the user's last choice.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(CHANGE_LANGUAGE_EXTRA_KEY)) {
            selectedPosition = SETTINGS_POSITION;
        }
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(SELECTED_POSITION_KEY);
        }
        // The home button toggles the sliding menu in onOptionsItemSelected.
        getActionBar().setHomeButtonEnabled(true);

        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        setBehindContentView(R.layout.menu_drawer);

        setContentView(R.layout.activity_main);

        // On first creation the menu fragment may not be found by tag yet, and then no selection
        // is marked.
        setMenuSelection();
        replaceFragmentForPosition(selectedPosition);

        DownloaderUtils.checkCurrentStatus();

        // set the time for daily reminder:

        Calendar calNow = Calendar.getInstance();
        // The clone keeps today's date. Only hour, minute and second are overwritten below.
        Calendar calSet = (Calendar) calNow.clone();

        calSet.set(Calendar.HOUR_OF_DAY, AppManager.getReminderTime("hour"));
        calSet.set(Calendar.MINUTE, AppManager.getReminderTime("minutes"));
        calSet.set(Calendar.SECOND, 00);

        Intent intent = new Intent(this, MyReceiver.class);
        // Request code 101 and FLAG_UPDATE_CURRENT yield the same PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm instead of adding another, and cancel finds
        // it.
        PendingIntent pendingIntent
                = PendingIntent.getBroadcast(this,
                101, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am
                = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (AppManager.checkNotifications()) {
            // Hour and minute are compared: with reminder 19:30, launching at 19:31 starts tomorrow
            // and launching at 19:29 starts today.
            if(!calSet.after(calNow)) {

                // the reminder time has passed today, start tomorrow
                calSet.add(Calendar.DAY_OF_YEAR, 1);

                Log.i("day","test");
            }
            Log.i("test", Integer.toString(AppManager.getReminderTime("hour")));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Log.i("v_>23","test");
                Log.i(Integer.toString(calSet.get(Calendar.HOUR_OF_DAY)),"test");
                // Repeats every INTERVAL_DAY from the first trigger. RTC_WAKEUP fires at
                // wall-clock time and wakes the device.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                Log.i("v<23","test");
                am.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }else {
            Log.i("canceld","test");
            // Removes the alarm set by an earlier launch, matched by the same intent and request
            // code.
            am.cancel(pendingIntent);
        }

        Log.i("timeset:",Integer.toString(calSet.get(Calendar.HOUR_OF_DAY)));
    }

    /**
     * Sets the menu selection on the menu fragment housed in the sliding menu.
     */
    private void setMenuSelection() {
        if (getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG) != null) {
            ((MenuFragment) getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG)).setCurrentSelection(selectedPosition);
        }
    }

    /**
     * Process the menu actions.
     *
     * @param item the selected menu {@link android.view.MenuItem}.
     * @return true if successfully processed, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home toggles the sliding menu rather than navigating up.
                toggle();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If a position was selected on the menu (via an event fired), then handle accordingly.
     *
     * @param event the selected position event.
     */
    @Subscribe
    public void onSelectPosition(SelectPositionEvent event) {
        selectedPosition = event.position;

        // The runnable reads selectedPosition when it fires, so if a second selection arrives
        // within the delay, both runnables show the later one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceFragmentForPosition(selectedPosition);
            }
        }, CLOSE_DRAWER_DELAY);
        toggle();
    }

    /**
     * Replace fragments depending on what was selected in the sliding menu.
     * MyPrograms, Physios, Settings, and Logout are all supported.  The first three options replace the main content fragment.
     * The last one logs out the patient and opens the {@link com.privatix.sophy.app.LoginActivity} in a new task instead.
     *
     * @param position the position indicating what menu item was selected.
     */
    private void replaceFragmentForPosition(int position) {
        switch (position) {
            case MY_PROGRAMS_POSITION:
                setTitleBar(getString(R.string.my_programs_6A));
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MyProgramsFragment()).commit();
                break;
            case PHYSIOS_POSITION:
                int therapystId = ProgramManager.getTherapystId();
                // A positive therapist id shows that physio's details; zero or below shows the
                // nearby map.
                if (therapystId > 0) {
                    LocalAccount account = ProgramManager.getAccount(therapystId);
                    // Falls back to the generic title when job is null or empty; otherwise the job
                    // is appended upper-cased, e.g. "nurse" gives label + " NURSE".
                    if (account.getJob() == null || account.getJob().isEmpty()) {
                        setTitleBar(getString(R.string.my_physio_6C));
                    } else {
                        setTitleBar(getString(R.string.my_physio_6CA) + " " + account.getJob().toUpperCase());
                    }
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PhysioDetailsFragment.newInstance(therapystId)).commit();
                } else {
                    setTitleBar(getString(R.string.physios_nearby_6B));
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PhysiosMapFragment()).commit();
                }
                break;
            case SETTINGS_POSITION:
                setTitleBar(getString(R.string.settings_6E));
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
                break;
            case LOGOUT_POSITION:
                AppManager.logoutPatient();
                // Clears the task, so back cannot return to this activity after logout.
                startActivity(Intent.makeRestartActivityTask(new Intent(this, LoginActivity.class).getComponent()));
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it overrides the change-language extra.
        outState.putInt(SELECTED_POSITION_KEY, selectedPosition);
    }

    /**
     * The user is not authorized, so logout the patient.
     *
     * @param event the unauthorized user event.
     */
    @Subscribe
    public void onUnauthorizedUserEvent(UnauthorizedUserEvent event) {
        // The toast is shown only when there is a message; logout happens either way.
        if (!TextUtils.isEmpty(event.errorMessage)) {
            Toast.makeText(getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
        }
        AppManager.logoutPatient();
        startActivity(Intent.makeRestartActivityTask(new Intent(this, LoginActivity.class).getComponent()));
    }
}
