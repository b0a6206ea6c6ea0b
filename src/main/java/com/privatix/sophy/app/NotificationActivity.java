/*
 * Lets the user turn the reminder on or off from a two-row list, and holds a time-picker flow for
 * choosing the reminder time. onCreate checks row 0 when notifications are enabled and row 1
 * otherwise. Tapping a row stores that position and restarts the task at MainActivity. The picker
 * flow runs through addButtonClickListener, createDialog and the time-set listener, which passes
 * the picked hour and minute to updateTime for display and saving. The picker's button is hidden
 * in onCreate.
 */
package com.privatix.sophy.app;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.privatix.sophy.app.adapter.NotificationAdapter;
import com.privatix.sophy.app.util.AppManager;

public class NotificationActivity extends SecondaryActivity {

    private String[] options = {"Test1", "Test2"};
    private StickyListHeadersListView listView;
    private NotificationAdapter adapter;

    private TextView lbltime;
    private TextView view;
    public Button btnClick;

    /**
     * These hold the last picked hour (0 to 23) and minute. Both start at 0, so the first dialog
     * opens at midnight, shown as 12:00 AM.
     */
    private int hr;
    private int min;

    static final int TIME_DIALOG_ID = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitleBar(getString(R.string.reminder_1));
        adapter = new NotificationAdapter(getApplicationContext(),getResources().getString(R.string.set_notification),getResources().getString(R.string.unset_notification));
        listView = (StickyListHeadersListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        if(AppManager.checkNotifications()) {
            Log.i("option 1","option1");
            // Row 0 stands for enabled and row 1 for disabled, matching the position later passed
            // to updateNotifications.
            listView.setItemChecked(0,true);
        }
        else {
            Log.i("option 2", "option2");
            listView.setItemChecked(1,true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("selected pos:", Integer.toString(position));

                // The tapped row position is stored as the setting and the alarm set or cancelled;
                // the app then starts again at MainActivity.
                AppManager.updateNotifications(position);
                // makeRestartActivityTask clears the whole task, so this activity and any below it
                // are closed.
                startActivity(Intent.makeRestartActivityTask(new Intent(NotificationActivity.this, MainActivity.class).getComponent()));
            }
        });

        /**
         * new dynamic button
         */
        btnClick = (Button) findViewById(R.id.btnClick);
        btnClick.setVisibility(View.GONE);

    }

    /**
     * Labels the time button and makes it open the picker. It also stores the button in view,
     * which updateTime writes to.
     */
    public void addButtonClickListener() {

        btnClick = (Button) findViewById(R.id.btnClick);
        // The picked time shows on the button.
        view = btnClick;
        final Context context = getApplicationContext();

        btnClick.setText(context.getResources().getString(R.string.set_time));

        btnClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                createDialog(TIME_DIALOG_ID).show();
            }
        });
    }

    /**
     * For TIME_DIALOG_ID, builds a 12-hour picker seeded with hr and min, so a second opening
     * starts at the last picked time; any other id gets null.
     */
    protected Dialog createDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:

                return new TimePickerDialog(this, timePickerListener, hr, min, false);
        }
        return null;
    }

    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int selectedHour,
                              int selectedMinute) {

            hr = selectedHour;
            min = selectedMinute;

            updateTime(hr, min, 1);
        }
    };

    /**
     * Pads a value to two digits: 7 becomes 07, while 12 stays 12.
     */
    private static String utilTime(int value) {

        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    private void updateTime(int hr, int min, int iSave) {
        String timeSet = "";
        // Converts to 12-hour form on the local copy only: 15 gives 3 PM, 0 gives 12 AM, 12 stays
        // 12 PM and 9 stays 9 AM.
        if (hr > 12) {
            hr -= 12;
            timeSet = "PM";
        } else if (hr == 0) {
            hr += 12;
            timeSet = "AM";
        } else if (hr == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        // Minutes are zero-padded for display, as 5 to 05, and parsed back to 5 when saved.
        if (min < 10)
            minutes = "0" + min;
        else
            minutes = String.valueOf(min);
        Log.i("testtime", "testtime");
        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hr).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        //reminder
       if (iSave == 1) {
            // Runs only when iSave is 1. The picked 24-hour value is stored, so 15:30 stays 15 and 30.
            AppManager.setReminderTime(this.hr, Integer.parseInt(minutes));}

        Log.i("atim", aTime);
        // view is assigned only in addButtonClickListener, so that method must have run before a
        // time is set.
        view.setText(aTime);
    }
}
